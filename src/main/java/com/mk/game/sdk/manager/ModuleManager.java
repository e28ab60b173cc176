/*
 * Acts as the game SDK's single entry point. The host first hands it the Application and base
 * Context (init, attachContext), then drives initialize, login, pay, logout and exitGame from its
 * activities. A process-wide initState, shared through static methods, gates login, pay, exitGame
 * and the floating ball show and build helpers: they refuse to act until setInitState stores 2.
 * Results reach the game as numbered events through EventPublisher rather than as return values.
 * Login and payment screens are launched as activities behind flags that only resetLoginStarted
 * and resetPaymentStarted clear, and a floating ball (Assistor) is built and shown once a user is
 * logged in.
 */
package com.mk.game.sdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.mk.game.lib.core.base.constant.VerificationPlatform;
import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.lib.core.helper.ApplicationContextHelper;
import com.mk.game.lib.core.helper.HardwareWrapper;
import com.mk.game.lib.core.helper.OaidHelper;
import com.mk.game.lib.core.utils.Hardware;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.lib.core.utils.ResourceIdUtil;
import com.mk.game.lib.network.sdk.NetworkSdk;
import com.mk.game.lib.network.sdk.NetworkSettings;
import com.mk.game.sdk.business.account.PostLoginProcessing;
import com.mk.game.sdk.business.floater.widget.Assistor;
import com.mk.game.sdk.business.initalize.Initialize;
import com.mk.game.sdk.helper.AccessTokenHelper;
import com.mk.game.sdk.helper.ConfigureHelper;
import com.mk.game.sdk.helper.LoginHelper;
import com.mk.game.sdk.open.event.EventPublisher;
import com.mk.game.sdk.open.event.SDKEventReceiver;
import com.mk.game.sdk.open.parameters.InitializeParameters;
import com.mk.game.sdk.open.parameters.PaymentParameters;
import com.mk.game.sdk.runtime.CurrentLoginedUser;
import com.mk.game.sdk.runtime.PrepareLoginedUser;
import com.mk.game.sdk.ui.activity.MKFloaterActivity;
import com.mk.game.sdk.ui.activity.MKLoginActivity;
import com.mk.game.sdk.ui.activity.MKPaymentActivity;
import com.mk.game.sdk.ui.dialog.ExitConfirmDialog;
import com.mk.game.verification.VerificationConfigManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口管理器：初始化、登录、登出、支付、悬浮球及退出游戏
 */
public class ModuleManager {

    /**
     * Passed by showAssistorDefault as the x coordinate, where it is widened to 0.0.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * 读取SDK配置的文件路径（assets内）
     */
    private static final String configFilePath = "monkey" + File.separator + "configure.dat";
    /**
     * 当前可用状态值：<p>
     * 0：未初始化
     * 1：正在初始化
     * 2：初始化完毕
     */
    private static AtomicInteger initState = new AtomicInteger(0);

    /**
     * 悬浮球
     */
    private Assistor assistor = null;

    /**
     * 退出游戏确认对话框
     */
    private ExitConfirmDialog exitConfirmDialog = null;

    /**
     * 判断登录Activity是否正在启动：<p>
     * false：允许启动 <p>
     * true：已启动，不允许重复启动
     */
    private AtomicBoolean loginStarted = new AtomicBoolean(false);
    /**
     * 判断支付Activity是否正在启动：<p>
     * false：允许启动 <p>
     * true：已启动，不允许重复启动
     */
    private AtomicBoolean paymentStarted = new AtomicBoolean(false);

    /**
     * 主线程Handler
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 具备回调事件监听者的存储
     */
    private List<SDKEventReceiver> eventReceivers = Collections.synchronizedList(new ArrayList<SDKEventReceiver>());

    /**
     * 登录后处理
     */
    private PostLoginProcessing postLoginProcessing;

    /**
     * Private, so the only instance is the one ModuleManagerHolder creates.
     */
    private ModuleManager() {
    }


    public static ModuleManager getInstance() {
        return ModuleManagerHolder.instance;
    }

    /**
     * The JVM creates the instance the first time getInstance touches this holder class, and class
     * initialisation runs once even when callers race.
     */
    private static class ModuleManagerHolder {
        private static final ModuleManager instance = new ModuleManager();
    }

    /**
     * 获取主线程的Handler
     */
    public static Handler getMainHandler() {
        return mainHandler;
    }


    /**
     * 获取Application Context
     */
    public static Context getApplicationContext() {
        return ApplicationContextHelper.getInstance().getContext();
    }

    /**
     * SDK是否初始化完毕
     * 注意：此时只代表初始化完毕，不代表初始化成功了
     */
    public static boolean isInitialized() {
        // Only the value 2 counts. This class itself sets only 0 and 1, so reaching 2 takes a
        // setInitState(2) call.
        return initState.get() == 2;
    }

    /**
     * 设置SDK当前状态
     */
    public static void setInitState(int status) {
        // There is no range check and any int is stored. Only 2 makes isInitialized true, while
        // both 1 and 2 make initialize return early.
        initState.set(status);
    }


    public static int versionCode() {
        return 41;
    }

    public static String versionName() {
        return "1.9.3";
    }

    /**
     * 记录应用上下文并收集游戏ID、渠道ID等必要信息
     */
    public void init(Application app) {
        // The log level is fixed first so the network debug flag below is derived from it, and the
        // application is registered with ApplicationContextHelper before any other library is
        // touched.
        LogUtil.level = 3;

        ApplicationContextHelper.getInstance().setApplication(app);
        // 本次启动允许一次自动登录：第一次 login 时 tryAutoLogin 读取并清除
        ConfigWrapper.getInstance().putInt(2, 1);
        try {
            // Runs only on API levels above 26 (Android O). The certificate name comes from the
            // package name, e.g. com.example.game gives com.example.game.cert.pem. Any Exception
            // thrown here is printed and init continues.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                OaidHelper.certFileName = app.getPackageName() + ".cert.pem";
                System.loadLibrary("msaoaidsec");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        NetworkSdk.init(app);
        // With the level just set to 3, this passes false unless NetworkSdk.init changes
        // LogUtil.level.
        NetworkSettings.setDebug(LogUtil.level == 4);
        NetworkSettings.setSdkName("MKGameSDK");

        // HardwareWrapper key 1 first gets the manifest meta-data game id. The WalleChannelReader
        // extra info below replaces it only when it carries a non-empty gameId.
        String gameId = Hardware.getMetaData(app, "MK_GAME_ID");
        HardwareWrapper.getInstance().putValue(1, gameId);

        Map<String, String> extraData = null;
        ChannelInfo info = WalleChannelReader.getChannelInfo(app);
        if (info != null) {
            extraData = info.getExtraInfo();
        }
        String walleGameId = null;
        // The assignment inside the condition runs only when extraData is non-null. An empty value
        // leaves the meta-data id in place.
        if (extraData != null && !TextUtils.isEmpty(walleGameId = extraData.get("gameId"))) {
            LogUtil.debug("Acme注入gameId：" + walleGameId);
            HardwareWrapper.getInstance().putValue(1, walleGameId);
        }

        // The channel id follows the same pattern on key 2: meta-data first, then one of two
        // override sources chosen by the statistics SDK type.
        String channelId = Hardware.getMetaData(app, "MK_CHANNEL_ID");
        HardwareWrapper.getInstance().putValue(2, channelId);

        String sdkType = Hardware.getMetaData(app, "MK_STATISTICS_SDK_TYPE"); // 统计SDK类型
        String statisticsChannelId; // 统计SDK注入的渠道ID
        // An empty type, or "default" in any letter case, reads the channel from
        // VerificationPlatform. Any other type asks StatisticsManager instead. In both branches an
        // empty result keeps the meta-data value.
        if (TextUtils.isEmpty(sdkType) || "default".equalsIgnoreCase(sdkType.toLowerCase())) {
            String walleChannelId = VerificationPlatform.getChannelId(app);
            if (!TextUtils.isEmpty(walleChannelId)) {
                LogUtil.debug("Acme注入channelId：" + walleChannelId);
                HardwareWrapper.getInstance().putValue(2, walleChannelId);
            }
        } else {
            LogUtil.verbose("statistics sdk：" + sdkType);
            statisticsChannelId = StatisticsManager.getInstance().getChannelId(app);
            if (!TextUtils.isEmpty(statisticsChannelId)) {
                LogUtil.debug("媒体注入channelId：" + statisticsChannelId);
                HardwareWrapper.getInstance().putValue(2, statisticsChannelId);
            }
        }
        // Runs only after both the game id and the channel id are settled in HardwareWrapper.
        StatisticsManager.getInstance().onApplicationCreate(app);
    }

    /**
     * 记录Context并初始化统计插件与实名认证插件
     */
    public void attachContext(Context context) {
        // The context is stored before StatisticsManager and VerificationConfigManager are
        // created, and getOrCreateInstance runs before the getInstance calls that follow. A plugin
        // is loaded only for a non-empty, non-default statistics type, the same test init uses.
        ApplicationContextHelper.getInstance().setContext(context);

        String sdkType = Hardware.getMetaData(context, "MK_STATISTICS_SDK_TYPE"); // 统计SDK类型
        StatisticsManager.getOrCreateInstance(context);
        if (!TextUtils.isEmpty(sdkType) && !"default".equalsIgnoreCase(sdkType.toLowerCase())) {
            // 初始化统计插件
            StatisticsManager.getInstance().getPlugin(sdkType);
        }
        StatisticsManager.getInstance().onApplicationAttachBaseContext(context);
        // 构建实名认证配置管理器，及插件
        VerificationConfigManager.getOrCreate(context);
        // loadPlugins runs on the manager that getOrCreate has just built or found.
        VerificationConfigManager.getInstance().loadPlugins();
    }

    /**
     * ApplicationContext就绪
     */
    public static void onContextReady(Context context) {
    }

    /**
     * Activity resume 时通知统计，已登录则显示悬浮球
     */
    public void onActivityResume(Activity activity) {
        // Statistics hear about every resume. The floating ball is built on the first logged-in
        // resume and shown at the default position on that resume and each later one.
        StatisticsManager.getInstance().onResume(activity);

        if (isLoggedIn()) {
            if (assistor == null) {
                initAssistor(activity);
            }
            showAssistorDefault();
        }
    }

    /**
     * 添加回调事件监听
     * <p>
     * 在不需要时请使用 {@link #removeEventReceiver(SDKEventReceiver)} 执行反注册.
     *
     * @param eventReceiver :SDKEventReceiver
     */
    public void addEventReceiver(SDKEventReceiver eventReceiver) {
        // Null is ignored. The receiver is both kept in eventReceivers and registered with
        // EventPublisher, and adding the same receiver twice stores it twice in the list.
        if (eventReceiver != null) {
            eventReceivers.add(eventReceiver);
            EventPublisher.instance().register(eventReceiver);
        }
    }

    /**
     * 移除回调事件监听
     *
     * @param eventReceiver :SDKEventReceiver
     */
    public void removeEventReceiver(SDKEventReceiver eventReceiver) {
        // Removal drops one occurrence from the list and calls detach on the receiver itself
        // rather than going through EventPublisher.
        if (eventReceiver != null) {
            eventReceivers.remove(eventReceiver);
            eventReceiver.detach();
        }
    }

    /**
     * 初始化
     *
     * @param activity   :Activity
     * @param initParams :初始化参数（assets中存在配置文件时以配置文件为准）
     */
    public void initialize(Activity activity, InitializeParameters initParams) {
        LogUtil.info("initialize");

        // States 1 and 2 both stop a second run. Only state 2 republishes event 1, so a late
        // caller still hears about completion; a call during state 1 returns with just a warning
        // log.
        boolean isInitializingOrInitialized = false;
        int status = initState.get();
        switch (status) {
            case 1:
            case 2:
                isInitializingOrInitialized = true;
                break;
        }
        if (isInitializingOrInitialized) {
            LogUtil.warn("isInitializingOrInitialized");
            if (isInitialized()) {
                EventPublisher.instance().publish(1, "初始化成功");
            }
            return;
        }

        // This method never sets state 2; completion has to come through setInitState(). A failure
        // below resets it to 0.
        initState.set(1);        // 初始化如果能执行到这一步则设置为正在初始化。

        // The asset stream is opened only to test whether the config file exists. It is closed at
        // once and the content is read again through ConfigureHelper.
        InputStream is = null;
        try {
            is = activity.getAssets().open(ModuleManager.configFilePath);
        } catch (IOException e) {
            is = null; // 文件不存在或找不到时
        }
        VerificationPlatform.closeQuietly(is);
        // A present config file wins over initParams unless its JSON fails to parse, in which case
        // useInitParams flips back to true.
        boolean useInitParams = (is == null);
        InitializeParameters configParameters = null;
        if (!useInitParams) {
            String configure = ConfigureHelper.getConfigure(activity, ModuleManager.configFilePath);
            try {
                configParameters = new InitializeParameters();
                JSONObject jsonObject = new JSONObject(configure);
                // Missing keys fall back to defaults: orientation 0 and sensor false. gameId is
                // set only when its key exists, and enable_logging is stored as a string under
                // config key 240.
                int orientation = jsonObject.optInt("orientation", 0);
                configParameters.setOrientation(orientation);
                boolean orientationSensor = jsonObject.optBoolean("sensor", false);
                configParameters.setOrientationSensor(orientationSensor);
                if (jsonObject.has("gameId")) {
                    int gameId = jsonObject.optInt("gameId", 0);
                    configParameters.setGameId(gameId);
                }
                if (jsonObject.has("enable_logging")) {
                    String enableLogging = jsonObject.optString("enable_logging", "0");
                    ConfigWrapper.getInstance().putValue(240, enableLogging);
                }
            } catch (JSONException e) {
                useInitParams = true;
                e.printStackTrace();
            }
        }

        if (useInitParams) {
            configParameters = initParams;
        }
        try {
            // Only orientation 1 stores 1; any other value, e.g. 2, stores 0. When initParams is
            // null and no usable config file exists, this line throws and control lands in the
            // catch below.
            int orientation = configParameters.getOrientation();
            if (orientation == 1) {
                ConfigWrapper.getInstance().putInt(11, 1);
            } else {
                ConfigWrapper.getInstance().putInt(11, 0);
            }

            boolean orientationSensor = configParameters.getOrientationSensor();
            ConfigWrapper.getInstance().putBoolean(12, orientationSensor);

            // 覆盖游戏名
            String gameName = configParameters.getGameName();
            // The name is written only when non-empty, so an unset name keeps whatever key 8
            // already held.
            if (!TextUtils.isEmpty(gameName)) {
                ConfigWrapper.getInstance().putValue(8, gameName);
            }

            // Initialize is constructed with the activity, and the resulting object is not kept.
            new Initialize(activity);

        } catch (Exception e) {
            e.printStackTrace();
            // Back to not initialized, so a later call can initialize again.
            initState.set(0);
        }
    }

    /**
     * 打开悬浮球
     */
    public void showAssistor() {
        // Shares its guards with showAssistorAt but shows at fixed coordinates 100.0, 50.0 with
        // false as the third argument. If no ball has been built yet, the checks pass and nothing
        // is shown.
        if (!isInitialized()) {
            EventPublisher.instance().publish(3, "未初始化或初始化失败， 请先调用 initialize 接口进行初始化");
            return;
        }
        if (!isLoggedIn()) {
            EventPublisher.instance().publish(7, "没有登录");
            return;
        }
        if (assistor != null) {
            assistor.show(100.0, 50.0, false);
        }

    }

    /**
     * 构建悬浮球
     */
    public void initAssistor(final Activity activity) {
        // Returns silently before initialization and builds at most one ball. It attaches the ball
        // to the given activity but does not show it.
        if (!isInitialized()) {
            return;
        }

        if (assistor == null) {
            assistor = new Assistor();
            assistor.attach(activity);
            assistor.setOnClickAssistorListener(new Assistor.OnClickAssistorListener() {
                @Override
                public void onClick() {
                    // A click opens MKFloaterActivity from the activity captured when the ball was
                    // built. SINGLE_TOP reuses the screen if it is already on top, and any start
                    // error is printed and swallowed.
                    Context context = activity;
                    if (context != null) {
                        try {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setClass(context, MKFloaterActivity.class);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 隐藏悬浮球
     */
    public void hideAssistor() {
        // Destroying and nulling the ball lets onActivityResume rebuild it on the next logged-in
        // resume.
        if (assistor != null) {
            assistor.destroy();
            assistor = null;
        }
    }

    /**
     * 显示悬浮球（默认位置）
     */
    public void showAssistorDefault() {
        // Delegates with (0, -1) to showAssistorAt, which passes true as the third argument.
        showAssistorAt(DEFAULT_VALUE, -1);
    }

    /**
     * 显示悬浮球
     *
     * @param point_x
     * @param point_y
     */
    private void showAssistorAt(double point_x, double point_y) {
        // Each failed guard publishes its event, 3 when not initialized and 7 when not logged in,
        // before returning.
        if (!isInitialized()) {
            EventPublisher.instance().publish(3, "未初始化或初始化失败， 请先调用 initialize 接口进行初始化");
            return;
        }
        if (!isLoggedIn()) {
            EventPublisher.instance().publish(7, "没有登录");
            return;
        }
        if (assistor != null) {
            assistor.show(point_x, point_y, true);
        }
    }

    /**
     * 登录
     *
     * @param activity :Activity
     */
    public void login(Activity activity) {
        LogUtil.info("login");
        // The initialization check comes before the flag, so a refused call leaves loginStarted
        // false. getAndSet lets only one of two racing calls through, and the flag then stays true
        // until resetLoginStarted is called.
        if (!isInitialized()) {
            EventPublisher.instance().publish(3, "未初始化或初始化失败， 请先调用 initialize 接口进行初始化");
            return;
        }
        if (loginStarted.getAndSet(true)) {
            LogUtil.warn("login activity has started");
            return;
        }
        // Any earlier PostLoginProcessing is unregistered first, so at most one receiver is
        // registered at a time. The new one is registered before the login activity starts.
        if (postLoginProcessing != null) {
            postLoginProcessing.unregisterReceiver();
            postLoginProcessing = null;
        }
        postLoginProcessing = new PostLoginProcessing(activity);
        postLoginProcessing.registerReceiver();
        Intent intent = new Intent();
        intent.setClass(activity, MKLoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 登出
     *
     * @param activity :Activity
     */
    public void logout(Activity activity) {
        LogUtil.info("logout");

        // Cleanup runs only while logged in, but event 13 is published in every case, even before
        // initialization.
        if (isLoggedIn()) {
            StatisticsManager.getInstance().logout(activity);
            LoginHelper.getInstance().logout(activity);
            showAssistor();
            // The id comes from CurrentLoginedUser, falling back to PrepareLoginedUser when it is
            // empty. It is read before both stores are cleared and is used to set the stored
            // access token to an empty string.
            String userId = CurrentLoginedUser.getInstance().getValue(1);
            if (TextUtils.isEmpty(userId)) {
                userId = PrepareLoginedUser.getInstance().getValue(1);
            }
            AccessTokenHelper.updateAccessToken(userId, "");
            CurrentLoginedUser.getInstance().clear();
            PrepareLoginedUser.getInstance().clear();

            // Dropping the receiver and destroying the ball make the next login and resume start
            // from scratch.
            if (postLoginProcessing != null) {
                postLoginProcessing.unregisterReceiver();
                postLoginProcessing = null;
            }
            if (assistor != null) {
                assistor.destroy();
                assistor = null;
            }
        }

        EventPublisher.instance().publish(13, "退出账号");
    }

    /**
     * 退出游戏
     *
     * @param activity :Activity
     */
    public void exitGame(Activity activity) {
        // Before initialization the game still receives event 15 right after event 3, so its exit
        // flow continues without a dialog.
        if (!isInitialized()) {
            EventPublisher.instance().publish(3, "未初始化或初始化失败， 请先调用 initialize 接口进行初始化");
            EventPublisher.instance().publish(15, "退出游戏");
            return;
        }

        // Exit hides the ball and clears only CurrentLoginedUser, leaving PrepareLoginedUser and
        // the access token untouched, then publishes 15. Continue publishes 16.
        ExitConfirmDialog.ExitConfirmDialogListener exitConfirmDialogListener = new ExitConfirmDialog.
                ExitConfirmDialogListener() {
            @Override
            public void onExit() {
                // 主动关闭悬浮球
                hideAssistor();
                // 清空登录信息
                CurrentLoginedUser.getInstance().clear();
                exitConfirmDialog.dismiss();
                EventPublisher.instance().publish(15, "退出游戏");
            }

            @Override
            public void onContinue() {
                exitConfirmDialog.dismiss();
                EventPublisher.instance().publish(16, "继续游戏");
            }
        };
        // A new dialog is built on every call and assigned to the field before show, so the
        // listener's dismiss calls find it set.
        exitConfirmDialog = new ExitConfirmDialog(activity, ResourceIdUtil.getStyleId(activity, "monkey_dialog_exit_style"), exitConfirmDialogListener);
        // A back press or an outside touch cancels the dialog instead of calling onContinue, so
        // event 16 is published here as well.
        exitConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                EventPublisher.instance().publish(16, "继续游戏");
            }
        });
        exitConfirmDialog.setCancelable(true);
        exitConfirmDialog.setCanceledOnTouchOutside(true);
        exitConfirmDialog.show();
    }

    /**
     * 支付
     *
     * @param activity
     * @param paymentParameters
     */
    public void pay(Activity activity, PaymentParameters paymentParameters) {
        // Guards run in order: not initialized publishes event 3, not logged in publishes event 7,
        // and an already started payment returns with no event.
        if (!isInitialized()) {
            EventPublisher.instance().publish(3, "未初始化或初始化失败， 请先调用 initialize 接口进行初始化");
            return;
        }
        if (!isLoggedIn()) {
            EventPublisher.instance().publish(7, "没有登录");
            return;
        }
        if (paymentStarted.getAndSet(true)) {
            return;
        }
        // The parameters travel as a Parcelable under bundle_payment_parcelable. If starting the
        // activity throws, the error is only printed and paymentStarted stays true until
        // resetPaymentStarted is called.
        try {
            Intent intent = new Intent(activity, MKPaymentActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("bundle_payment_parcelable", paymentParameters);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置登录已启动的标识
     */
    public void resetLoginStarted() {
        // Nothing else in this class clears loginStarted, so login stays blocked until this is
        // called.
        loginStarted.set(false);
    }

    /**
     * 重置支付已启动的标识
     */
    public void resetPaymentStarted() {
        // The only place in this class that clears paymentStarted, so pay returns early until this
        // is called.
        paymentStarted.set(false);
    }

    /**
     * 是否已经登录
     */
    public boolean isLoggedIn() {
        // Returns false before state 2 even if CurrentLoginedUser still reports a user.
        if (!isInitialized()) {
            return false;
        }
        return CurrentLoginedUser.getInstance().isLoggedIn();
    }
}
