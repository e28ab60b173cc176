/*
 * Base for the login tests on top of SdkTestSupport. It empties the user table before each test
 * and switches off one-tap and the real-name requirement after it, so no saved account or server
 * setting carries over. The helpers play the parts outside the screen. relaunch reruns SDK
 * start-up on the saved data; phoneLogin and sendPhoneLogin drive the SMS flow; awaitLogin waits
 * for event 4 and returns its user id. installWeChat and answerAsWeChat act as the WeChat app
 * through the OpenSDK channel. awaitLogin reads the first event 4, so events must be cleared
 * before each login it waits for.
 */
package com.mk.game.sdk.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.mk.game.lib.core.plugin.verification.platform.wx.ui.activity.MKVerificationActionActivity;
import com.mk.game.lib.core.utils.PreferenceUtil;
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
import org.robolectric.shadows.ShadowDialog;

/** Login from the game through the login screen, the saved login state, WeChat's part. */
abstract class LoginTestSupport extends SdkTestSupport {

    @Before
    public void setUpLogin() {
        // Deleting every row ensures no earlier test's account prefills the form or starts a
        // countdown.
        UserDbHelper.getInstance(app).getWritableDatabase().delete(UserDbHelper.tableName, null, null);
    }

    @After
    public void tearDownLogin() {
        // These run even after a failed test, so the switches some tests turn on never reach the
        // next one.
        OneTapService.setAvailable(false);
        server.setRealNameRequired(false);
    }

    /** The application starts again with the SDK's saved state: start-up runs, nobody is logged in. */
    void relaunch() {
        // The current user is cleared before init, so start-up sees nobody logged in, as after a
        // real restart.
        CurrentLoginedUser.getInstance().clear();
        ModuleManager.getInstance().hideAssistor();
        ModuleManager.getInstance().init(app);
    }

    /** Asks for an SMS code on the phone screen and logs in with it; returns the user id of event 4. */
    String phoneLogin(MKLoginActivity screen, String phone) {
        sendPhoneLogin(screen, phone);
        return awaitLogin();
    }

    void sendPhoneLogin(MKLoginActivity screen, String phone) {
        // Clearing events makes the following awaitLogin read this login's event 4, not an earlier
        // one.
        events.received.clear();
        type(screen, "monkey_et_phone", phone);
        click(screen, "monkey_btn_captcha");
        // The button cools down once this request's code is sent; an earlier login's code may still be on record.
        assertTrue(waitUntil(() -> !view(screen, "monkey_btn_captcha").isEnabled(), 5_000));
        type(screen, "monkey_et_captcha", server.lastCode(phone));
        click(screen, "monkey_btn_login");
    }

    /** The countdown dialog of the saved-token login, if one is showing. */
    static Dialog countdown() {
        // Only a showing dialog counts, so after dismissal this returns null and callers can
        // assert the countdown is gone.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    String awaitLogin() {
        // Waits up to 10 s. Both URLs must end with "userId=" and the returned id; for example,
        // user 42 gives URLs ending "userId=42".
        assertTrue("event 4: " + events, waitUntil(() -> events.has(4), 10_000));
        LoginResponse response = (LoginResponse) events.first(4)[1];
        assertTrue(response.getH5Url().endsWith("userId=" + response.getUserId()));
        assertTrue(response.getNativeUrl().endsWith("userId=" + response.getUserId()));
        return response.getUserId();
    }

    static int latestViewType() {
        // -1 marks that nothing is saved, which no ordinal can equal.
        return PreferenceUtil.getInt("LATEST_LOGIN_VIEW_TYPE", -1);
    }

    LoginInfo saved(String uid) {
        // Returns null when the row is gone, as after a history row is deleted.
        return new UserDao(app).findByUserId(uid);
    }

    /** The test plays WeChat, which needs its app id from the host's meta-data and WeChat installed. */
    void installWeChat() {
        // The app id goes into the host's meta-data. The installed package carries TEST_SIGNATURE,
        // which the test class's ShadowWxSignature config pairs with.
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
        // The request's state is copied back, so the SDK can match this answer to the request it
        // sent.
        resp.state = request.getStringExtra("_wxapi_sendauth_req_state");
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.content = request.getStringExtra("_mmessage_content");
        args.bundle = bundle;
        // The sending context reports WeChat's package name, so MMessageActV2.send treats the
        // message as coming from WeChat.
        ContextWrapper weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        assertTrue(MMessageActV2.send(weChat, args));
        // send starts an activity rather than delivering directly. Building the next started
        // intent as MKVerificationActionActivity and running setup is what hands the answer to the
        // SDK.
        Robolectric.buildActivity(MKVerificationActionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }
}
