package com.mk.game.sdk.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mk.game.lib.core.plugin.verification.platform.wx.ui.activity.MKVerificationActionActivity;
import com.mk.game.lib.core.utils.PreferenceUtil;
import com.mk.game.lib.core.utils.ResourceIdUtil;
import com.mk.game.sdk.SdkTestSupport;
import com.mk.game.sdk.database.UserDao;
import com.mk.game.sdk.database.UserDbHelper;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.open.response.LoginResponse;
import com.mk.game.sdk.runtime.CurrentLoginedUser;
import com.mk.game.sdk.ui.activity.MKLoginActivity;
import com.mk.game.size.LoginInfo;
import com.mk.game.stubs.onetap.OneTapService;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** Opens the login screen from the game, finds its views by name, reads toasts and the saved state. */
abstract class LoginTestSupport extends SdkTestSupport {
    private static long nextPhone = 13900000000L + System.nanoTime() % 10_000_000L;
    Application app;

    @Before
    public void setUpLogin() {
        app = RuntimeEnvironment.getApplication();
        ModuleManager.getInstance().hideAssistor();
        UserDbHelper.getInstance(app).getWritableDatabase().delete(UserDbHelper.tableName, null, null);
    }

    @After
    public void tearDownLogin() {
        OneTapService.setAvailable(false);
        server.setRealNameRequired(false);
    }

    static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        return info.metaData;
    }

    /** The game asks for login and the system starts the screen it asked for. */
    MKLoginActivity open() {
        ModuleManager.getInstance().login(game);
        MKLoginActivity screen = launchStarted(game, MKLoginActivity.class);
        assertNotNull("login screen", screen);
        return screen;
    }

    /** Plays the system's part once a screen has finished: pause, stop, destroy. */
    static void settle(Activity screen) {
        if (screen.isFinishing() && !screen.isDestroyed()) {
            Instrumentation system = ShadowInstrumentation.getInstrumentation();
            system.callActivityOnPause(screen);
            system.callActivityOnStop(screen);
            system.callActivityOnDestroy(screen);
        }
    }

    /** The application starts again with the SDK's saved state: start-up runs, nobody is logged in. */
    void relaunch() {
        CurrentLoginedUser.getInstance().clear();
        ModuleManager.getInstance().hideAssistor();
        ModuleManager.getInstance().init(app);
    }

    /** The screen on top of the login screen's stack. */
    static View top(Activity screen) {
        ViewGroup content = v(screen, "monkey_fl_content");
        return content.getChildCount() == 0 ? null : content.getChildAt(content.getChildCount() - 1);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T v(Object in, String name) {
        int id = ResourceIdUtil.getViewId(RuntimeEnvironment.getApplication(), name);
        return (T) (in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id));
    }

    static void click(Object in, String name) {
        assertTrue(name, v(in, name).performClick());
    }

    static void type(Object in, String name, String text) {
        ((EditText) v(in, name)).setText(text);
    }

    static String text(Object in, String name) {
        return ((TextView) v(in, name)).getText().toString();
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Lets the pool threads queue their messages, then moves the main looper's clock on. */
    static void advance(int seconds) {
        pump(200);
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    static String newPhone() {
        return String.valueOf(nextPhone++);
    }

    /** Asks for an SMS code on the phone screen and logs in with it; returns the user id of event 4. */
    String phoneLogin(MKLoginActivity screen, String phone) {
        sendPhoneLogin(screen, phone);
        return awaitLogin();
    }

    void sendPhoneLogin(MKLoginActivity screen, String phone) {
        events.received.clear();
        type(screen, "monkey_et_phone", phone);
        click(screen, "monkey_btn_captcha");
        assertTrue(waitUntil(() -> server.lastCode(phone) != null, 5_000));
        type(screen, "monkey_et_captcha", server.lastCode(phone));
        click(screen, "monkey_btn_login");
    }

    /** The countdown dialog of the saved-token login, if one is showing. */
    static Dialog countdown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    String awaitLogin() {
        assertTrue("event 4: " + events, waitUntil(() -> events.has(4), 10_000));
        LoginResponse response = (LoginResponse) events.first(4)[1];
        assertTrue(response.getH5Url().endsWith("userId=" + response.getUserId()));
        assertTrue(response.getNativeUrl().endsWith("userId=" + response.getUserId()));
        return response.getUserId();
    }

    static int latestViewType() {
        return PreferenceUtil.getInt("LATEST_LOGIN_VIEW_TYPE", -1);
    }

    LoginInfo saved(String uid) {
        return new UserDao(app).findByUserId(uid);
    }

    /** The test plays WeChat, which needs its app id from the host's meta-data and WeChat installed. */
    void installWeChat() {
        metaData().putString("WX_APP_ID", "wx0123456789abcdef");
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{ShadowWxSignature.TEST_SIGNATURE};
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** WeChat answers the auth request through the OpenSDK's channel, as the WeChat app does. */
    void answerAsWeChat(Intent request, int errCode, String code, String errStr) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.errStr = errStr;
        resp.state = request.getStringExtra("_wxapi_sendauth_req_state");
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.content = request.getStringExtra("_mmessage_content");
        args.bundle = bundle;
        ContextWrapper weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        assertTrue(MMessageActV2.send(weChat, args));
        Robolectric.buildActivity(MKVerificationActionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }
}
