/*
 * Runs the user centre end to end through the SDK: initialize, log in through the account screen,
 * resume the game activity so the assistant appears, click it, then fill the centre's forms by
 * view name. Verification codes are read back from the server by phone number once the send button
 * disables. Results are checked through toast text, view visibility, the local UserDao record and
 * the events list. restoreInitInfo resets the server's init info after every test.
 */
package com.mk.game.sdk.usercentre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.mk.game.sdk.database.UserDao;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.runtime.CurrentLoginedUser;
import com.mk.game.sdk.ui.activity.MKFloaterActivity;

import org.junit.After;
import org.junit.Test;

/** Job 8: the floating assistant and the user centre it opens. */
public class UserCentreJobTest extends UserCentreTestSupport {

    /**
     * Needs a prior login, because the assistant view appears only on a resume after login, as the
     * last test shows. Its click must start MKFloaterActivity from the game activity.
     */
    private MKFloaterActivity openUserCentre() {
        ModuleManager.getInstance().onActivityResume(game);
        View assistor = assistorView();
        assertNotNull("assistant over the game", assistor);
        assertEquals(View.VISIBLE, assistor.getVisibility());
        assistor.performClick();
        MKFloaterActivity centre = launchStarted(game, MKFloaterActivity.class);
        assertNotNull("user centre", centre);
        return centre;
    }

    /** Sends a code from the given button; the button cools down once it is sent. */
    private String code(MKFloaterActivity centre, String button, String phone) {
        clickAfterDebounce(centre, button);
        // The disabled button marks a finished send, so lastCode is read only after the server has
        // handled this request.
        assertTrue(waitUntil(() -> !view(centre, button).isEnabled(), 5000));
        assertEquals("验证码已发送，请查收", toastText());
        return server.lastCode(phone);
    }

    @Test
    public void playerBindsAndChangesPhoneThenChangesPasswordFromTheAssistant() {
        // Also called first, because this test checks the service QQ text and no earlier @After
        // may have run yet.
        restoreInitInfo();
        initializeSdk();
        loginThroughAccountScreen(null);
        String first = newPhone(), second = newPhone();
        MKFloaterActivity centre = openUserCentre();
        assertEquals("客服QQ：800012345", text(centre, "monkey_tv_floater_service_qq"));
        assertEquals("未绑定手机", text(centre, "monkey_tv_floater_phone"));

        // Once a phone is bound, the change-phone button shows and the phone line gives the
        // number.
        clickAfterDebounce(centre, "monkey_btn_floater_bind_phone");
        type(centre, "monkey_et_floater_bind_phone", first);
        type(centre, "monkey_et_floater_bind_captcha", code(centre, "monkey_btn_floater_bind_captcha", first));
        clickAfterDebounce(centre, "monkey_btn_floater_bind_submit");
        assertTrue(waitUntil(() -> shown(centre, "monkey_btn_floater_change_phone"), 5000));
        assertEquals("绑定成功", toastText());
        assertEquals("已绑定手机：" + first, text(centre, "monkey_tv_floater_phone"));

        // Changing phone takes two codes: one to the old number, which opens the new-phone panel,
        // then one to the new number. Success returns to the menu.
        clickAfterDebounce(centre, "monkey_btn_floater_change_phone");
        assertEquals("已绑定手机：" + first, text(centre, "monkey_tv_floater_old_phone"));
        type(centre, "monkey_et_floater_old_captcha", code(centre, "monkey_btn_floater_old_captcha", first));
        clickAfterDebounce(centre, "monkey_btn_floater_old_submit");
        assertTrue(waitUntil(() -> shown(centre, "monkey_ll_floater_new_phone"), 5000));
        type(centre, "monkey_et_floater_new_phone", second);
        type(centre, "monkey_et_floater_new_captcha", code(centre, "monkey_btn_floater_new_captcha", second));
        clickAfterDebounce(centre, "monkey_btn_floater_new_submit");
        assertTrue(waitUntil(() -> shown(centre, "monkey_ll_floater_menu"), 5000));
        assertEquals("更换手机成功", toastText());
        assertEquals("已绑定手机：" + second, text(centre, "monkey_tv_floater_phone"));

        // Read first, because a successful change ends the login and closes the centre, as checked
        // below.
        String userId = CurrentLoginedUser.getInstance().getValue(1);
        clickAfterDebounce(centre, "monkey_btn_floater_modify_password");
        type(centre, "monkey_et_floater_old_password", ACCOUNT_PASSWORD);
        type(centre, "monkey_et_floater_new_password", "newpw1");
        type(centre, "monkey_et_floater_confirm_password", "newpw1");
        clickAfterDebounce(centre, "monkey_btn_floater_password_submit");
        // Event 13 marks the end of the change, and the checks below rely on it having arrived.
        assertTrue(waitUntil(() -> events.has(13), 5000));
        assertEquals("修改成功，请重新登录", toastText());
        assertEquals("newpw1", new UserDao(game).findByUserId(userId).getPassword());
        assertTrue(centre.isFinishing());
        assertFalse(ModuleManager.getInstance().isLoggedIn());
        assertNull(assistorView());
    }

    @Test
    public void formChecksStopBadInputBeforeAnyRequest() {
        initializeSdk();
        loginThroughAccountScreen(null);
        MKFloaterActivity centre = openUserCentre();
        // Only the old password is filled, so the completeness check fires. The new and confirm
        // fields then differ in one letter.
        clickAfterDebounce(centre, "monkey_btn_floater_modify_password");
        type(centre, "monkey_et_floater_old_password", "pw1");
        clickAfterDebounce(centre, "monkey_btn_floater_password_submit");
        assertEquals("请输入完整的密码信息", toastText());
        type(centre, "monkey_et_floater_new_password", "abcde");
        type(centre, "monkey_et_floater_confirm_password", "abcdf");
        clickAfterDebounce(centre, "monkey_btn_floater_password_submit");
        assertEquals("两次输入的新密码不一致", toastText());

        // Back on a form returns to the menu, which makes the bind button reachable.
        centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        clickAfterDebounce(centre, "monkey_btn_floater_bind_phone");
        // Seven digits, so the click is refused before any code is sent.
        type(centre, "monkey_et_floater_bind_phone", "1380000");
        clickAfterDebounce(centre, "monkey_btn_floater_bind_captcha");
        assertEquals("请输入正确的手机号", toastText());
        type(centre, "monkey_et_floater_bind_phone", newPhone());
        clickAfterDebounce(centre, "monkey_btn_floater_bind_submit");
        assertEquals("请输入验证码", toastText());
        // These toasts are read at once with no wait, so the checks run on the click itself. Login
        // and the bind panel are untouched.
        assertTrue(ModuleManager.getInstance().isLoggedIn());
        assertTrue(shown(centre, "monkey_ll_floater_bind"));
    }

    @Test
    public void wrongCodesAndPasswordShowTheServersMessage() {
        initializeSdk();
        loginThroughAccountScreen(null);
        String phone = newPhone();
        MKFloaterActivity centre = openUserCentre();
        clickAfterDebounce(centre, "monkey_btn_floater_modify_password");
        // This passes the local checks, so the reply comes from the server and the test waits for
        // it.
        type(centre, "monkey_et_floater_old_password", "wrong1");
        type(centre, "monkey_et_floater_new_password", "abcdef");
        type(centre, "monkey_et_floater_confirm_password", "abcdef");
        clickAfterDebounce(centre, "monkey_btn_floater_password_submit");
        assertTrue(waitUntil(() -> "原密码错误".equals(toastText()), 5000));
        assertTrue(ModuleManager.getInstance().isLoggedIn());
        assertFalse(centre.isFinishing());

        clickAfterDebounce(centre, "monkey_tv_floater_close");
        clickAfterDebounce(centre, "monkey_btn_floater_bind_phone");
        type(centre, "monkey_et_floater_bind_phone", phone);
        String sent = code(centre, "monkey_btn_floater_bind_captcha", phone);
        // Picks a code sure to differ from the one sent: 111111 if 000000 was sent, else 000000 (a
        // sent 483920 gives 000000).
        type(centre, "monkey_et_floater_bind_captcha", sent.equals("000000") ? "111111" : "000000");
        clickAfterDebounce(centre, "monkey_btn_floater_bind_submit");
        assertTrue(waitUntil(() -> "验证码错误或已失效".equals(toastText()), 5000));
        assertTrue(shown(centre, "monkey_ll_floater_bind"));
        // The right code still binds after a wrong try, so a failed submit does not spend it.
        type(centre, "monkey_et_floater_bind_captcha", sent);
        clickAfterDebounce(centre, "monkey_btn_floater_bind_submit");
        assertTrue(waitUntil(() -> shown(centre, "monkey_ll_floater_menu"), 5000));

        clickAfterDebounce(centre, "monkey_btn_floater_change_phone");
        code(centre, "monkey_btn_floater_old_captcha", phone);
        type(centre, "monkey_et_floater_old_captcha", "12345x");
        clickAfterDebounce(centre, "monkey_btn_floater_old_submit");
        assertTrue(waitUntil(() -> "验证码错误或已失效".equals(toastText()), 5000));
        assertTrue(shown(centre, "monkey_ll_floater_old_phone"));
        // getValue(19) still returns the phone bound above, so the failed change left it as it
        // was.
        assertEquals(phone, CurrentLoginedUser.getInstance().getValue(19));
    }

    @After
    public void restoreInitInfo() {
        // Resets the QQ after every test, undoing the empty QQ set below, whatever order the tests
        // run in.
        server.setInitInfo("wx0123456789abcdef", "800012345");
    }

    @Test
    public void closeAndBackReturnToTheMenuThenCloseTheCentre() {
        // An empty service QQ hides the QQ line.
        server.setInitInfo("wx0123456789abcdef", "");
        initializeSdk();
        loginThroughAccountScreen(null);
        MKFloaterActivity centre = openUserCentre();
        assertFalse(shown(centre, "monkey_tv_floater_service_qq"));
        clickAfterDebounce(centre, "monkey_btn_floater_modify_password");
        assertFalse(shown(centre, "monkey_ll_floater_menu"));
        clickAfterDebounce(centre, "monkey_tv_floater_close");
        assertTrue(shown(centre, "monkey_ll_floater_menu"));
        clickAfterDebounce(centre, "monkey_btn_floater_bind_phone");
        // Back on a form returns to the menu and keeps the centre open. A second back, at the
        // menu, finishes it.
        centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shown(centre, "monkey_ll_floater_menu"));
        assertFalse(centre.isFinishing());
        centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(centre.isFinishing());
    }

    @Test
    public void assistantFollowsLoginAndTheHostsShowAndHideCalls() {
        // Before initializeSdk, the first event received is 3.
        ModuleManager.getInstance().showAssistor();
        assertEquals(3, (int) events.received.get(0)[0]);
        initializeSdk();
        // Initialized but not logged in: resume and show give event 7 and no assistant.
        ModuleManager.getInstance().onActivityResume(game);
        ModuleManager.getInstance().showAssistor();
        assertTrue(events.has(7));
        assertNull(assistorView());

        loginThroughAccountScreen(null);
        // After login, hide and show alone create no view. The next resume attaches it, and show
        // then leaves it visible.
        ModuleManager.getInstance().hideAssistor();
        assertNull(assistorView());
        ModuleManager.getInstance().showAssistor();
        assertNull(assistorView());
        ModuleManager.getInstance().onActivityResume(game);
        assertNotNull(assistorView());
        ModuleManager.getInstance().showAssistor();
        assertEquals(View.VISIBLE, assistorView().getVisibility());
    }
}
