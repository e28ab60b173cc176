/*
 * Sizes the window as a centred panel that depends on orientation, keeps the system bars in
 * immersive mode, and sends the loading and message hooks to the shared loading and toast helpers.
 * initData sizes the window and installs a listener that reapplies immersive mode whenever the
 * reported visibility loses the hide-navigation bit. onResume applies it immediately, and focus
 * changes re-arm it through a 300 ms post on a main-thread Handler, so the focus flag and the
 * Runnable are the state those calls share. onCreate attaches ConfigWrapper unless a subclass opts
 * out.
 */
package com.mk.game.sdk.base.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.mk.game.model.BaseModel;
import com.mk.game.viewmodel.BaseViewModel;
import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.lib.core.helper.ReflectionHelper;
import com.mk.game.lib.core.helper.SystemUiHelper;
import com.mk.game.lib.core.mvvm.activity.MKMvvmBaseActivity;
import com.mk.game.lib.core.utils.DensityUtil;
import com.mk.game.lib.core.utils.ToastUtil;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.utils.LoadingUtil;

/**
 * SDK 基本页面，处理部分公共操作
 */
public abstract class MKSdkBaseActivity<M extends BaseModel, VM extends BaseViewModel<M>> extends MKMvvmBaseActivity<M, VM> {

	/**
	 * Mirrors the latest focus state; scheduleImmersiveMode reads it to decide between applying or
	 * posting, and cancelling.
	 */
	private boolean windowFocused = false;
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One shared Runnable instance, so removeCallbacks can cancel an earlier post before a new one
	 * is queued.
	 */
	private Runnable hideUiRunnable = () -> applyImmersiveMode();

	private void applyImmersiveMode() {
		SystemUiHelper.setImmersiveMode(getWindow().getDecorView());
	}

	/**
	 * 根据屏幕方向参数界面布局。
	 * 竖屏，按下 0.04 比例缩进；横屏，固定分辨率。
	 *
	 */
	protected void adjustLayoutForConfiguration(Configuration configuration) {
		// Screen size
		int screenWidth = this.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		// Target size
		int targetWidth = DensityUtil.dpToPx(this, 320);
		// Resize range
		int padding = (int) (screenWidth * 0.04f);
		// resize
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape ignores screen width: the width is always targetWidth (dpToPx of 320) and
			// the height wraps content.
			WindowManager.LayoutParams params = getWindow().getAttributes();
			if (params == null)
				params = new WindowManager.LayoutParams(targetWidth, WindowManager.LayoutParams.WRAP_CONTENT);
			params.width = targetWidth;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// Attributes only take effect once they are written back to the window.
			getWindow().setAttributes(params);
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			// Portrait takes screen width minus 4 %, capped at targetWidth: a 1080 px screen gives
			// padding 43 and 1037, so a targetWidth of 960 wins; a 360 px screen gives 14 and 346,
			// which is used if targetWidth is 480.
			int finalWidth = screenWidth - padding;
			finalWidth = (finalWidth > targetWidth) ? targetWidth : finalWidth;
			if (params == null)
				params = new WindowManager.LayoutParams(finalWidth, WindowManager.LayoutParams.WRAP_CONTENT);
			else {
				params.width = finalWidth;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			}
			getWindow().setAttributes(params);
		}
	}

	/**
	 * 初始化数据
	 *
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		adjustLayoutForConfiguration(getResources().getConfiguration());
		SystemUiHelper.setImmersiveMode(getWindow().getDecorView());
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				Activity activity = MKSdkBaseActivity.this;
				// The flag value is read by reflection from View; immersive mode is reapplied only
				// when that bit is clear in the new visibility.
				int systemUiHideNavigation = (int) ReflectionHelper.getStaticField(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
				if ((visibility & systemUiHideNavigation) == 0) {
					SystemUiHelper.setImmersiveMode(activity.getWindow().getDecorView());
				}
			}
		});

		//系统版本是否不低于 Android 3.0（level 11）
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Keeps a touch outside the narrowed window from finishing the activity.
			setFinishOnTouchOutside(false);
		}
	}

	@Override
	protected boolean hideLoading() {
		LoadingUtil.getInstance().dismiss(); // 强制关闭 loading
		return true;
	}

	@Override
	protected boolean showLoading() {
		LoadingUtil.getInstance().show(this, false);
		return true;
	}

	/**
	 * Subclasses return true to keep onCreate from attaching ConfigWrapper.
	 */
	protected boolean isConfigWrapperSkipped() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!ModuleManager.isInitialized()) {
			// finish() returns normally, so execution still reaches the ConfigWrapper step below.
			finish();
		}
		if (!isConfigWrapperSkipped()) ConfigWrapper.getInstance().attach(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SystemUiHelper.setImmersiveMode(getWindow().getDecorView());
		// Delay 0 applies immediately only while focused; otherwise it just cancels any queued
		// post.
		scheduleImmersiveMode(0);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		windowFocused = hasFocus;
		// Each focus change replaces any queued post, so quick changes collapse into one run 300
		// ms after the last gain, and losing focus cancels it.
		scheduleImmersiveMode(300);
	}

	private void scheduleImmersiveMode(long delayMillis) {
		if (windowFocused) {
			if (delayMillis > 0) {
				mainHandler.removeCallbacks(hideUiRunnable);
				mainHandler.postDelayed(hideUiRunnable, delayMillis);
			} else {
				SystemUiHelper.setImmersiveMode(getWindow().getDecorView());
			}
		} else {
			mainHandler.removeCallbacks(hideUiRunnable);
		}
	}

	@Override
	protected boolean showMessage(String message) {
		ToastUtil.getInstance().showWithDuration(this, message, Toast.LENGTH_SHORT);
		return true;
	}
}
