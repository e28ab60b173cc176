package com.mk.game.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.lib.core.utils.PreferenceUtil;
import com.mk.game.lib.core.utils.ResourceIdUtil;
import com.mk.game.sdk.SdkTestSupport;
import com.mk.game.sdk.database.PaymentDao;
import com.mk.game.sdk.helper.OrderHelper;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.manager.StatisticsManager;
import com.mk.game.sdk.open.event.MKGameSDKEventSubscribe;
import com.mk.game.sdk.open.event.SDKEventReceiver;
import com.mk.game.sdk.open.parameters.PaymentParameters;
import com.mk.game.sdk.ui.activity.MKLoginActivity;
import com.mk.game.sdk.ui.activity.MKPaymentActivity;
import com.mk.game.stubs.CallLog;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** Logged-in game, payment screen and statistics plugin helpers for the payment and statistics tests. */
abstract class PaymentTestSupport extends SdkTestSupport {

    private static int accounts;
    private ActivityController<MKPaymentActivity> screen;

    /** Events 8, 9 and 10 with both their arguments (response, message). */
    final List<Object[]> payments = new ArrayList<>();
    private final SDKEventReceiver paymentEvents = new SDKEventReceiver() {
        @MKGameSDKEventSubscribe(event = 8) void paid(Object r, Object m) { payments.add(new Object[]{8, r, m}); }
        @MKGameSDKEventSubscribe(event = 9) void cancelled(Object r, Object m) { payments.add(new Object[]{9, r, m}); }
        @MKGameSDKEventSubscribe(event = 10) void failed(Object r, Object m) { payments.add(new Object[]{10, r, m}); }
    };

    @Before
    public void setUpPayment() throws Exception {
        Field order = OrderHelper.class.getDeclaredField("instance");
        order.setAccessible(true);
        order.set(null, null);
        new PaymentDao(RuntimeEnvironment.getApplication()).deleteAll();
        CallLog.clear();
        resetReportConfig();
        ModuleManager.getInstance().addEventReceiver(paymentEvents);
    }

    @After
    public void tearDownPayment() throws Exception {
        ModuleManager.getInstance().removeEventReceiver(paymentEvents);
        server.setSplitReport(null);
        server.setReportConfig(0, 0);
        plugins().clear();
        resetReportConfig();
    }

    /** A first launch: no stored report decision and no service switches (both outlive a test). */
    static void resetReportConfig() {
        PreferenceUtil.remove("FIRST_START_APP");
        PreferenceUtil.remove("FOCUS_NOT_REPORT_STATISTICS");
        ConfigWrapper.getInstance().put(32, null);
        ConfigWrapper.getInstance().put(33, null);
    }

    /** StatisticsManager's plugins in use (kept across tests, so emptied after each). */
    static Map<?, ?> plugins() {
        try {
            Field plugins = StatisticsManager.class.getDeclaredField("plugins");
            plugins.setAccessible(true);
            return (Map<?, ?>) plugins.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The host names a statistics plugin in its meta-data and the application starts again. */
    static void startWithStatistics(String type) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        if (metaData == null) {
            metaData = new Bundle();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        }
        metaData.putString("MK_STATISTICS_SDK_TYPE", type);
        ModuleManager.getInstance().attachContext(app.getBaseContext());
        ModuleManager.getInstance().init(app);
    }

    /** Logs in on the account screen of MKLoginActivity (a new account unless one is given). */
    String login(String account) {
        if (account == null) {
            account = "payer" + ++accounts;
        }
        events.received.clear();
        ModuleManager.getInstance().login(game);
        ActivityController<MKLoginActivity> controller = launch(MKLoginActivity.class);
        MKLoginActivity screen = controller.get();
        view(screen, "monkey_btn_account_login").performClick();
        ViewGroup content = (ViewGroup) view(screen, "monkey_fl_content");
        View normal = content.getChildAt(content.getChildCount() - 1);
        ((EditText) normal.findViewById(ResourceIdUtil.getViewId(screen, "monkey_et_account"))).setText(account);
        ((EditText) normal.findViewById(ResourceIdUtil.getViewId(screen, "monkey_et_password"))).setText("secret1");
        normal.findViewById(ResourceIdUtil.getViewId(screen, "monkey_btn_login")).performClick();
        assertTrue(events.toString(), waitUntil(() -> events.has(4), 10_000));
        // The system then destroys the login screen that finished.
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        return account;
    }

    static PaymentParameters order(String gameOrderId, long fen) {
        PaymentParameters parameters = new PaymentParameters();
        parameters.setOrderID(gameOrderId);
        parameters.setProductID("gem-60");
        parameters.setProductName("Gems");
        parameters.setProductDescription("60 gems");
        parameters.setProductType("currency");
        parameters.setProductNumber(1);
        parameters.setRoleID("r1");
        parameters.setRoleName("Hero");
        parameters.setServerID("s1");
        parameters.setAmount(fen);
        parameters.setExtra("ext-" + gameOrderId);
        return parameters;
    }

    /** pay() from the game, then the payment screen as the system launches it. */
    MKPaymentActivity openPayment(PaymentParameters parameters) {
        ModuleManager.getInstance().pay(game, parameters);
        screen = launch(MKPaymentActivity.class);
        return screen.get();
    }

    /** Launches, as the system would, the screen that the game started. */
    <T extends Activity> ActivityController<T> launch(Class<T> expected) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Picks a way to pay and waits for the server's order; returns its id. */
    String choose(MKPaymentActivity screen, String button) {
        String before = server.lastOrderId();
        view(screen, button).performClick();
        assertTrue(waitUntil(() -> server.lastOrderId() != null && !server.lastOrderId().equals(before), 10_000));
        return server.lastOrderId();
    }

    /** Waits for the payment's end; the system then destroys the screen that finished. */
    Object[] awaitPayment() {
        assertTrue(events.toString(), waitUntil(() -> !payments.isEmpty(), 10_000));
        if (screen.get().isFinishing()) {
            screen.pause().stop().destroy();
        }
        return payments.get(0);
    }

    static String text(Activity activity, String name) {
        return ResourceIdUtil.getString(activity, name);
    }

    static View view(Activity activity, String name) {
        return activity.findViewById(ResourceIdUtil.getViewId(activity, name));
    }

    /** Waits until OrderHelper has no run in progress (its queue drained and its latch released). */
    static boolean reportingIdle() {
        return waitUntil(() -> {
            try {
                Field reporting = OrderHelper.class.getDeclaredField("reporting");
                reporting.setAccessible(true);
                return !((AtomicBoolean) reporting.get(OrderHelper.getInstance())).get();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, 10_000);
    }

    /** Runs the Robolectric clock forward one second at a time. */
    static void advanceSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            pump(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The calls the plugin stand-ins recorded that start with the prefix. */
    static List<String> calls(String prefix) {
        List<String> found = new ArrayList<>();
        for (String call : CallLog.calls()) {
            if (call.startsWith(prefix)) {
                found.add(call);
            }
        }
        return found;
    }
}
