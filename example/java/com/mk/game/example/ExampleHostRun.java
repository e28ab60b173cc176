/*
 * Runs the example game under Robolectric and points the JVM's HTTP proxy at a local game-server
 * stub, so the SDK's plain-HTTP requests reach the stub. The test builds GameActivity, then pumps
 * the main looper until that activity starts another one or 15 seconds pass. It then builds the
 * started activity from the captured intent and pumps for another half second. The stub is stopped
 * in the finally block whether the run succeeds, returns early or throws.
 */
package com.mk.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mk.game.stubs.server.GameServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the example game under Robolectric (the Android host here) against the game-server
 * stand-in: {@code mvn test -Pexample}. It plays the Android system's part only: it launches the
 * game's activity, runs the main looper, and launches the activities the SDK starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHostRun {

    @Test
    public void run() throws Exception {
        // Port 0 is passed, and the port actually in use is read back with getPort for the proxy
        // setting.
        GameServerStub server = GameServerStub.start(0);
        // These standard JVM proxy properties make HttpURLConnection send plain-HTTP requests to
        // the stub, whatever host the request names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            // setup() takes the activity through create, start and resume, so the SDK's initialize
            // call runs inside this line.
            ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
            Intent next = waitForStartedActivity(game.get(), 15_000);
            if (next == null) {
                System.out.println("Example: no SDK screen was opened");
                return;
            }
            System.out.println("Example: the SDK opened " + next.getComponent().getShortClassName());
            // The class named in the intent's component is loaded and built with that same intent,
            // so the screen receives the extras the SDK put in it.
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup();
            pump(500);
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper until the game's activity starts another one, or the time is up. */
    private static Intent waitForStartedActivity(android.app.Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            pump(50);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The do-while idles the looper at least once, even for a zero duration. The 20 ms sleeps give
     * background threads time to post work that the next idle() then runs.
     */
    private static void pump(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
