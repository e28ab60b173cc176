/*
 * Finishes a login after the server reports success: registerReceiver subscribes to events
 * 10004–10006, and a success stores the response, initializes the assistor, reports register and
 * login statistics, then posts message 1 to UIHandler. handleLoginMessage then either launches
 * MKAddictionActivity, leaving this instance parked as pending, or copies PrepareLoginedUser into
 * CurrentLoginedUser and resumes work. Resuming publishes event 4 with the stored response and
 * resubmits saved orders to OrderHelper. finishLogin runs those same two final steps without the
 * check. loginResponse and the two user singletons are the state these steps share.
 */
package com.mk.game.sdk.business.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.mk.game.lib.core.helper.ApplicationContextHelper;
import com.mk.game.lib.core.helper.GameActivityHelper;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.model.ItemDetail;
import com.mk.game.sdk.database.PaymentDao;
import com.mk.game.sdk.helper.OrderHelper;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.manager.StatisticsManager;
import com.mk.game.sdk.open.event.BaseReceiver;
import com.mk.game.sdk.open.event.EventPublisher;
import com.mk.game.sdk.open.event.MKGameSDKEventSubscribe;
import com.mk.game.sdk.open.response.LoginResponse;
import com.mk.game.sdk.runtime.CurrentLoginedUser;
import com.mk.game.sdk.runtime.PrepareLoginedUser;
import com.mk.game.sdk.ui.activity.MKAddictionActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录成功后的处理类
 */
public class PostLoginProcessing {

	private Activity activity;
	private UIHandler uiHandler;
	private LoginResponse loginResponse;
	BaseReceiver receiver;

	/**
	 * Static and holding only a weak reference, so queued messages do not keep this instance or
	 * its activity reachable; it binds to the looper of the thread that constructs
	 * PostLoginProcessing.
	 */
	private static class UIHandler extends Handler {
		private WeakReference<PostLoginProcessing> processingRef = null;

		UIHandler(PostLoginProcessing processing) {
			processingRef = new WeakReference<>(processing);
		}

		@Override
		public void handleMessage(Message msg) {
			if (processingRef == null) {
				return;
			}
			PostLoginProcessing processing = processingRef.get();
			if (processing == null) {
				return;
			}

			PostLoginProcessing.handleLoginMessage(processing, msg);
		}
	}

	/**
	 * Only what == 1 is acted on; other messages are ignored.
	 */
	static void handleLoginMessage(final PostLoginProcessing processing, Message msg) {
		if (msg.what == 1) { // 登录成功
			//检测是否需要做实名认证及防沉迷
			if (PrepareLoginedUser.getInstance().getValue(10).equalsIgnoreCase("1") //需要防沉迷
					&& !PrepareLoginedUser.getInstance().getValue(22).equalsIgnoreCase("1")) { //没有通过验证
				// Registered before the activity starts so the instance can be reached later;
				// resumePendingPayments sets it back to null.
				PostLoginProcessingStub.PostLoginProcessingStubHolder.INSTANCE.setPendingProcessing(processing);
				try {
					// 开启防沉迷的activity
					Context context = processing.activity;
					// showResult is false only when index 22 equals "0"; any other non-"1" value,
					// such as "2" or an empty string, gives true.
					boolean showResult = !(PrepareLoginedUser.getInstance().getValue(22).equalsIgnoreCase("0"));
					String tips = PrepareLoginedUser.getInstance().getValue(23);
					// A null activity skips the launch, but the instance stays registered as
					// pending.
					if (context != null) {
						try {
							Intent intent = new Intent();
							intent.putExtra("intent_key_show_result", showResult);
							intent.putExtra("intent_key_auth_tips", tips);
							intent.putExtra("intent_key_for_result", false);
							intent.setClass(context, MKAddictionActivity.class);
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else { //已通过实名验证
				processing.formalizeLoginedUser();
				processing.resumePendingPayments();
			}
		}
	}

	public PostLoginProcessing(Activity activity) {
		this.activity = activity;
		// 主要用于登录成功后与handler发送消息
		uiHandler = new UIHandler(this);
	}

	void finishLogin() {
		formalizeLoginedUser();
		resumePendingPayments();
	}

	/**
	 * Clearing first ensures no field from an earlier user survives; index 20 becomes a boolean
	 * that is true only for exactly "1", and PrepareLoginedUser is emptied last, after every copy.
	 */
	private void formalizeLoginedUser() {
		LogUtil.warn("formalized");
		CurrentLoginedUser.getInstance().clear();
		CurrentLoginedUser.getInstance().setValue(1, PrepareLoginedUser.getInstance().getValue(1));
		CurrentLoginedUser.getInstance().setValue(2, PrepareLoginedUser.getInstance().getValue(2));
		CurrentLoginedUser.getInstance().setValue(3, PrepareLoginedUser.getInstance().getValue(3));
		CurrentLoginedUser.getInstance().setValue(5, PrepareLoginedUser.getInstance().getValue(5));
		CurrentLoginedUser.getInstance().setValue(4, PrepareLoginedUser.getInstance().getValue(4));
		CurrentLoginedUser.getInstance().setValue(17, PrepareLoginedUser.getInstance().getValue(17));
		CurrentLoginedUser.getInstance().setValue(18, PrepareLoginedUser.getInstance().getValue(18));
		CurrentLoginedUser.getInstance().setValue(19, PrepareLoginedUser.getInstance().getValue(19));
		CurrentLoginedUser.getInstance().setFlag(20, "1".equals(PrepareLoginedUser.getInstance().getValue(20)));
		CurrentLoginedUser.getInstance().setValue(10, PrepareLoginedUser.getInstance().getValue(10));
		CurrentLoginedUser.getInstance().setValue(22, PrepareLoginedUser.getInstance().getValue(22));
		CurrentLoginedUser.getInstance().setValue(23, PrepareLoginedUser.getInstance().getValue(23));
		CurrentLoginedUser.getInstance().setValue(24, PrepareLoginedUser.getInstance().getValue(24));
		CurrentLoginedUser.getInstance().setValue(24, PrepareLoginedUser.getInstance().getValue(24));
		CurrentLoginedUser.getInstance().setValue(25, PrepareLoginedUser.getInstance().getValue(25));
		PrepareLoginedUser.getInstance().clear();
	}

	private void resumePendingPayments() {
		//更新一次是否可见
		ModuleManager.getInstance().showAssistorDefault();

		// loginResponse is whatever the success subscriber stored, or null if that event never
		// arrived.
		PostLoginProcessingStub.PostLoginProcessingStubHolder.INSTANCE.setPendingProcessing(null);
		EventPublisher.instance().publish(4, loginResponse);
		// 继续之前未完成的订单
		OrderHelper.getInstance();
		Context context = ApplicationContextHelper.getInstance().getContext();
		// Stored orders are read, then deleted from the database, then handed to OrderHelper. The
		// cast below requires queryAllOrders to return an ArrayList.
		List<ItemDetail> pendingOrders = new PaymentDao(context).queryAllOrders();
		OrderHelper.getInstance();
		Context daoContext = ApplicationContextHelper.getInstance().getContext();
		new PaymentDao(daoContext).deleteAll();
		ArrayList<ItemDetail> orderList = (ArrayList<ItemDetail>) pendingOrders;
		// An empty list adds nothing; otherwise orders are added in the order the query returned
		// them.
		if (orderList.size() > 0) {
			for (ItemDetail order : orderList) {
				OrderHelper.getInstance().addOrder(order);
			}
		}
	}

	/**
	 * Call only after registerReceiver, because receiver is dereferenced without a check and is
	 * then set to null.
	 */
	public void unregisterReceiver() {
		receiver.detach();
		receiver = null;
	}

	/**
	 * Each subscriber method is tied to its event id through the annotation, using the constants
	 * in PostLoginEventKey.
	 */
	public void registerReceiver() {
		// Register
		receiver = new BaseReceiver() {

			@MKGameSDKEventSubscribe(event = PostLoginProcessing.PostLoginEventKey.ON_LOGIN_SUCCESS)
			void onLoginSuccess(LoginResponse data) {
				// Kept so resumePendingPayments can publish it as event 4 once the check passes.
				loginResponse = data;
				reportLoginStats();
			}

			// Failure forwards its message as event 5, and cancel publishes event 6 with no
			// payload.
			@MKGameSDKEventSubscribe(event = PostLoginProcessing.PostLoginEventKey.ON_LOGIN_FAILED)
			void onLoginFailed(String data) {
				// 分发登录事件
				EventPublisher.instance().publish(5, data);
			}

			@MKGameSDKEventSubscribe(event = PostLoginProcessing.PostLoginEventKey.ON_LOGIN_CANCEL)
			void onLoginCancel() {
				// 分发登录事件
				EventPublisher.instance().publish(6);
			}

		};
	}

	public static class PostLoginEventKey {

		public final static int ON_LOGIN_SUCCESS = 10004;

		public final static int ON_LOGIN_FAILED = 10005;

		public final static int ON_LOGIN_CANCEL = 10006;

	}

	/**
	 * Reads PrepareLoginedUser before formalizeLoginedUser clears it, since the handler message is
	 * only sent at the end of this method.
	 */
	private void reportLoginStats() {
		Activity gameActivity = GameActivityHelper.getInstance().getActivity();
    	ModuleManager.getInstance().initAssistor(gameActivity);
    	
    	// 是否为新用户
		boolean isNewUser = "1".equals(PrepareLoginedUser.getInstance().getValue(20));
    	String registerType = PrepareLoginedUser.getInstance().getValue(18);
    	// Registration statistics are sent only when index 20 is exactly "1"; login statistics are
    	// always sent, and index 18 serves as both registerType and loginType.
    	if (isNewUser) {
    		// 统计注册行为
    		HashMap<String,String>  map = new HashMap<String,String>();
    		map.put("registerType", registerType);
			StatisticsManager.getInstance().register(activity, map);
    	}
    	
    	String userId = PrepareLoginedUser.getInstance().getValue(1);
    	String loginDay = PrepareLoginedUser.getInstance().getValue(24);
    	
    	// 统计登录行为
		HashMap<String,String> m = new HashMap<String,String>();
		m.put("loginType", registerType);
		m.put("userId", userId);
		m.put("loginDay", loginDay);
		StatisticsManager.getInstance().login(activity, m);
		
		// Sent last, so handleLoginMessage runs on the handler's thread only after both statistics
		// calls have returned.
		Message msg = uiHandler.obtainMessage(1);
		uiHandler.sendMessage(msg);
	}
    
}
