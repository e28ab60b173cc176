package com.mk.game.sdk.usercentre;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mk.game.lib.core.utils.ResourceIdUtil;
import com.mk.game.sdk.SdkTestSupport;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.ui.activity.MKLoginActivity;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Login through the account screen, views by resource name, the latest toast, the stand-in's view of a token. */
public abstract class UserCentreTestSupport extends SdkTestSupport {

    private static int accounts = (int) (System.nanoTime() % 90000);
    private static long phones = System.nanoTime() % 90_000_000L;

    @Before
    public void resetAssistor() {
        ModuleManager.getInstance().hideAssistor();
    }

    /** Initializes, opens the login screen and registers a new account on its account screen; returns the password. */
    protected String initializeAndLogin() {
        initializeSdk();
        String password = String.format("pw%04d", ++accounts % 10000);
        ModuleManager.getInstance().login(game);
        MKLoginActivity login = launchStarted(game, MKLoginActivity.class);
        assertNotNull("login screen", login);
        click(login, "monkey_btn_account_login");
        ViewGroup content = view(login, "monkey_fl_content");
        View form = content.getChildAt(content.getChildCount() - 1);
        ((EditText) form.findViewById(id(login, "monkey_et_account"))).setText(String.format("uc%05d", accounts));
        ((EditText) form.findViewById(id(login, "monkey_et_password"))).setText(password);
        form.findViewById(id(login, "monkey_btn_login")).performClick();
        assertTrue("login: " + events, waitUntil(() -> events.has(4), 10_000));
        return password;
    }

    /** A phone number no other test has used. */
    protected static String newPhone() {
        return String.format("136%08d", ++phones);
    }

    /** The floating assistant's view: the last child added to the game's window. */
    protected View assistorView() {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TextView ? last : null;
    }

    protected static int id(Activity activity, String name) {
        return ResourceIdUtil.getViewId(activity, name);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Activity activity, String name) {
        return (T) activity.findViewById(id(activity, name));
    }

    /** Clicks after the buttons' 500 ms debounce has passed. */
    protected static void click(Activity activity, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(name, view(activity, name).performClick());
    }

    protected static void type(Activity activity, String name, String text) {
        ((EditText) view(activity, name)).setText(text);
    }

    protected static String text(Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    protected static boolean shown(Activity activity, String name) {
        return view(activity, name).getVisibility() == View.VISIBLE;
    }

    /** Presses the back key on a shown dialog, as the window delivers it. */
    protected static void pressBack(Dialog dialog) {
        pump(50);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pump(50);
    }

    /** The SDK's toasts carry their own view: the text is read from its TextView. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** Whether the stand-in still takes this token (a token login straight to it). */
    protected static boolean serverTakesToken(String token) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/portal/user/login");
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write("loginType=4".getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":0");
    }
}
