/*
 * Shared fixture for the payment and statistics tests. Before each test the OrderHelper singleton
 * is dropped, stored orders and recorded plugin calls are wiped, and a receiver for payment events
 * 8, 9 and 10 is registered. After each test the receiver is removed and the server's answers, the
 * plugins and the report config are reset. openPayment keeps the screen it opened so that
 * awaitPayment can settle that same screen. choose learns the new order id by watching the
 * server's lastOrderId change.
 */
package com.mk.game.sdk.payment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.lib.core.utils.PreferenceUtil;
import com.mk.game.lib.core.utils.ResourceIdUtil;
import com.mk.game.sdk.SdkTestSupport;
import com.mk.game.sdk.database.PaymentDao;
import com.mk.game.sdk.helper.OrderHelper;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.open.event.MKGameSDKEventSubscribe;
import com.mk.game.sdk.open.event.SDKEventReceiver;
import com.mk.game.sdk.open.parameters.PaymentParameters;
import com.mk.game.sdk.ui.activity.MKPaymentActivity;
import com.mk.game.stubs.CallLog;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Logged-in game, payment screen and statistics plugin helpers for the payment and statistics tests. */
abstract class PaymentTestSupport extends SdkTestSupport {

    /**
     * The screen from the latest openPayment. awaitPayment settles it, so it must have been set
     * first.
     */
    private MKPaymentActivity screen;

    /** Events 8, 9 and 10 with both their arguments (response, message). */
    final List<Object[]> payments = new ArrayList<>();
    /**
     * Each handler appends [event, response, message] in arrival order.
     */
    private final SDKEventReceiver paymentEvents = new SDKEventReceiver() {
        @MKGameSDKEventSubscribe(event = 8) void paid(Object r, Object m) { payments.add(new Object[]{8, r, m}); }
        @MKGameSDKEventSubscribe(event = 9) void cancelled(Object r, Object m) { payments.add(new Object[]{9, r, m}); }
        @MKGameSDKEventSubscribe(event = 10) void failed(Object r, Object m) { payments.add(new Object[]{10, r, m}); }
    };

    @Before
    public void setUpPayment() throws Exception {
        // The static instance field is nulled so the next getInstance() builds a fresh
        // OrderHelper, without an earlier test's queue or reporting flag.
        Field order = OrderHelper.class.getDeclaredField("instance");
        order.setAccessible(true);
        order.set(null, null);
        new PaymentDao(app).deleteAll();
        CallLog.clear();
        resetReportConfig();
        ModuleManager.getInstance().addEventReceiver(paymentEvents);
    }

    @After
    public void tearDownPayment() throws Exception {
        ModuleManager.getInstance().removeEventReceiver(paymentEvents);
        // The server goes back to no split and a (0, 0) report config, so the next test sees
        // defaults.
        server.setSplitReport(null);
        server.setReportConfig(0, 0);
        statisticsPlugins().clear();
        resetReportConfig();
    }

    /** A first launch: no stored report decision and no service switches (both outlive a test). */
    static void resetReportConfig() {
        // With both preferences and both switch keys cleared, the next report-config check behaves
        // as on a first launch.
        PreferenceUtil.remove("FIRST_START_APP");
        PreferenceUtil.remove("FOCUS_NOT_REPORT_STATISTICS");
        ConfigWrapper.getInstance().put(32, null);
        ConfigWrapper.getInstance().put(33, null);
    }

    /**
     * fen goes into setAmount unchanged. The extra is "ext-" plus the game order id, which the
     * server's order request echoes.
     */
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
        screen = launchStarted(game, MKPaymentActivity.class);
        assertNotNull("payment screen", screen);
        return screen;
    }

    /** Picks a way to pay and waits for the server's order; returns its id. */
    String choose(MKPaymentActivity screen, String button) {
        // before is null on the first order. The wait needs a non-null id that differs from it, so
        // an order that repeats the previous id would time out.
        String before = server.lastOrderId();
        view(screen, button).performClick();
        assertTrue(waitUntil(() -> server.lastOrderId() != null && !server.lastOrderId().equals(before), 10_000));
        return server.lastOrderId();
    }

    /** Waits for the payment's end; the system then destroys the screen that finished. */
    Object[] awaitPayment() {
        // The collected events are the failure message. get(0) is the first event since the caller
        // last cleared the list.
        assertTrue(events.toString(), waitUntil(() -> !payments.isEmpty(), 10_000));
        settle(screen);
        return payments.get(0);
    }

    /** The text of a string resource by name. */
    static String stringResource(Activity activity, String name) {
        return ResourceIdUtil.getString(activity, name);
    }

    /** Waits until OrderHelper has no run in progress (its queue drained and its latch released). */
    static boolean reportingIdle() {
        return waitUntil(() -> {
            try {
                Field reporting = OrderHelper.class.getDeclaredField("reporting");
                reporting.setAccessible(true);
                // The flag is re-read through reflection on each poll, and false means idle. A
                // missing field or failed access becomes a test failure rather than a false
                // result.
                return !((AtomicBoolean) reporting.get(OrderHelper.getInstance())).get();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, 10_000);
    }

    /** The calls the plugin stand-ins recorded that start with the prefix. */
    static List<String> calls(String prefix) {
        List<String> found = new ArrayList<>();
        // Matches keep CallLog's order, and an empty prefix returns every call.
        for (String call : CallLog.calls()) {
            if (call.startsWith(prefix)) {
                found.add(call);
            }
        }
        return found;
    }
}
