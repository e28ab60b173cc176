/*
 * Bootstraps the SDK from a game Activity. The constructor registers the activity, gives
 * ModuleManager an application context if it has none, creates a main-looper handler and then runs
 * a permission step. Every way out of that step funnels into initProxy. initProxy makes sure
 * initDeviceInfo runs on the main thread. initDeviceInfo records the screen size, asks for an OAID
 * and starts two background tasks: an activation check and the server initialize call. The
 * initialize result is relayed through UIHandler, so success or failure events are published from
 * the main looper, and ModuleManager's init state is set to 2 on success or 0 on error.
 */
package com.mk.game.sdk.business.initalize;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.mk.game.lib.core.base.constant.VerificationPlatform;
import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.lib.core.helper.GameActivityHelper;
import com.mk.game.lib.core.helper.HardwareWrapper;
import com.mk.game.lib.core.utils.Hardware;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.lib.core.utils.ThreadPoolUtil;
import com.mk.game.sdk.helper.EventInfoHelper;
import com.mk.game.sdk.helper.InitializeHelper;
import com.mk.game.sdk.helper.ReportStatisticsConfigHelper;
import com.mk.game.sdk.helper.UpgradeHelper;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.manager.PermissionManager;
import com.mk.game.sdk.manager.StatisticsManager;
import com.mk.game.sdk.network.response.InitializeResponse;
import com.mk.game.sdk.open.event.EventPublisher;
import com.mk.game.sdk.ui.dialogfragment.PermissionDialogFragment;
import com.mk.game.verification.VerificationConfigManager;

import java.lang.reflect.Field;
import java.util.HashMap;

public class Initialize {
    /**
     * Created in the constructor before requestPermissions runs, so the background callbacks in
     * initDeviceInfo always have a handler to post to.
     */
    UIHandler uiHandler;

    public Initialize(Activity activity) {
        GameActivityHelper.getInstance().setActivity(activity);
        // The context is only handed over when ModuleManager has none yet, so constructing a
        // second Initialize keeps the first context.
        if (ModuleManager.getApplicationContext() == null) {
            ModuleManager.onContextReady(activity.getApplicationContext());
        }
        // Must exist before requestPermissions, because any of its branches can reach
        // initDeviceInfo, which posts to this handler.
        uiHandler = new UIHandler(this);

        // Called only so the instance is created early; the returned value is not used.
        HardwareWrapper.getInstance();
        VerificationPlatform.initDownloader(activity.getApplicationContext());
        requestPermissions(activity);
    }

    /**
     * Runs on the main thread, which initProxy guarantees. The display size is stored
     * synchronously, while the OAID lookup, the activation check and the server initialize finish
     * asynchronously in no fixed order relative to each other.
     */
    private void initDeviceInfo(Activity activity) {
        LogUtil.verbose("init");
        HardwareWrapper.getInstance().requestOaid(activity, new HardwareWrapper.OnOAIDSuccessListener() {
            @Override
            public void onSuccess(String oaid) {
                // Event 8 is reported only from the success listener; no other outcome of the OAID
                // request is handled here.
                EventInfoHelper.getInstance().reportEvent(activity, 8);
            }
        });

        if (activity instanceof Activity) {
            WindowManager windowManager = activity.getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // Width goes under key 90 and height under key 91 as decimal strings; for example, a
            // 1080x2340 display stores "1080" and "2340".
            HardwareWrapper.getInstance().putValue(90, metrics.widthPixels + "");
            HardwareWrapper.getInstance().putValue(91, metrics.heightPixels + "");
        } else {
            Resources resource = activity.getResources();
            DisplayMetrics dm = resource.getDisplayMetrics();
            HardwareWrapper.getInstance().putValue(90, dm.widthPixels + "");
            HardwareWrapper.getInstance().putValue(91, dm.heightPixels + "");
        }

        // The activation call is passed in as a callback, so checkReportConfig decides whether
        // active() is invoked at all.
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // 首次启动按服务端配置决定是否上报激活
                ReportStatisticsConfigHelper.getInstance().checkReportConfig(activity,
                        () -> StatisticsManager.getInstance().active(activity, new HashMap<>()));
            }
        });

        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // This call is made from a pool thread, which is why results are handed to
                // uiHandler instead of being published directly from the listener.
                InitializeHelper.getInstance().initialize(new InitializeHelper.IInitializeHelperListener() {
                    @Override
                    public void onInitializeFinish(InitializeResponse response) {
                        LogUtil.verbose("Initialize complete");
                        // State 2 is set before the response values are stored and before the
                        // success message is sent.
                        ModuleManager.setInitState(2);
                        String wxID = response.getOpenWechatLogin();
                        // The WeChat login ID from the response is stored under config key 18, and
                        // the customer-service value under key 31.
                        ConfigWrapper.getInstance().putValue(18, wxID);
                        String csqq = response.getCsQq();
                        ConfigWrapper.getInstance().putValue(31, csqq);

                        LogUtil.debug("init verification sdk");
                        // Verification plugins are initialized before INIT_SUCCESS is queued. The
                        // upgrade check runs last and uses the activity currently held by
                        // GameActivityHelper, which can differ from the captured one if it has
                        // since been replaced.
                        VerificationConfigManager.getInstance().initPlugins(activity);
                        Message msg = uiHandler.obtainMessage(UIHandler.INIT_SUCCESS);
                        uiHandler.sendMessage(msg);
                        UpgradeHelper.getInstance().checkUpgrade(GameActivityHelper.getInstance().getActivity());
                    }

                    @Override
                    public void onInitializeError(int code, String msg) {
                        LogUtil.error("initialize error");
                        ModuleManager.setInitState(0);
                        // The error code fills both arg1 and arg2; UIHandler reads only arg1, and
                        // the message string travels in obj.
                        Message message = uiHandler.obtainMessage(UIHandler.INIT_FAIL, code, code, msg);
                        uiHandler.sendMessage(message);
                    }
                });
                // Logged when initialize() returns, which is not necessarily after either listener
                // method has run.
                LogUtil.verbose("initialize thread finished");
            }
        });
    }

    /**
     * Common entry point reached from every permission outcome. When called off the main thread,
     * it posts initDeviceInfoOnMain to ModuleManager's main handler, so getWindowManager and the
     * display metrics are always read on the main looper.
     */
    final void initProxy(final Activity activity) {
        LogUtil.verbose("initProxy");
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            initDeviceInfo(activity);
        } else {
            ModuleManager.getMainHandler().post(() -> initDeviceInfoOnMain(activity));
        }
    }

    /**
     * Target of the permission dialog's done callback; it only delegates to initProxy.
     */
    private void continueInit(Activity activity) {
        initProxy(activity);
    }

    private void initDeviceInfoOnMain(Activity activity) {
        initDeviceInfo(activity);
    }

    /**
     * Reads three boolean flags through Hardware.getBoolean and picks one of four paths. Below
     * KITKAT it goes straight to initProxy. With tips enabled, it shows a non-cancelable
     * PermissionDialogFragment and continues when that reports done. Otherwise PermissionManager
     * requests the selected permission groups, or, with neither flag set, initialization continues
     * at once.
     */
    private void requestPermissions(Activity activity) {
        boolean isOpenPermissionApplyPhoneState = Hardware.getBoolean(activity, "MK_IS_OPEN_PERMISSION_APPLY_PHONE_STATE");
        boolean isOpenPermissionApplyStorage = Hardware.getBoolean(activity, "MK_IS_OPEN_PERMISSION_APPLY_STORAGE");
        boolean isOpenPermissionTips = Hardware.getBoolean(activity, "MK_IS_OPEN_PERMISSION_TIPS");
        LogUtil.debug("isOpenPermissionApplyPhoneState:" + isOpenPermissionApplyPhoneState);
        LogUtil.debug("isOpenPermissionApplyStorage:" + isOpenPermissionApplyStorage);
        LogUtil.debug("isOpenPermissionTips:" + isOpenPermissionTips);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isOpenPermissionTips) {
                FragmentManager fragmentManager = activity.getFragmentManager();
                PermissionDialogFragment permissionDialogFragment = new PermissionDialogFragment();
                permissionDialogFragment.setCancelable(false);
                // Set the internal state DialogFragment.show() would set, since the fragment is added by a transaction
                try {
                    Field field = DialogFragment.class.getDeclaredField("mDismissed");
                    field.setAccessible(true);
                    field.set(permissionDialogFragment, false);
                } catch (NoSuchFieldException e) {
                    // A missing or inaccessible field is only printed; the fragment is still added
                    // by the transaction below.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                try {
                    Field field = DialogFragment.class.getDeclaredField("mShownByMe");
                    field.setAccessible(true);
                    field.set(permissionDialogFragment, true);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // commitAllowingStateLoss lets the dialog be added even after the activity's state
                // has been saved.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(permissionDialogFragment, "PermissionDialogFragment");
                transaction.commitAllowingStateLoss();

                // The done listener is attached after commit. A fragment transaction commit is
                // scheduled rather than executed immediately, so the fragment has not started at
                // this point.
                permissionDialogFragment.setOnPermissionDone(() -> continueInit(activity));
            } else {
                if (isOpenPermissionApplyPhoneState || isOpenPermissionApplyStorage) {
                    // Both flags are passed to PermissionManager before requestPermissions is
                    // called; initProxy then runs from onDone.
                    PermissionManager.requestPermissionsByFlags(isOpenPermissionApplyPhoneState, isOpenPermissionApplyStorage);
                    PermissionManager.requestPermissions(activity, new PermissionManager.OnPermissionListener() {
                        @Override
                        public void onDone() {
                            initProxy(activity);
                        }
                    });
                } else {
                    LogUtil.warn("monkey not allow to apply permission...");
                    initProxy(activity);
                }
            }
        } else {
            LogUtil.verbose("skip");
            initProxy(activity);
        }
    }


    /**
     * Static nested handler bound to the main looper, so handleMessage runs on the main thread
     * whichever thread sends. It holds its Initialize reference as an explicit field.
     */
    static class UIHandler extends Handler {
        public static final int INIT_FAIL = 0x01;
        public static final int INIT_SUCCESS = 0x02;
        private Initialize initialize;

        public UIHandler(Initialize initialize) {
            super(Looper.getMainLooper());
            this.initialize = initialize;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are ignored when no Initialize is attached; the constructor always sets the
            // field, so it is null only if null was passed in.
            if (initialize != null) {

                switch (msg.what) {
                    case INIT_SUCCESS:
                        // Success publishes event 1 with a fixed text, and failure publishes event
                        // 2 with the code from arg1 and the message from obj. Any other what value
                        // matches no case and is dropped.
                        EventPublisher.instance().publish(1, "初始化成功");
                        break;
                    case INIT_FAIL:
                        int code = msg.arg1;
                        String message = (String) msg.obj;
                        EventPublisher.instance().publish(2, code, message);
                        break;
                }
            }
        }
    }
}
