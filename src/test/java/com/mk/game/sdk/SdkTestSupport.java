package com.mk.game.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.sdk.base.application.MonkeyApplication;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.open.event.MKGameSDKEventSubscribe;
import com.mk.game.sdk.open.event.SDKEventReceiver;
import com.mk.game.sdk.open.parameters.InitializeParameters;
import com.mk.game.sdk.runtime.CurrentLoginedUser;
import com.mk.game.sdk.runtime.PrepareLoginedUser;
import com.mk.game.stubs.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

    protected static GameServerStub server;

    protected Activity game;
    protected final Events events = new Events();

    @Before
    public void setUpSdk() throws Exception {
        if (server == null) {
            server = GameServerStub.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        ModuleManager.setInitState(0);
        ModuleManager.getInstance().resetLoginStarted();
        ModuleManager.getInstance().resetPaymentStarted();
        CurrentLoginedUser.getInstance().clear();
        PrepareLoginedUser.getInstance().clear();
        ConfigWrapper.getInstance().putValue(1, "1");
        // A fresh install: no last user (the SDK's preferences outlive a test's Application).
        com.mk.game.lib.core.utils.PreferenceUtil.remove("LATEST_LOGIN_UID");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        ModuleManager.getInstance().addEventReceiver(events);
    }

    @After
    public void tearDownSdk() {
        ModuleManager.getInstance().removeEventReceiver(events);
    }

    /** Initializes the SDK from the game activity and waits for event 1. */
    protected void initializeSdk() {
        ModuleManager.getInstance().initialize(game, new InitializeParameters());
        waitUntil(() -> events.has(1) || events.has(2), 10_000);
        if (!events.has(1)) {
            throw new AssertionError("initialize failed: " + events);
        }
    }

    /** Runs the main looper (where the SDK's answers arrive) for the given time. */
    protected static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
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
        return condition.getAsBoolean();
    }

    /** Launches, as the system would, the next activity that the given one started (or null). */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launchStarted(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
            return null;
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Records every SDK event with its arguments. */
    public static class Events extends SDKEventReceiver {
        public final List<Object[]> received = new ArrayList<>();

        public boolean has(int code) {
            return first(code) != null;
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
