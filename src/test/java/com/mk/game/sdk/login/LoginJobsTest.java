/*
 * Drives each login path end to end from the game's side. Each test initializes the SDK, opens
 * MKLoginActivity, types into and clicks its views by resource name, then waits in awaitLogin for
 * event 4 and takes the user id it carries. The result is checked in three places: the user table
 * through saved, the latest-login preferences through latestViewType, and CurrentLoginedUser. A
 * later launch is modelled with relaunch. After it, a saved login shows a countdown dialog that
 * logs in by itself once advanceSeconds(9) has moved the clock. events.received is cleared before
 * each new round so event checks see only that round.
 */
package com.mk.game.sdk.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mk.game.lib.core.utils.PreferenceUtil;
import com.mk.game.sdk.business.account.LoginViewType;
import com.mk.game.sdk.database.UserDao;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.runtime.CurrentLoginedUser;
import com.mk.game.sdk.ui.activity.MKAddictionActivity;
import com.mk.game.sdk.ui.activity.MKLoginActivity;
import com.mk.game.size.LoginInfo;
import com.mk.game.stubs.CallLog;
import com.mk.game.stubs.onetap.OneTapService;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Each login job as the game and the player run it: ModuleManager.login, the real screens, the server stand-in. */
public class LoginJobsTest extends LoginTestSupport {

    /**
     * The try/finally clears statisticsPlugins even when an assertion fails, so the "jrtt" plugin
     * set up here does not stay registered.
     */
    @Test
    public void phoneCodeLogsInAndTheLoginIsSavedReportedAndAnnounced() {
        startWithStatistics("jrtt");
        // Clearing CallLog first means the AppLog register and log_in entries checked at the end
        // can only come from this login.
        CallLog.clear();
        try {
            initializeSdk();
            MKLoginActivity screen = openLoginScreen();
            // A seven-digit number is refused on the device with a toast. After 300 ms of pumping,
            // the server still has no code recorded for it, which shows no request went out.
            type(screen, "monkey_et_phone", "1390000");
            click(screen, "monkey_btn_captcha");
            assertEquals("请输入正确的手机号", toastText());
            pump(300);
            assertNull(server.lastCode("1390000"));

            String phone = newPhone();
            type(screen, "monkey_et_phone", phone);
            click(screen, "monkey_btn_captcha");
            // newPhone gives a number with no earlier code, so any recorded code must come from
            // this request; waitUntil polls for up to 5 s.
            assertTrue(waitUntil(() -> server.lastCode(phone) != null, 5_000));
            Button codeButton = view(screen, "monkey_btn_captcha");
            // The cooldown label may read 60 or 59, because one tick can pass before the check
            // runs.
            assertTrue(waitUntil(() -> codeButton.getText().toString().matches("(60|59)秒后重发"), 3_000));
            assertFalse(codeButton.isEnabled());

            String code = server.lastCode(phone);
            // Picks a code that surely differs from the real one: if the server sent 000000 it
            // types 111111, otherwise 000000.
            type(screen, "monkey_et_captcha", code.equals("000000") ? "111111" : "000000");
            click(screen, "monkey_btn_login");
            assertTrue(waitUntil(() -> "验证码错误或已失效".equals(toastText()), 5_000));
            // A refused code must leave the screen open and send no event 4.
            assertFalse(screen.isFinishing() || events.has(4));

            type(screen, "monkey_et_captcha", code);
            click(screen, "monkey_btn_login");
            String uid = awaitLogin();
            assertTrue(screen.isFinishing());
            LoginInfo user = saved(uid);
            assertEquals(phone, user.getPhone());
            // The value CurrentLoginedUser holds under key 3 must equal the token stored in the
            // user table for this uid.
            assertEquals(CurrentLoginedUser.getInstance().getValue(3), user.getToken());
            assertTrue(ModuleManager.getInstance().isLoggedIn());
            // LATEST_LOGIN_UID and the saved view type are what a later launch reads to offer the
            // countdown login.
            assertEquals(uid, PreferenceUtil.getString("LATEST_LOGIN_UID", ""));
            assertEquals(LoginViewType.PHONE.ordinal(), latestViewType());
            assertTrue(CallLog.calls().contains("AppLog.register 1 true"));
            assertTrue(CallLog.calls().contains("AppLog.log_in 1 true"));
            // The floating assistant is over the game, and again after the game's next resume.
            ModuleManager.getInstance().hideAssistor();
            ModuleManager.getInstance().onActivityResume(game);
            View assistor = assistorView();
            assertTrue(assistor != null && assistor.getVisibility() == View.VISIBLE);
        } finally {
            statisticsPlugins().clear();
        }
    }

    @Test
    public void accountFormChecksRegistersLogsInAndKeepsTheAccountInItsHistory() {
        // Account path: local length checks first, then register, login, history drop-down,
        // history delete, and back out.
        initializeSdk();
        MKLoginActivity screen = openLoginScreen();
        click(screen, "monkey_btn_account_login");
        // topOfLoginStack returns the form pushed over the phone screen; the close icon is visible
        // only while such a form is stacked.
        View form = topOfLoginStack(screen);
        assertEquals(View.VISIBLE, view(screen, "monkey_iv_close").getVisibility());
        // With both fields empty, the account check fails first; "abcde" then passes it and the
        // four-character password fails.
        click(form, "monkey_btn_login");
        assertEquals("账号要求5-8位之间", toastText());
        type(form, "monkey_et_account", "abcde");
        type(form, "monkey_et_password", "1234");
        click(form, "monkey_btn_login");
        assertEquals("密码要求5-8位之间", toastText());

        // Register fills both fields with generated six-character values. Only their lengths are
        // checked, since the content differs each run.
        click(form, "monkey_btn_register");
        String account = text(form, "monkey_et_account");
        assertEquals(6, account.length());
        assertEquals(6, text(form, "monkey_et_password").length());
        click(form, "monkey_btn_login");
        String uid = awaitLogin();
        assertEquals(account, saved(uid).getUsername());
        assertEquals(LoginViewType.NORMAL.ordinal(), latestViewType());
        // settle lets the finished screen wind down before the next openLoginScreen.
        settle(screen);

        // Next time the account is filled in and listed in the history drop-down.
        events.received.clear();
        screen = openLoginScreen();
        click(screen, "monkey_btn_account_login");
        form = topOfLoginStack(screen);
        assertEquals(account, text(form, "monkey_et_account"));
        // A saved account shows six masking dots, not the stored password.
        assertEquals("······", text(form, "monkey_et_password"));
        // The delete icon empties the account field, which the row click then refills. Deleting
        // the history row removes the user from the table and leaves the field empty.
        click(form, "monkey_iv_account_delete");
        View row = historyRow(screen, form);
        assertEquals(account, text(row, "monkey_tv_history_account"));
        row.performClick();
        assertEquals(account, text(form, "monkey_et_account"));
        click(form, "monkey_iv_account_delete");
        click(historyRow(screen, form), "monkey_iv_history_delete");
        assertNull(saved(uid));
        assertEquals("", text(form, "monkey_et_account"));

        // The close icon pops the account screen; back then leaves with event 6.
        click(screen, "monkey_iv_close");
        // A popped form is detached from its parent, and the phone screen is back with the close
        // icon gone.
        assertNull(form.getParent());
        assertEquals(View.VISIBLE, view(screen, "monkey_et_phone").getVisibility());
        assertEquals(View.GONE, view(screen, "monkey_iv_close").getVisibility());
        pressBack(screen);
        assertTrue(screen.isFinishing());
        // Exactly one event 6 is expected; events.toString becomes the failure message.
        assertEquals(events.toString(), 1, events.count(6));
    }

    /** The drop-down opened from the account field's arrow, and its first row. */
    static View historyRow(MKLoginActivity screen, View form) {
        // The arrow opens the history PopupWindow, found through Robolectric's latest popup.
        // getView(0, null, list) builds a fresh row view bound to the first history entry.
        click(form, "monkey_iv_arrow");
        PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = view(popup.getContentView(), "monkey_lv_account_history");
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void savedTokenLogsInAfterTheCountdownARefusedOneIsClearedAndLogoutEndsIt() {
        initializeSdk();
        MKLoginActivity screen = openLoginScreen();
        String phone = newPhone();
        String uid = phoneLogin(screen, phone);
        settle(screen);
        LoginInfo user = saved(uid);
        // Storing "expired" as the token makes the server refuse the saved login at the next
        // launch.
        user.setToken("expired");
        new UserDao(app).updateUser(user);

        // relaunch clears the current user and reruns init, so the saved uid brings the countdown
        // dialog and no form stack.
        relaunch();
        events.received.clear();
        screen = openLoginScreen();
        assertNull(topOfLoginStack(screen));
        assertEquals(phone, text(countdown(), "monkey_tv_change_account_message"));
        // Nine seconds carry the dialog to its automatic login. The refused token is then stored
        // as an empty string, and the form stack appears without an event 4.
        advanceSeconds(9);
        assertTrue(waitUntil(() -> "登录已失效，请重新登录".equals(toastText()), 5_000));
        assertEquals("", saved(uid).getToken());
        assertNotNull(topOfLoginStack(screen));
        assertFalse(events.has(4));

        // A fresh phone login stores a valid token again for the second countdown.
        phoneLogin(screen, phone);
        settle(screen);
        String token = saved(uid).getToken();
        relaunch();
        events.received.clear();
        screen = openLoginScreen();
        Dialog dialog = countdown();
        assertNotNull(dialog);
        // Asked to go at once: the next tick logs in, and the later ticks send nothing more.
        screen.viewModel.resetPendingCount();
        advanceSeconds(9);
        assertEquals(uid, awaitLogin());
        // The extra second lets any later tick run. The saved token still matching
        // CurrentLoginedUser shows no second login replaced it.
        pump(1_000);
        assertEquals(CurrentLoginedUser.getInstance().getValue(3), saved(uid).getToken());
        assertFalse(dialog.isShowing());
        // Each login gets a new token, so it differs from the one saved before the relaunch.
        assertNotEquals(token, saved(uid).getToken());
        assertEquals(LoginViewType.PHONE.ordinal(), latestViewType());
        settle(screen);

        // After logout, which sends event 13, the next open shows the form directly and no
        // countdown.
        ModuleManager.getInstance().logout(game);
        assertTrue(events.has(13));
        assertNotNull(topOfLoginStack(openLoginScreen()));
        assertNull(countdown());
    }

    @Test
    public void changeAccountStopsTheCountdownAndLaterLoginsOfTheLaunchShowTheScreens() {
        // Change account on the countdown dialog must cancel the automatic login for this launch
        // without touching the saved token.
        initializeSdk();
        MKLoginActivity screen = openLoginScreen();
        String uid = phoneLogin(screen, newPhone());
        settle(screen);
        relaunch();
        events.received.clear();
        screen = openLoginScreen();
        // After the click, the dialog is gone and the form stack shows. Nine more seconds and 500
        // ms of pumping bring no event 4.
        click(countdown(), "monkey_btn_change_account");
        pump(100);
        assertNull(countdown());
        assertNotNull(topOfLoginStack(screen));
        advanceSeconds(9);
        pump(500);
        assertFalse(events.has(4));
        // Leaving with back sends event 6 instead of a login.
        pressBack(screen);
        settle(screen);
        assertTrue(events.has(6));

        // A later open within the same launch goes straight to the form. The saved token stays
        // non-empty, so changing account did not erase it.
        assertNotNull(topOfLoginStack(openLoginScreen()));
        assertNull(countdown());
        assertFalse(saved(uid).getToken().isEmpty());
    }

    @Test
    @Config(shadows = ShadowWxSignature.class)
    public void weChatAnswerLogsInWithItsCode() {
        installWeChat();
        initializeSdk();
        MKLoginActivity screen = openLoginScreen();
        click(screen, "monkey_btn_wx_login");
        // The click starts an activity in WeChat's package asking for scope snsapi_userinfo.
        // answerAsWeChat then replies with errCode 0 and a code made unique by System.nanoTime.
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", request.getStringExtra("_wxapi_sendauth_req_scope"));
        answerAsWeChat(request, 0, "wx-" + System.nanoTime(), null);
        String uid = awaitLogin();
        assertEquals(LoginViewType.WX.ordinal(), latestViewType());
        settle(screen);

        // A later launch logs the WeChat user in with its token and keeps the WeChat screen type.
        relaunch();
        events.received.clear();
        openLoginScreen();
        // For a WeChat user, the countdown shows a fixed label where phone users see their number.
        assertEquals("微信登录", text(countdown(), "monkey_tv_change_account_message"));
        advanceSeconds(9);
        assertEquals(uid, awaitLogin());
        assertEquals(LoginViewType.WX.ordinal(), latestViewType());
    }

    @Test
    public void oneTapTokenLogsInAndWithoutTheServiceTheOtherLoginsStay() {
        // With the one-tap service available, the login panel is hidden and the login completes
        // with no input.
        OneTapService.setAvailable(true);
        initializeSdk();
        MKLoginActivity screen = openLoginScreen();
        assertEquals(View.GONE, view(screen, "monkey_ll_login_panel").getVisibility());
        String uid = awaitLogin();
        assertEquals(LoginViewType.JG.ordinal(), latestViewType());
        String phone = saved(uid).getPhone();
        // The one-tap login saves a phone number starting with 170; the assertion message shows
        // the number received.
        assertTrue(phone, phone.startsWith("170"));
        settle(screen);

        relaunch();
        events.received.clear();
        screen = openLoginScreen();
        assertEquals(phone, text(countdown(), "monkey_tv_change_account_message"));
        advanceSeconds(9);
        assertEquals(uid, awaitLogin());
        assertEquals(LoginViewType.JG.ordinal(), latestViewType());
        settle(screen);

        // Once the service is unavailable, the one-tap button only toasts, the panel shows again,
        // and the screen stays open.
        OneTapService.setAvailable(false);
        events.received.clear();
        screen = openLoginScreen();
        click(screen, "monkey_btn_jg_login");
        assertEquals("本机号码一键登录不可用，请使用其它方式登录", toastText());
        assertEquals(View.VISIBLE, view(screen, "monkey_ll_login_panel").getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void realNameCheckHoldsTheLoginUntilAValidIdNumber() {
        // setRealNameRequired(true) makes the server hold the login until the real-name check
        // passes; tearDownLogin turns it off again.
        server.setRealNameRequired(true);
        initializeSdk();
        sendPhoneLogin(openLoginScreen(), newPhone());
        // Instead of event 4, the login starts MKAddictionActivity from the game activity;
        // launchStarted builds and returns it.
        assertTrue(waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null, 10_000));
        MKAddictionActivity check = launchStarted(game, MKAddictionActivity.class);
        assertNotNull(check);
        assertFalse(events.has(4));
        type(check, "monkey_et_addiction_name", "张三");
        // The first ID number is refused with a toast and still no event 4. The second differs
        // only in its last character and lets the held login finish.
        type(check, "monkey_et_addiction_id_card", "110105194912310021");
        clickAfterDebounce(check, "monkey_btn_addiction_submit");
        assertTrue(waitUntil(() -> "身份证号码不正确".equals(toastText()), 5_000));
        assertFalse(events.has(4));
        type(check, "monkey_et_addiction_id_card", "11010519491231002X");
        clickAfterDebounce(check, "monkey_btn_addiction_submit");
        awaitLogin();
        assertTrue(ModuleManager.getInstance().isLoggedIn());
    }
}
