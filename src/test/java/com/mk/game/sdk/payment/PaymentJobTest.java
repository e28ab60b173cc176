/*
 * Drives the SDK's payment flow the way a game does. Each test initializes, logs in through the
 * account screen, opens the payment screen with pay(), picks a channel and waits for the order the
 * server records. WeChat answers go back through the OpenSDK's real send path so they reach the
 * SDK's receiver activity. Results are read from the payment events PaymentTestSupport collects,
 * from PaymentDao rows and from the statistics plugin's recorded calls. reportingIdle() is awaited
 * after each payment, so background order reporting has finished before rows or calls are checked.
 */
package com.mk.game.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.model.ItemDetail;
import com.mk.game.sdk.database.PaymentDao;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.open.response.PaymentResponse;
import com.mk.game.sdk.runtime.CurrentLoginedUser;
import com.mk.game.sdk.ui.activity.MKPaymentActivity;
import com.mk.game.sdk.ui.activity.MKWechatPayActionActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs 6 (pay) and 7 (order reporting) as a logged-in game runs them, against the server stand-in. */
public class PaymentJobTest extends PaymentTestSupport {

    /** WeChat's pay answer, sent as the WeChat app sends it, to the app's WXPayEntryActivity. */
    void wechatAnswers(int errCode, String prepayId) {
        // PayResp writes its fields into the bundle. The token key is added beside them, as the
        // sending app adds it.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The send is aimed at the app's wxapi.WXPayEntryActivity. The assertion below proves that
        // name resolves to an alias whose targetActivity is MKWechatPayActionActivity.
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send must succeed, otherwise no started intent would be queued for the next step.
        assertTrue(MMessageActV2.send(app, args));
        // Robolectric only records the started intent. The activity is then built by hand from it,
        // and setup() runs it through create, start and resume.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MKWechatPayActionActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);
        Robolectric.buildActivity(MKWechatPayActionActivity.class, intent).setup();
    }

    /**
     * event is one entry of payments, laid out as [code, PaymentResponse, message]. Order id and
     * amount come from the response.
     */
    static void assertPayment(Object[] event, int code, String orderId, long amount, String message) {
        assertEquals(code, event[0]);
        assertEquals(orderId, ((PaymentResponse) event[1]).getOrderID());
        assertEquals(amount, ((PaymentResponse) event[1]).getAmount());
        assertEquals(message, event[2]);
    }

    /**
     * On the Alipay path the server's order request carries the logged-in user's id, the game's
     * order fields, money as passed to order() and payChannel 2. The saved row keeps reportMoney
     * equal to the amount because no split was served.
     */
    @Test
    public void alipayOrdersOnTheServerSavesTheOrderAndEndsAsTheServedSdkAnswers() {
        initializeSdk();
        loginThroughAccountScreen(null);
        MKPaymentActivity screen = openPayment(order("g-1", 600));
        String orderId = choose(screen, "monkey_btn_payment_alipay");

        Map<String, String> request = server.orderRequest(orderId);
        assertEquals(CurrentLoginedUser.getInstance().getValue(1), request.get("userId"));
        assertEquals(Arrays.asList("g-1", "Gems", "600", "2", "ext-g-1"), Arrays.asList(request.get("gameOrderId"),
                request.get("goodsName"), request.get("money"), request.get("payChannel"), request.get("ext")));
        // Without Alipay's app and server the served SDK answers at once, not as paid.
        assertPayment(awaitPayment(), 10, orderId, 600, stringResource(screen, "monkey_payment_failed"));
        // A failed payment also finishes the payment screen.
        assertTrue(screen.isFinishing());
        // The unpaid order survives the reporting run, so its row is still there below.
        assertTrue(reportingIdle());
        List<ItemDetail> rows = new PaymentDao(app).queryAllOrders();
        assertEquals(1, rows.size());
        assertEquals(orderId, rows.get(0).getOrderId());
        assertEquals(2, rows.get(0).getPayChannel());
        assertEquals(600, rows.get(0).getAmount());
        assertEquals(600, rows.get(0).getReportMoney());
    }

    @Test
    public void wechatPayAnswerReachesTheReceiverAndAPaidOrderIsReportedAndDropped() {
        // The jrtt plugin is installed so the paid order's report shows up as an AppLog.purchase
        // call.
        startWithStatistics("jrtt");
        initializeSdk();
        loginThroughAccountScreen(null);
        ConfigWrapper.getInstance().put(21, null); // an earlier WeChat payment's app id
        MKPaymentActivity screen = openPayment(order("g-2", 600));
        String orderId = choose(screen, "monkey_btn_payment_wechat");
        // WeChat orders go to the server with payChannel 1.
        assertEquals("1", server.orderRequest(orderId).get("payChannel"));
        // The order's answer saves its row, then the PayReq goes out with the answer's app id;
        // WeChat pays and answers for its prepay id.
        assertTrue(waitUntil(() -> new PaymentDao(app).queryAllOrders().size() == 1, 5_000));
        assertEquals(orderId, new PaymentDao(app).queryAllOrders().get(0).getOrderId());
        assertEquals("wx0123456789abcdef", ConfigWrapper.getInstance().getValue(21));
        // The server must see the order as paid before the answer arrives, because the report run
        // that follows is what emits the purchase and deletes the row.
        server.markPaid(orderId);
        wechatAnswers(0, "wx" + orderId);

        // errCode 0 ends as event 8 with the success message.
        assertPayment(awaitPayment(), 8, orderId, 600, stringResource(screen, "monkey_payment_succeed"));
        assertTrue(reportingIdle());
        assertTrue(new PaymentDao(app).queryAllOrders().isEmpty());
        // The 600 amount is reported as 6 in the purchase call, channel 1 is named wechat, and the
        // currency is CNY.
        assertEquals(Arrays.asList("AppLog.purchase currency Gems gem-60 1 wechat CNY true 6"), calls("AppLog.purchase"));
    }

    @Test
    public void answerCodesMapToPaidCancelledAndFailed() {
        initializeSdk();
        loginThroughAccountScreen(null);
        // Each pair is a WeChat errCode and its expected event: -2 cancels (9), while -1 and -5
        // both fail (10).
        int[][] cases = {{-2, 9}, {-1, 10}, {-5, 10}};
        String[] messages = {"monkey_payment_cancel", "monkey_payment_failed", "monkey_payment_failed"};
        for (int i = 0; i < cases.length; i++) {
            // payments is emptied each round so awaitPayment reads this round's event at index 0.
            payments.clear();
            MKPaymentActivity screen = openPayment(order("g-" + i, 300));
            String orderId = choose(screen, "monkey_btn_payment_wechat");
            // Cancelled and failed orders are never reported and removed, so after round i there
            // are i + 1 saved rows. saved is a separate effectively-final copy because the lambda
            // cannot capture the changing i.
            int saved = i + 1;
            assertTrue(waitUntil(() -> new PaymentDao(app).queryAllOrders().size() == saved, 5_000));
            wechatAnswers(cases[i][0], "wx" + orderId);
            assertPayment(awaitPayment(), cases[i][1], orderId, 300, stringResource(screen, messages[i]));
            assertTrue(reportingIdle());
        }
        // An answer without a prepay id still ends the payment, and its order, without an id, leaves the report queue.
        payments.clear();
        MKPaymentActivity unnamed = openPayment(order("g-3", 300));
        choose(unnamed, "monkey_btn_payment_wechat");
        wechatAnswers(-1, null);
        // Without a prepay id the response carries an empty order id and amount 0.
        assertPayment(awaitPayment(), 10, "", 0, stringResource(unnamed, "monkey_payment_failed"));
        assertTrue(reportingIdle());
        // Closing the screen cancels with the game's order id.
        payments.clear();
        MKPaymentActivity screen = openPayment(order("g-close", 300));
        view(screen, "monkey_tv_payment_close").performClick();
        // Read at once, without waiting: the close click has delivered event 9 before performClick
        // returns.
        assertPayment(payments.get(0), 9, "g-close", 300, stringResource(screen, "monkey_payment_cancel"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payIsRefusedBeforeInitializeOrLoginAndOnceWhileTheScreenIsOpen() {
        // Before initializeSdk, pay() raises event 3. After it but before login it raises event 7.
        // Neither starts an activity.
        ModuleManager.getInstance().pay(game, order("g-1", 100));
        assertTrue(events.has(3));
        initializeSdk();
        ModuleManager.getInstance().pay(game, order("g-1", 100));
        assertTrue(events.has(7));
        assertNull(shadowOf(game).getNextStartedActivity());

        loginThroughAccountScreen(null);
        MKPaymentActivity screen = openPayment(order("g-1", 100));
        // A second pay() while the screen is open starts nothing.
        ModuleManager.getInstance().pay(game, order("g-2", 100));
        assertNull(shadowOf(game).getNextStartedActivity());
        // Back press cancels with event 9, after which a new pay() opens the screen again.
        screen.onBackPressed();
        assertEquals(9, payments.get(0)[0]);
        assertNotNull(openPayment(order("g-2", 100)));
    }

    @Test
    public void unpaidOrdersStayAndAreReportedAfterTheNextLoginSplitAmounts30sApart() {
        startWithStatistics("jrtt");
        initializeSdk();
        String account = loginThroughAccountScreen(null);
        // This order's report is split into 100, 200 and 300, which add up to its 600.
        server.setSplitReport(new ArrayList<>(Arrays.asList(100L, 200L, 300L)));
        String split = choose(openPayment(order("g-split", 600)), "monkey_btn_payment_alipay");
        awaitPayment();
        assertTrue(reportingIdle());
        server.setSplitReport(null);
        payments.clear();
        String plain = choose(openPayment(order("g-plain", 500)), "monkey_btn_payment_alipay");
        awaitPayment();
        assertTrue(reportingIdle());
        // Both unpaid orders are still stored and neither has been reported as a purchase.
        assertEquals(2, new PaymentDao(app).queryAllOrders().size());
        assertTrue(calls("AppLog.purchase").isEmpty());

        server.markPaid(split);
        server.markPaid(plain);
        // Logging in again with the same account starts the run that reports both now-paid orders.
        loginThroughAccountScreen(account);
        // The newest order comes first and is reported at once; the split one 30 s apart, one by one.
        List<String> reports = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        // The clock advances one second at a time, for up to 150 s, until four purchase reports
        // appear. Each new report keeps only its last word and the uptime at which it was seen.
        for (int s = 0; s < 150 && reports.size() < 4; s++) {
            advanceSeconds(1);
            List<String> now = calls("AppLog.purchase");
            for (int i = reports.size(); i < now.size(); i++) {
                // The greedy pattern strips everything up to the last space, so "... wechat CNY
                // true 6" becomes "6".
                reports.add(now.get(i).replaceAll(".* ", ""));
                times.add(SystemClock.uptimeMillis());
            }
        }
        // The plain order's 500 gives 5, and the split parts 100, 200 and 300 give 1, 2 and 3.
        assertEquals(Arrays.asList("5", "1", "2", "3"), reports);
        // At least 30 s passes after the plain report. Between split parts it is exactly 30 s at
        // whole-second steps.
        assertTrue(times.get(1) - times.get(0) >= 30_000);
        assertEquals(30_000, times.get(2) - times.get(1));
        assertEquals(30_000, times.get(3) - times.get(2));
        assertTrue(reportingIdle());
        assertTrue(new PaymentDao(app).queryAllOrders().isEmpty());
    }

    @Test
    public void paymentDaoKeepsEveryOrderFieldAndTheSplitList() {
        PaymentDao dao = new PaymentDao(app);
        ItemDetail first = new ItemDetail();
        first.setOrderId("o-1");
        first.setPayChannel(1);
        first.setAmount(600);
        first.setReportMoney(450);
        first.setCtime(1000);
        first.setProductId("p");
        first.setProductName("n");
        first.setRoleId("r");
        first.setRoleName("rn");
        first.setServerId("s");
        first.setSplitReport(1);
        first.setReportMoneyList(new ArrayList<>(Arrays.asList(150L, 300L)));
        dao.insertOrder(first);
        ItemDetail second = new ItemDetail();
        second.setOrderId("o-2");
        second.setPayChannel(2);
        // second sets only id, channel and ctime, so every other field reads back with
        // ItemDetail's defaults.
        second.setCtime(2000);
        dao.insertOrder(second);

        List<ItemDetail> rows = dao.queryAllOrders();
        // o-2, with the later ctime of 2000, comes before o-1 at 1000.
        assertEquals("o-2", rows.get(0).getOrderId());
        assertFalse(rows.get(0).isSplitReport());
        ItemDetail read = rows.get(1);
        // Every field survives the round trip, including the split flag (1 reads as true) and the
        // split list.
        assertEquals(Arrays.asList("o-1", 1, 600L, 450L, 1000L, "p", "n", "r", "rn", "s", true, Arrays.asList(150L, 300L)),
                Arrays.asList(read.getOrderId(), read.getPayChannel(), read.getAmount(), read.getReportMoney(), read.getCtime(),
                        read.getProductId(), read.getProductName(), read.getRoleId(), read.getRoleName(), read.getServerId(),
                        read.isSplitReport(), read.getReportMoneyList()));
        // Deleting by id removes only that row.
        dao.deleteByOrderId("o-1");
        assertEquals(Arrays.asList("o-2"), Arrays.asList(dao.queryAllOrders().get(0).getOrderId()));
        assertEquals(1, dao.queryAllOrders().size());
    }
}
