/*
 * Every test runs setUpSdk first, which resets the SDK's singleton state and registers the Events
 * receiver on a fresh game activity. A test then usually calls initializeSdk, drives the SDK's
 * screens with launchStarted, click and type, and waits on recorded events with waitUntil. The
 * SDK's answers arrive on the main looper, which runs only when these helpers pump or advance it.
 * loginThroughAccountScreen chains those steps into one login for tests that need a signed-in
 * user.
 */
package com.mk.game.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.lib.core.utils.ResourceIdUtil;
import com.mk.game.sdk.base.application.MonkeyApplication;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.manager.StatisticsManager;
import com.mk.game.sdk.open.event.MKGameSDKEventSubscribe;
import com.mk.game.sdk.open.event.SDKEventReceiver;
import com.mk.game.sdk.open.parameters.InitializeParameters;
import com.mk.game.sdk.runtime.CurrentLoginedUser;
import com.mk.game.sdk.runtime.PrepareLoginedUser;
import com.mk.game.sdk.ui.activity.MKLoginActivity;
import com.mk.game.stubs.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the SDK's tests: MonkeyApplication as the Application, the game-server stand-in reached
 * through the JVM's proxy and the SDK's test environment value, a game activity, and a receiver
 * that records every SDK event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestSupport.GameApplication.class)
public abstract class SdkTestSupport {

    /**
     * The game's MonkeyApplication as Robolectric hosts it. A device never calls onTerminate;
     * Robolectric calls it after every test, and MonkeyApplication's shuts the process-wide thread
     * pool that the next test's Application shares, so this host skips it.
     */
    public static class GameApplication extends MonkeyApplication {
        @Override
        public void onTerminate() {
        }
    }

    /**
     * Static and started only while still null, so all tests share one server; its port becomes
     * the proxy port before each test.
     */
    protected static GameServerStub server;
    /** The password of every account that {@link #loginThroughAccountScreen} logs in. */
    protected static final String ACCOUNT_PASSWORD = "secret1";
    /**
     * Counts generated account names; it is static, so names keep advancing across the tests that
     * share this class.
     */
    private static int accounts;
    /**
     * Starts at 13900000000 plus a clock value below 10,000,000, so separate runs likely differ: a
     * remainder of 4,321,000 gives 13904321000, and newPhone counts up from there.
     */
    private static long nextPhone = 13900000000L + System.nanoTime() % 10_000_000L;

    protected Application app;
    protected Activity game;
    protected final Events events = new Events();

    @Before
    public void setUpSdk() throws Exception {
        if (server == null) {
            server = GameServerStub.start(0);
        }
        // The standard Java proxy properties route the SDK's plain-HTTP connections to the stub's
        // port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Singleton state is reset so a test never sees a previous test's init state, started
        // login or payment, or users.
        ModuleManager.setInitState(0);
        ModuleManager.getInstance().resetLoginStarted();
        ModuleManager.getInstance().resetPaymentStarted();
        CurrentLoginedUser.getInstance().clear();
        PrepareLoginedUser.getInstance().clear();
        ConfigWrapper.getInstance().putValue(1, "1");
        // A fresh install: no last user (the SDK's preferences outlive a test's Application).
        com.mk.game.lib.core.utils.PreferenceUtil.remove("LATEST_LOGIN_UID");
        app = RuntimeEnvironment.getApplication();
        // A plain Activity taken through its lifecycle to resumed and used as the game screen that
        // starts the SDK's pages.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ModuleManager.getInstance().addEventReceiver(events);
        // The floating assistant outlives a test.
        ModuleManager.getInstance().hideAssistor();
    }

    @After
    public void tearDownSdk() {
        // Removed so the receivers of finished tests do not keep collecting events.
        ModuleManager.getInstance().removeEventReceiver(events);
    }

    /** Initializes the SDK from the game activity and waits for event 1. */
    protected void initializeSdk() {
        ModuleManager.getInstance().initialize(game, new InitializeParameters());
        // Event 2 also ends the wait early and then counts as failure; ten seconds with neither
        // event fails the same way, printing what was received.
        waitUntil(() -> events.has(1) || events.has(2), 10_000);
        if (!events.has(1)) {
            throw new AssertionError("initialize failed: " + events);
        }
    }

    /** Runs the main looper (where the SDK's answers arrive) for the given time. */
    protected static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while runs the looper at least once, even for 0 ms; the 10 ms sleeps let pool
        // threads post their answers.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    protected static boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(10);
        }
        // One last check after the time runs out, so a condition that became true during the final
        // sleep still counts.
        return condition.getAsBoolean();
    }

    /** Launches, as the system would, the next activity that the given one started (or null). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launchStarted(Activity from, Class<T> expected) {
        // Robolectric takes the intent off the started-activity queue, so a mismatch also drops
        // it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            return null;
        }
        // The activity is built with the started intent and taken to resumed, as the system would
        // do after startActivity.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Lets the pool threads queue their messages, then runs the main looper's clock forward one second at a time. */
    protected static void advanceSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            pump(10);
            // idleFor moves the looper's clock, so delayed posts such as countdowns run without
            // real waiting; advanceSeconds(3), for example, makes three rounds of 10 ms of real
            // pumping, each followed by one simulated second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Plays the system's part once a screen has finished: pause, stop, destroy. */
    protected static void settle(Activity screen) {
        // Only a screen that is finishing and not yet destroyed is taken down, so calling settle
        // twice, or on a live screen, does nothing.
        if (screen.isFinishing() && !screen.isDestroyed()) {
            Instrumentation system = ShadowInstrumentation.getInstrumentation();
            system.callActivityOnPause(screen);
            system.callActivityOnStop(screen);
            system.callActivityOnDestroy(screen);
        }
    }

    /** The view of that resource name in an activity, a dialog or a view. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Object in, String name) {
        // Looked up by name in the application, so the same name works for any container. The
        // unchecked cast fails at the caller if the view is of another type, and a name with no
        // view gives null.
        int id = ResourceIdUtil.getViewId(RuntimeEnvironment.getApplication(), name);
        return (T) (in instanceof Activity ? ((Activity) in).findViewById(id)
                : in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id));
    }

    protected static void click(Object in, String name) {
        // performClick returns true only when a click listener ran, so this fails, naming the
        // view, on a view nothing listens to.
        assertTrue(name, view(in, name).performClick());
    }

    /** Clicks after the buttons' 500 ms debounce has passed. */
    protected static void clickAfterDebounce(Object in, String name) {
        // 600 ms on the looper's clock is longer than the 500 ms window, so the click is not
        // swallowed as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(in, name);
    }

    protected static void type(Object in, String name, String text) {
        ((EditText) view(in, name)).setText(text);
    }

    protected static String text(Object in, String name) {
        return ((TextView) view(in, name)).getText().toString();
    }

    /** Presses the back key on a shown activity or dialog, as the window delivers it. */
    protected static void pressBack(Window.Callback window) {
        pump(50);
        // Both key-down and key-up are sent because the platform handles back on key-up after a
        // tracked key-down; the pumps around them settle pending work.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pump(50);
    }

    /** The latest toast's text; the SDK's toasts carry their own view, whose message TextView holds it. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // A text toast returns its text directly, and with no toast at all this returns null.
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** A phone number no other test has used. */
    protected static String newPhone() {
        // Post-increment: the first call returns the starting value, and each later call adds one.
        return String.valueOf(nextPhone++);
    }

    /** The host's meta-data, as the package manager hands it to the SDK. */
    protected static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Created when absent, so values put here are seen by later meta-data reads.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        return info.metaData;
    }

    /** The host names a statistics plugin in its meta-data and the application starts again. */
    protected static void startWithStatistics(String type) {
        Application app = RuntimeEnvironment.getApplication();
        metaData().putString("MK_STATISTICS_SDK_TYPE", type);
        // attachContext runs before init, so init starts from the base context with the meta-data
        // just put.
        ModuleManager.getInstance().attachContext(app.getBaseContext());
        ModuleManager.getInstance().init(app);
    }

    /** StatisticsManager's plugins in use (kept across tests, so a test that loads one empties it). */
    protected static Map<?, ?> statisticsPlugins() {
        try {
            // Reads the private static field by name; renaming that field breaks every test that
            // uses this helper, with an AssertionError.
            Field plugins = StatisticsManager.class.getDeclaredField("plugins");
            plugins.setAccessible(true);
            return (Map<?, ?>) plugins.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The floating assistant's view: the last child added to the game's window. */
    protected View assistorView() {
        ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
        View last = decor.getChildAt(decor.getChildCount() - 1);
        // Any other kind of last child gives null.
        return last instanceof TextView ? last : null;
    }

    /** The game asks for login and the system starts the screen it asked for. */
    protected MKLoginActivity openLoginScreen() {
        // login only asks the system to start the screen; launchStarted then creates it, and the
        // assertion fails when a different activity, or none, was started.
        ModuleManager.getInstance().login(game);
        MKLoginActivity screen = launchStarted(game, MKLoginActivity.class);
        assertNotNull("login screen", screen);
        return screen;
    }

    /** The screen on top of the login screen's stack (or null). */
    protected static View topOfLoginStack(Activity screen) {
        ViewGroup content = view(screen, "monkey_fl_content");
        // The content frame stacks pages as children, so the last child is the page on top.
        return content.getChildCount() == 0 ? null : content.getChildAt(content.getChildCount() - 1);
    }

    /**
     * Logs in on the account screen of MKLoginActivity (a new account unless one is given) with
     * {@link #ACCOUNT_PASSWORD}, waits for event 4 and lets the system destroy the finished screen;
     * returns the account.
     */
    protected String loginThroughAccountScreen(String account) {
        if (account == null) {
            // The first generated name is acct0001; after 9999 the counter wraps, so acct0000
            // follows.
            account = String.format("acct%04d", ++accounts % 10000);
        }
        // Cleared first, so the wait below sees only this login's event 4.
        events.received.clear();
        MKLoginActivity screen = openLoginScreen();
        click(screen, "monkey_btn_account_login");
        // The account button pushes the form onto the login stack, so the fields are looked up
        // under the top page rather than the activity.
        View form = topOfLoginStack(screen);
        type(form, "monkey_et_account", account);
        type(form, "monkey_et_password", ACCOUNT_PASSWORD);
        click(form, "monkey_btn_login");
        assertTrue(events.toString(), waitUntil(() -> events.has(4), 10_000));
        assertTrue(screen.isFinishing());
        // The screen finished itself on login; settle then destroys it as the system would.
        settle(screen);
        return account;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of throwing, so the polling loops keep going.
            Thread.currentThread().interrupt();
        }
    }

    /** Records every SDK event with its arguments. */
    public static class Events extends SDKEventReceiver {
        /**
         * Each entry holds the event code at index 0, followed by the handler's arguments, in
         * order of arrival.
         */
        public final List<Object[]> received = new ArrayList<>();

        public boolean has(int code) {
            return first(code) != null;
        }

        public int count(int code) {
            // Counts every entry with this code, so a duplicate event shows as 2.
            return (int) received.stream().filter(event -> (int) event[0] == code).count();
        }

        public Object[] first(int code) {
            for (Object[] event : received) {
                if ((int) event[0] == code) {
                    return event;
                }
            }
            return null;
        }

        private void add(int code, Object... args) {
            Object[] event = new Object[args.length + 1];
            event[0] = code;
            System.arraycopy(args, 0, event, 1, args.length);
            received.add(event);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (Object[] event : received) {
                sb.append(Arrays.toString(event)).append(' ');
            }
            return sb.toString();
        }

        /**
         * Each handler's parameter count follows its event: events 2 and 5 take two arguments, the
         * others one.
         */
        @MKGameSDKEventSubscribe(event = 1) void e1(Object a) { add(1, a); }
        @MKGameSDKEventSubscribe(event = 2) void e2(Object a, Object b) { add(2, a, b); }
        @MKGameSDKEventSubscribe(event = 3) void e3(Object a) { add(3, a); }
        @MKGameSDKEventSubscribe(event = 4) void e4(Object a) { add(4, a); }
        @MKGameSDKEventSubscribe(event = 5) void e5(Object a, Object b) { add(5, a, b); }
        @MKGameSDKEventSubscribe(event = 6) void e6(Object a) { add(6, a); }
        @MKGameSDKEventSubscribe(event = 7) void e7(Object a) { add(7, a); }
        @MKGameSDKEventSubscribe(event = 8) void e8(Object a) { add(8, a); }
        @MKGameSDKEventSubscribe(event = 9) void e9(Object a) { add(9, a); }
        @MKGameSDKEventSubscribe(event = 10) void e10(Object a) { add(10, a); }
        @MKGameSDKEventSubscribe(event = 13) void e13(Object a) { add(13, a); }
        @MKGameSDKEventSubscribe(event = 15) void e15(Object a) { add(15, a); }
        @MKGameSDKEventSubscribe(event = 16) void e16(Object a) { add(16, a); }
    }
}
