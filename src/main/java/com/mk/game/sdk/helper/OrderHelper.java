/*
 * Keeps a queue of paid orders and works through them one at a time. Each order is confirmed with
 * the server and, once confirmed, removed from the local payment table and reported as a purchase
 * to StatisticsManager. addOrder queues an order and, if no batch is running, starts one by
 * sending message 0 to a main-looper handler and parking a pool thread on a latch. Each message
 * runs queryOrder on the head of the queue. After the response, checkNextOrder either sends the
 * next message or, when the queue is empty, releases the latch so the watcher clears pending
 * callbacks and the next addOrder can start a fresh batch.
 */
package com.mk.game.sdk.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mk.game.event.OrderQueryEvent;
import com.mk.game.lib.core.helper.ApplicationContextHelper;
import com.mk.game.lib.core.helper.GameActivityHelper;
import com.mk.game.lib.core.utils.GsonUtil;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.lib.core.utils.ThreadPoolUtil;
import com.mk.game.model.ItemDetail;
import com.mk.game.model.ItemState;
import com.mk.game.sdk.database.PaymentDao;
import com.mk.game.sdk.manager.StatisticsManager;
import com.mk.game.sdk.network.NetworkAPI;
import com.mk.game.sdk.network.http.HttpResult;
import com.mk.game.sdk.network.http.ResponseCallback;
import com.mk.game.sdk.network.response.OrderQueryResponse;
import com.mk.game.sdk.open.parameters.PaymentParameters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 订单查询上报帮助类
 */
public class OrderHelper {

    private final UIHandler handler = new UIHandler(Looper.getMainLooper());
    /**
     * Set while a batch runs, so only one watcher thread and one message chain exist at a time.
     */
    private final AtomicBoolean reporting = new AtomicBoolean(false);
    /**
     * Replaced by a fresh one-shot latch for each batch; checkNextOrder releases it when the queue
     * drains.
     */
    private CountDownLatch latch;
    private static volatile OrderHelper instance = null;
    final List<ItemDetail> orderQueue = new ArrayList<>();
    /**
     * The order whose query is in flight, or whose split amounts are still being reported;
     * splitReportTask reads it on each delayed run.
     */
    ItemDetail currentOrder;

    private static class UIHandler extends Handler {

        public UIHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                OrderHelper.queryOrder(OrderHelper.getInstance());
            }

        }
    }

    /**
     * Works on the head of the queue, so the queue must not be empty. The head stays in place
     * until the server answers. An order with an empty id is dropped unqueried and the next one
     * follows.
     */
    static void queryOrder(final OrderHelper helper) {
        final ItemDetail itemDetail = helper.orderQueue.get(0);
        final String orderId = itemDetail.getOrderId();
        LogUtil.info("order query orderId = " + orderId);
        final Context context = ApplicationContextHelper.getInstance().getContext();
        // An empty or null id is skipped without a request: the head is removed and the chain
        // moves on.
        if (!TextUtils.isEmpty(orderId)) {
            helper.currentOrder = itemDetail;
            LogUtil.info("reportMoney = " + helper.currentOrder.getReportMoney() + "splitReport = " + helper.currentOrder.getSplitReport() + "reportMoneyList = " + helper.currentOrder.getReportMoneyList());
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    OrderQueryEvent orderQueryEvent = new OrderQueryEvent(orderId, new Bundle());
                    NetworkAPI.queryOrder(context, orderQueryEvent, new ResponseCallback<OrderQueryResponse>() {
                        @Override
                        public void onResponse(HttpResult<OrderQueryResponse> httpResult) {
                            // The head is removed whatever the result, so a failed query is not
                            // retried in this batch.
                            helper.orderQueue.remove(0);
                            if (httpResult.isSucceed()) {
                                LogUtil.info("order query success = " + httpResult.toString());
                                if (httpResult.getData().isSuccess()) {
                                    // The stored order is deleted only when the server reports it
                                    // succeeded, so an unconfirmed order stays in PaymentDao.
                                    new PaymentDao(ApplicationContextHelper.getInstance().getContext()).deleteByOrderId(orderId);
                                    if (helper.currentOrder.isSplitReport()) {
                                        LogUtil.info("split report money list = " + GsonUtil.getInstance().toJson(helper.currentOrder.getReportMoneyList()));
                                        // Split reporting takes over the chain, so checkNextOrder
                                        // is left to splitReportTask, which calls it after the
                                        // last amount.
                                        helper.startSplitReport();
                                        return;
                                    } else {
                                        LogUtil.info("normal report");
                                        helper.reportOrder(helper.currentOrder, helper.currentOrder.getReportMoney());
                                    }
                                }
                            } else {
                                LogUtil.error("order query failure = " + httpResult.toString());
                            }
                            checkNextOrder(helper);
                        }
                    });
                }
            });
        } else {
            helper.orderQueue.remove(0);
            checkNextOrder(helper);
        }
    }

    /**
     * Reads back the fields savePaymentOrder wrote.
     */
    void reportOrder(ItemDetail itemDetail,Long reportMoney){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("productId", itemDetail.getProductId());
        hashMap.put("productDesc", itemDetail.getProductDescription());
        hashMap.put("productName", itemDetail.getProductName());
        hashMap.put("productType", itemDetail.getProductType());
        hashMap.put("productNumber", "" + itemDetail.getProductNumber());
        // Concatenating with "" turns the amount into text, and a null Long becomes "null".
        hashMap.put("reportMoney", "" + reportMoney);
        LogUtil.info("report money = " + reportMoney);
        StatisticsManager.getInstance().purchase(GameActivityHelper.getInstance().getActivity(), itemDetail.getPayChannel(), hashMap);
    }
    void startSplitReport(){
        LogUtil.info("split report start");
        // Each amount waits 30 seconds: for a list of 100, 200 and 300, the reports go out about
        // 30, 60 and 90 seconds after the query succeeds, and then the next order starts.
        handler.postDelayed(splitReportTask, 30 * 1000);
    }

    static void checkNextOrder(OrderHelper helper) {
        // An empty queue ends the batch; counting down wakes the watcher thread started in
        // addOrder.
        if (helper.orderQueue.isEmpty()) {
            helper.latch.countDown();
        } else {
            LogUtil.info("next report start");
            helper.handler.sendEmptyMessage(0);
        }
    }

    /**
     * 拆分金额延迟上报
     */
    private final Runnable splitReportTask = new Runnable() {
        @Override
        public void run() {
            // Takes and removes the first amount from the list the getter returns, so each run
            // reports the next amount.
            List<Long> reportMoneyList = currentOrder.getReportMoneyList();
            Long reportMoney = reportMoneyList.get(0);
            reportMoneyList.remove(0);
            reportOrder(currentOrder,reportMoney);
            if (reportMoneyList.isEmpty()) {
                // removeCallbacks drops any pending post of this task before the chain moves on to
                // the next order.
                handler.removeCallbacks(splitReportTask);
                LogUtil.info("split report finish");
                checkNextOrder(OrderHelper.this);
            } else {
                handler.postDelayed(splitReportTask, 30 * 1000);
            }
        }
    };

    public static OrderHelper getInstance() {
        if (instance == null) {
            synchronized (OrderHelper.class) {
                if (instance == null) {
                    instance = new OrderHelper();
                }
            }
        }
        return instance;
    }

    public void addOrder(ItemDetail itemDetail){
        synchronized (OrderHelper.class){
            // Added under the class lock. While a batch runs, the new order just waits in the
            // queue until checkNextOrder reaches it.
            orderQueue.add(itemDetail);
            if (!reporting.getAndSet(true)) {
                latch = new CountDownLatch(1);
                handler.sendEmptyMessage(0);
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Blocks this pool thread until the queue drains, then clears every
                        // pending handler message and callback and allows a new batch. If the wait
                        // is interrupted, the count stays at one and only the reporting flag is
                        // reset.
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (latch.getCount() == 0) {
                            handler.removeCallbacksAndMessages(null);
                            LogUtil.info("all report finish");
                        }
                        reporting.set(false);
                    }
                });
            } else {
                LogUtil.info("reporting......waiting......");
            }
        }
    }

    /**
     * queryOrder and reportOrder read these values back through the matching getters.
     */
    public void savePaymentOrder(PaymentParameters parameters,ItemState order){
        Context context = ApplicationContextHelper.getInstance().getContext();
        PaymentDao paymentDao = new PaymentDao(context);
        // The id, channel, time, amounts and split settings come from the server's order state;
        // product and role fields come from the caller's parameters. The stored row is what
        // queryOrder deletes by order id once the server confirms success.
        ItemDetail itemDetail = new ItemDetail();
        itemDetail.setServerId(parameters.getServerID());
        itemDetail.setRoleId(parameters.getRoleID());
        itemDetail.setRoleName(parameters.getRoleName());
        itemDetail.setProductName(parameters.getProductName());
        itemDetail.setProductId(parameters.getProductID());
        itemDetail.setOrderId(order.orderId);
        itemDetail.setPayChannel(order.payChannel);
        itemDetail.setCtime(order.ctime);
        itemDetail.setAmount(order.amount);
        itemDetail.setReportMoney(order.reportMoney);
        itemDetail.setProductDescription(parameters.getProductDescription());
        itemDetail.setProductNumber(parameters.getProductNumber());
        itemDetail.setProductType(parameters.getProductType());
        itemDetail.setSplitReport(order.splitReport);
        itemDetail.setReportMoneyList(order.reportMoneyList);
        paymentDao.insertOrder(itemDetail);
    }

}
