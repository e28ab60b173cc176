/*
 * A one-screen Android activity that drives the SDK through ModuleManager. onCreate builds the
 * pay, logout and exit buttons, stores config key 1, registers the event receiver and only then
 * calls initialize, so events raised during initialization can reach the receiver. Login is not
 * started directly: the event-1 handler starts it, so it always follows a successful
 * initialization. Every handled event is printed, and event 15 also finishes the activity. The
 * receiver is removed in onDestroy, and onResume is forwarded to the SDK.
 */
package com.mk.game.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.open.event.MKGameSDKEventSubscribe;
import com.mk.game.sdk.open.event.SDKEventReceiver;
import com.mk.game.sdk.open.parameters.InitializeParameters;
import com.mk.game.sdk.open.parameters.PaymentParameters;

/**
 * The example game's one screen: initializes the SDK, logs in once it is initialized, and offers
 * pay, logout and exit. Every SDK event it receives is printed.
 */
public class GameActivity extends Activity {

    static final String TAG = "ExampleGame";

    /**
     * Each handler is tagged with the event number it answers. Failure handlers take a code and a
     * message, and the others take a single value, which is only printed.
     */
    private final SDKEventReceiver receiver = new SDKEventReceiver() {
        @MKGameSDKEventSubscribe(event = 1)
        void onInitSuccess(String msg) {
            print(1, "initialized: " + msg);
            // Login is started from here rather than from onCreate, so it never runs before
            // initialization has succeeded.
            ModuleManager.getInstance().login(GameActivity.this);
        }

        @MKGameSDKEventSubscribe(event = 2)
        void onInitFailed(Object code, Object msg) { print(2, "initialize failed: " + code + " " + msg); }

        @MKGameSDKEventSubscribe(event = 3)
        void onNotInitialized(Object msg) { print(3, "not initialized: " + msg); }

        @MKGameSDKEventSubscribe(event = 4)
        void onLoginSuccess(Object response) { print(4, "logged in: " + response); }

        @MKGameSDKEventSubscribe(event = 5)
        void onLoginFailed(Object code, Object msg) { print(5, "login failed: " + code + " " + msg); }

        @MKGameSDKEventSubscribe(event = 6)
        void onLoginCancelled(Object msg) { print(6, "login screen closed: " + msg); }

        @MKGameSDKEventSubscribe(event = 7)
        void onNotLoggedIn(Object msg) { print(7, "not logged in: " + msg); }

        @MKGameSDKEventSubscribe(event = 8)
        void onPaid(Object response) { print(8, "paid: " + response); }

        @MKGameSDKEventSubscribe(event = 9)
        void onPayCancelled(Object response) { print(9, "payment cancelled: " + response); }

        @MKGameSDKEventSubscribe(event = 10)
        void onPayFailed(Object response) { print(10, "payment failed: " + response); }

        @MKGameSDKEventSubscribe(event = 13)
        void onLogout(Object msg) { print(13, "logged out: " + msg); }

        // Exit is the only event that ends the game screen, and it does so after printing.
        @MKGameSDKEventSubscribe(event = 15)
        void onExit(Object msg) { print(15, "exit: " + msg); finish(); }

        @MKGameSDKEventSubscribe(event = 16)
        void onContinue(Object msg) { print(16, "continue playing: " + msg); }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // samplePayment is called on every click, so each payment gets a new time-based order id.
        addButton(layout, "Pay 6.00", () -> ModuleManager.getInstance().pay(this, samplePayment()));
        addButton(layout, "Logout", () -> ModuleManager.getInstance().logout(this));
        addButton(layout, "Exit", () -> ModuleManager.getInstance().exitGame(this));
        setContentView(layout);

        // The SDK's environment value: "1" is the test host (reached here through the JVM's proxy).
        ConfigWrapper.getInstance().putValue(1, "1");
        // The receiver is added before initialize is called, so the init success or failure event
        // has a registered receiver.
        ModuleManager.getInstance().addEventReceiver(receiver);
        InitializeParameters parameters = new InitializeParameters();
        parameters.setOrientation(1);
        parameters.setGameName("Example game");
        ModuleManager.getInstance().initialize(this, parameters);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK is told about every resume, not only the first one after onCreate.
        ModuleManager.getInstance().onActivityResume(this);
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before super.onDestroy, so no SDK event is delivered to a
        // destroyed activity.
        ModuleManager.getInstance().removeEventReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Builds a fixed test order. The order id is "game-" followed by the current milliseconds, so
     * two payments made in different milliseconds never share an id. The amount of 600 is what the
     * "Pay 6.00" button sends.
     */
    static PaymentParameters samplePayment() {
        PaymentParameters parameters = new PaymentParameters();
        parameters.setOrderID("game-" + System.currentTimeMillis());
        parameters.setAmount(600);
        parameters.setProductID("gems60");
        parameters.setProductName("60 gems");
        parameters.setRoleID("r1");
        parameters.setRoleName("Hero");
        parameters.setServerID("s1");
        return parameters;
    }

    private void addButton(LinearLayout layout, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        layout.addView(button);
    }

    /**
     * Writes each line to Logcat and to standard output, so it appears in the Robolectric console
     * during the test run.
     */
    private static void print(int event, String text) {
        String line = "SDK event " + event + " - " + text;
        Log.i(TAG, line);
        System.out.println(line);
    }
}
