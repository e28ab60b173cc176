/*
 * Checks the rules under the login flows with the helpers of LoginTestSupport. They cover the
 * account form's local length checks and what the form keeps or clears when the server refuses a
 * password or a saved token. They also cover the clipboard fill of the account-only screen and the
 * WeChat-only screen's cancel and failure answers. The last test calls InternalAccountPreference
 * and UserDao directly. Tests that need a prior login create it, settle the screen and clear
 * events before reopening, so the checks see only the second round.
 */
package com.mk.game.sdk.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;

import com.mk.game.lib.core.utils.PreferenceUtil;
import com.mk.game.sdk.business.account.InternalAccountPreference;
import com.mk.game.sdk.business.account.LoginViewType;
import com.mk.game.sdk.database.UserDao;
import com.mk.game.sdk.ui.activity.MKLoginActivity;
import com.mk.game.size.LoginInfo;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The rules the login jobs rest on: form checks, failure handling by code, the saved last login, the user table. */
public class LoginRulesTest extends LoginTestSupport {

    @Test
    public void accountFormAcceptsFiveToEightCharactersAndAWrongPasswordKeepsTheForm() {
        initializeSdk();
        MKLoginActivity screen = openLoginScreen();
        click(screen, "monkey_btn_account_login");
        View form = topOfLoginStack(screen);
        // Each row is account, password and the expected field word. Every row breaks exactly one
        // bound: empty, 4 and 9 characters for the account, then the same for the password next to
        // a valid "abcde".
        String[][] refused = {{"", "12345", "账号"}, {"abcd", "12345", "账号"}, {"abcdefghi", "12345", "账号"},
                {"abcde", "", "密码"}, {"abcde", "1234", "密码"}, {"abcde", "123456789", "密码"}};
        for (String[] c : refused) {
            // Resetting ShadowToast makes each row read its own toast, and the account/password
            // pair is the failure message.
            ShadowToast.reset();
            type(form, "monkey_et_account", c[0]);
            type(form, "monkey_et_password", c[1]);
            click(form, "monkey_btn_login");
            assertEquals(c[0] + "/" + c[1], c[2] + "要求5-8位之间", toastText());
        }
        pump(300);
        // After the refused rows, nothing has closed the screen or sent event 4 or 5.
        assertFalse(screen.isFinishing() || events.has(4) || events.has(5));

        // "r" plus nanoTime mod 10,000,000 padded to seven digits gives eight characters, the top
        // of the allowed range; for example ...0001234 gives "r0001234".
        String account = String.format("r%07d", System.nanoTime() % 10_000_000);
        type(form, "monkey_et_account", account);
        type(form, "monkey_et_password", "abcde");
        click(form, "monkey_btn_login");
        awaitLogin();
        settle(screen);

        // The server refuses a wrong password: its message shows, the form and the typed password stay.
        events.received.clear();
        screen = openLoginScreen();
        click(screen, "monkey_btn_account_login");
        form = topOfLoginStack(screen);
        // The reopened form is filled with the last account.
        assertEquals(account, text(form, "monkey_et_account"));
        type(form, "monkey_et_password", "wrong12");
        click(form, "monkey_btn_login");
        // A wrong password shows the server's message, and the typed password and the open form
        // stay.
        assertTrue(waitUntil(() -> "账号或密码错误".equals(toastText()), 5_000));
        assertEquals("wrong12", text(form, "monkey_et_password"));
        assertFalse(screen.isFinishing() || events.has(4));
    }

    @Test
    public void prefilledAccountLogsInWithItsSavedTokenAndARefusedTokenEmptiesThePassword() {
        initializeSdk();
        MKLoginActivity screen = openLoginScreen();
        click(screen, "monkey_btn_account_login");
        // Register fills the fields; login then creates the account and saves its token.
        click(topOfLoginStack(screen), "monkey_btn_register");
        click(topOfLoginStack(screen), "monkey_btn_login");
        String uid = awaitLogin();
        settle(screen);
        String token = saved(uid).getToken();

        events.received.clear();
        screen = openLoginScreen();
        click(screen, "monkey_btn_account_login");
        // The masked field means login sends the saved token, and a successful login stores a new
        // one.
        assertEquals("······", text(topOfLoginStack(screen), "monkey_et_password"));
        click(topOfLoginStack(screen), "monkey_btn_login");
        assertEquals(uid, awaitLogin());
        assertNotEquals(token, saved(uid).getToken());
        assertEquals(LoginViewType.NORMAL.ordinal(), latestViewType());
        settle(screen);

        LoginInfo user = saved(uid);
        // With an expired token, login is refused: the password field and the stored token both
        // become empty and no event 4 is sent.
        user.setToken("expired");
        new UserDao(app).updateUser(user);
        events.received.clear();
        screen = openLoginScreen();
        click(screen, "monkey_btn_account_login");
        View form = topOfLoginStack(screen);
        click(form, "monkey_btn_login");
        assertTrue(waitUntil(() -> "登录已失效，请重新登录".equals(toastText()), 5_000));
        assertEquals("", text(form, "monkey_et_password"));
        assertEquals("", saved(uid).getToken());
        assertFalse(screen.isFinishing() || events.has(4));
    }

    @Test
    public void accountOnlyScreenFillsEmptyFieldsFromASampleOnTheClipboard() {
        // MK_JUST_OPEN_ACCOUNT_LOGIN gives a screen that is only the account form: no phone field,
        // no register button and no close icon.
        metaData().putBoolean("MK_JUST_OPEN_ACCOUNT_LOGIN", true);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "sample:acct01|pass01"));
        initializeSdk();
        MKLoginActivity screen = openLoginScreen();
        View form = topOfLoginStack(screen);
        assertNull(view(screen, "monkey_et_phone"));
        assertEquals(View.GONE, view(form, "monkey_btn_register").getVisibility());
        assertEquals(View.GONE, view(screen, "monkey_iv_close").getVisibility());
        // The clipboard is read on window focus; "sample:acct01|pass01" fills the empty account
        // and password fields.
        screen.onWindowFocusChanged(true);
        assertEquals("acct01", text(form, "monkey_et_account"));
        assertEquals("pass01", text(form, "monkey_et_password"));

        type(form, "monkey_et_account", "");
        type(form, "monkey_et_password", "");
        // A sample with three parts after the prefix fills nothing.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "sample:a|b|c"));
        screen.onWindowFocusChanged(true);
        assertEquals("", text(form, "monkey_et_account") + text(form, "monkey_et_password"));

        // A typed account is kept and only the empty password field takes the clipboard value.
        type(form, "monkey_et_account", "mine1");
        clipboard.setPrimaryClip(ClipData.newPlainText("", "sample:other|pass02"));
        screen.onWindowFocusChanged(true);
        assertEquals("mine1", text(form, "monkey_et_account"));
        assertEquals("pass02", text(form, "monkey_et_password"));
    }

    @Test
    @Config(shadows = ShadowWxSignature.class)
    public void weChatOnlyScreenToastsACancelAndClosesWithEvent5OnAFailure() {
        // MK_JUST_OPEN_WX_LOGIN gives a screen with only the WeChat button and no close icon.
        metaData().putBoolean("MK_JUST_OPEN_WX_LOGIN", true);
        installWeChat();
        initializeSdk();
        MKLoginActivity screen = openLoginScreen();
        assertNull(view(screen, "monkey_et_phone"));
        assertEquals(View.GONE, view(screen, "monkey_iv_close").getVisibility());
        click(screen, "monkey_btn_wx_login");
        // errCode -2 only toasts and leaves the screen open.
        answerAsWeChat(shadowOf(app).getNextStartedActivity(), -2, null, null);
        assertEquals("已取消微信登录", toastText());
        assertFalse(screen.isFinishing());

        click(screen, "monkey_btn_wx_login");
        Intent request = shadowOf(app).getNextStartedActivity();
        // errCode -1 closes the screen, and event 5 carries the failure text with errStr appended.
        answerAsWeChat(request, -1, null, "系统繁忙");
        assertTrue(screen.isFinishing());
        assertEquals("微信登录失败：系统繁忙", events.first(5)[1]);
        assertFalse(events.has(4));
    }

    @Test
    public void latestLoginAndTheUserTable() {
        Object[] latest = new Object[2];
        // With nothing saved, readLatestLogin returns false and fills a null uid with NORMAL. With
        // "42" and JG's ordinal saved, it returns true and fills both.
        assertFalse(InternalAccountPreference.getInstance().readLatestLogin(latest));
        assertArrayEquals(new Object[]{null, LoginViewType.NORMAL}, latest);
        PreferenceUtil.put("LATEST_LOGIN_UID", "42");
        PreferenceUtil.put("LATEST_LOGIN_VIEW_TYPE", LoginViewType.JG.ordinal());
        assertTrue(InternalAccountPreference.getInstance().readLatestLogin(latest));
        assertArrayEquals(new Object[]{"42", LoginViewType.JG}, latest);
        PreferenceUtil.remove("LATEST_LOGIN_VIEW_TYPE");

        UserDao users = new UserDao(app);
        // p1 has an empty username and is left out of queryAllUsers. The others come newest first:
        // a2 at time 2 before a1 at time 1.
        users.insertUser(user("p1", "", 3));
        users.insertUser(user("a1", "older", 1));
        users.insertUser(user("a2", "newer", 2));
        List<String> listed = new ArrayList<>();
        for (LoginInfo each : users.queryAllUsers()) {
            listed.add(each.getUsername());
        }
        assertEquals(List.of("newer", "older"), listed);
        assertEquals("phone-p1", users.findByUserId("p1").getPhone());
        assertNull(users.findByUserId("none"));

        // The update's empty username leaves the stored name "older" while the token changes. Its
        // time 4 moves a1 ahead of a2 in the listing.
        LoginInfo update = user("a1", "", 4);
        update.setToken("t-new");
        users.updateUser(update);
        assertEquals("older", users.findByUserId("a1").getUsername());
        assertEquals("t-new", users.findByUserId("a1").getToken());
        assertEquals("older", users.queryAllUsers().get(0).getUsername());
    }

    /**
     * Derives the token and phone from the uid; for example, user("p1", "", 3) gives token "t-p1"
     * and phone "phone-p1", which the user-table test checks.
     */
    static LoginInfo user(String uid, String name, long time) {
        LoginInfo user = new LoginInfo();
        user.setUserId(uid);
        user.setUsername(name);
        user.setToken("t-" + uid);
        user.setPhone("phone-" + uid);
        user.setTime(time);
        user.setSourceId("3");
        user.setGameId("1");
        return user;
    }
}
