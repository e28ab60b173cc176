/*
 * Drives one payment from order request to result for Alipay and WeChat. payAli and payWechat ask
 * the server for an order through MKPaymentModel. handleAliResult then runs PayTask on a new
 * thread and posts the outcome to the main handler. handleWechatResult instead parks the order in
 * pendingOrders under its prepay ID and launches the WeChat SDK; that result returns through
 * WeChatPayBroadcastReceiver. Both routes end in onPayFinished, which records an ItemDetail,
 * publishes an event and sets paymentResult. setPaymentParameters, loadPaymentMessages and
 * registerPayReceiver prepare the shared state and should be called before a payment starts.
 */
package com.mk.game.sdk.business.payment.vm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.mk.game.lib.core.config.ConfigWrapper;
import com.mk.game.lib.core.helper.ApplicationContextHelper;
import com.mk.game.lib.core.mvvm.observer.ObservableData;
import com.mk.game.lib.core.utils.LogUtil;
import com.mk.game.lib.core.utils.ResourceIdUtil;
import com.mk.game.lib.core.utils.ToastUtil;
import com.mk.game.event.PaymentParams;
import com.mk.game.model.ItemDetail;
import com.mk.game.model.ItemState;
import com.mk.game.sdk.business.payment.model.MKPaymentModel;
import com.mk.game.sdk.helper.OrderHelper;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.network.response.PaymentAliResponse;
import com.mk.game.sdk.network.response.PaymentWechatResponse;
import com.mk.game.sdk.open.event.EventPublisher;
import com.mk.game.sdk.open.parameters.PaymentParameters;
import com.mk.game.sdk.open.response.PaymentResponse;
import com.mk.game.callback.LoginCallback;
import com.mk.game.viewmodel.BaseViewModel;
import com.mk.game.alipay.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class MKPaymentViewModel extends BaseViewModel<MKPaymentModel> {

    /**
     * Receives the user-facing message at each end point: request failure or final payment result.
     */
    public ObservableData<String> paymentResult = new ObservableData<>();
    /**
     * These four strings are filled by loadPaymentMessages; until it is called they stay null, and
     * null is what onPayFinished publishes.
     */
    String successMessage;
    String cancelMessage;
    String failedMessage;
    String confirmingMessage;
    private PaymentParameters paymentParameters;
    /**
     * Maps a WeChat prepay ID to its order; the receiver removes the entry when the broadcast
     * carrying that ID arrives.
     */
    private ConcurrentHashMap<String, ItemState> pendingOrders = new ConcurrentHashMap<>();
    private WeChatPayBroadcastReceiver wechatPayReceiver = new WeChatPayBroadcastReceiver();
    /**
     * swapPaying(true) returns the previous value, so a caller sees false only when no payment was
     * marked in progress.
     */
    private AtomicBoolean paying = new AtomicBoolean(false);

    public MKPaymentViewModel() {
        super();
    }

    public PaymentParameters getPaymentParameters() {
        return paymentParameters;
    }

    public void loadPaymentMessages() {
        successMessage = ResourceIdUtil.getString(ApplicationContextHelper.getInstance().getContext(), "monkey_payment_succeed");
        cancelMessage = ResourceIdUtil.getString(ApplicationContextHelper.getInstance().getContext(), "monkey_payment_cancel");
        failedMessage = ResourceIdUtil.getString(ApplicationContextHelper.getInstance().getContext(), "monkey_payment_failed");
        confirmingMessage = ResourceIdUtil.getString(ApplicationContextHelper.getInstance().getContext(), "monkey_payment_confirming");
    }

    public void setPaying(boolean x) {
        paying.set(x);
    }

    /**
     * Any exception from unregistering, such as for a receiver that was never registered, is
     * caught and ignored.
     */
    public void unregisterPayReceiver(Activity activity) {
        try {
            activity.unregisterReceiver(wechatPayReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the server request with payment type "1", the amount as a decimal string and the
     * game's extra string under "ext".
     */
    public void payWechat(Activity activity, final PaymentParameters parameters) {
        showLoading.setValue(null);
        Bundle bundle = new Bundle();
        bundle.putString("ext", parameters.getExtra());
        final PaymentParams paymentParams = new PaymentParams(
                parameters.getOrderID(),
                parameters.getProductName(),
                String.valueOf(parameters.getAmount()),
                "1",
                bundle
        );

        model.paymentWechatOrder(activity, paymentParams, new LoginCallback<PaymentWechatResponse>() {
            @Override
            public void onFailure(int code, String message, Bundle bundle) {
                hideLoading.setValue(null);
                MKPaymentViewModel.this.message.setValue(message);
                // The failure handler always receives code 2, whatever code the server returned.
                onWechatPayFailed(MKPaymentViewModel.this, 2, message, bundle);
            }

            @Override
            public void onSuccess(PaymentWechatResponse data, Bundle bundle) {
                hideLoading.setValue(null);
                // The amount is narrowed with an int cast before it is stored on the order.
                handleWechatResult(MKPaymentViewModel.this, activity, (int) parameters.getAmount(), data, bundle);
            }
        });
    }

    /**
     * Turns the server's WeChat order into an ItemState, saves it through OrderHelper together
     * with the current paymentParameters, then hands off to the WeChat SDK. The finally block
     * clears paying on every path, including the early return.
     */
    static void handleWechatResult(final MKPaymentViewModel viewModel, Activity activity, int amount, PaymentWechatResponse data, Bundle bundle) {
        try {
            LogUtil.warn("wechat payment result = " + data.toString());
            PaymentWechatResponse.PayInfo payInfo = data.getPayInfo();
            // Missing pay info shows a toast and returns without saving an order or setting
            // paymentResult.
            if (payInfo == null) {
                ToastUtil.getInstance().showWithDuration(ApplicationContextHelper.getInstance().getContext(), "支付参数异常", Toast.LENGTH_SHORT);
                return;
            }

            String orderId = data.getOrderId();
            int payChannel = data.getPayChannel();
            int reportMoney = data.getReportMoney();
            long ctime = System.currentTimeMillis();
            ItemState mOrder = new ItemState();
            mOrder.reportMoney = reportMoney;
            mOrder.orderId = orderId;
            mOrder.payChannel = payChannel;
            mOrder.amount = amount;
            mOrder.ctime = ctime;
            mOrder.splitReport = data.getSplitReport();
            mOrder.reportMoneyList = data.getReportMoneyList();
            OrderHelper.getInstance().savePaymentOrder(viewModel.paymentParameters, mOrder);
            viewModel.startWechatSdk(activity, mOrder, payInfo);
        } catch (Exception e) {

        } finally {
            viewModel.paying.set(false);
        }
    }

    /**
     * Clears paying, sets paymentResult to the failure message and tells ModuleManager that the
     * payment is no longer started.
     */
    static void onWechatPayFailed(MKPaymentViewModel viewModel, int code, String message, Bundle bundle) {
        viewModel.paying.set(false);
        viewModel.paymentResult.setValue(message);
        ModuleManager.getInstance().resetPaymentStarted();
    }

    /**
     * Atomic test-and-set: two back-to-back swapPaying(true) calls return false and then true.
     */
    public boolean swapPaying(boolean x) {
        return paying.getAndSet(x);
    }

    static void onAliPayFailed(MKPaymentViewModel viewModel, int code, String message, Bundle bundle) {
        viewModel.paying.set(false);
        viewModel.paymentResult.setValue(message);
        ModuleManager.getInstance().resetPaymentStarted();
    }

    /**
     * Common end point for both channels. what selects the event number: 0 gives 8, 1 gives 9, 2
     * and 3 give 10, and any other value leaves 0. The amount is copied into the response only
     * when it is positive. paymentParameters must be set, because its fields are read without a
     * null check.
     */
    public void onPayFinished(int what, String message, ItemState order) {
        paying.set(false);
        PaymentResponse response = new PaymentResponse();
        response.setOrderID(order.orderId);
        if (order.amount > 0) {
            response.setAmount(order.amount);
        }

        int event = 0;
        switch (what) {
            case 0:
                event = 8;
                break;
            case 1:
                event = 9;
                break;
            case 2:
            case 3:
                event = 10;
                break;
        }

        PaymentParameters mPaymentParameters = this.paymentParameters;
        ItemDetail mItemDetail = new ItemDetail();
        mItemDetail.setPayChannel(order.payChannel);
        mItemDetail.setReportMoney(order.reportMoney);
        mItemDetail.setOrderId(order.orderId);
        mItemDetail.setCtime(order.ctime);
        mItemDetail.setProductType(mPaymentParameters.getProductType());
        mItemDetail.setProductNumber(mPaymentParameters.getProductNumber());
        mItemDetail.setProductDescription(mPaymentParameters.getProductDescription());
        mItemDetail.setProductId(mPaymentParameters.getProductID());
        mItemDetail.setProductName(mPaymentParameters.getProductName());
        mItemDetail.setRoleName(mPaymentParameters.getRoleName());
        mItemDetail.setRoleId(mPaymentParameters.getRoleID());
        mItemDetail.setServerId(mPaymentParameters.getServerID());
        mItemDetail.setAmount(order.amount);
        mItemDetail.setSplitReport(order.splitReport);
        mItemDetail.setReportMoneyList(order.reportMoneyList);
        // The detail is recorded before the event is published, and resetPaymentStarted comes
        // last.
        OrderHelper.getInstance().addOrder(mItemDetail);
        EventPublisher.instance().publish(event, response, message);
        paymentResult.setValue(message);
        ModuleManager.getInstance().resetPaymentStarted();
    }

    public void setPaymentParameters(PaymentParameters parameters) {
        this.paymentParameters = parameters;
    }

    public void registerPayReceiver(Activity activity) {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.monkey.android.cf6c84607854c3d4ac70ba2e5184c110.action");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From TIRAMISU on, RECEIVER_NOT_EXPORTED keeps the receiver private. Registration
                // errors are caught and ignored, in which case WeChat results never reach
                // onPayFinished through this receiver.
                activity.registerReceiver(wechatPayReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Only a sender holding this app's signature permission (the app itself) gets through.
                activity.registerReceiver(wechatPayReceiver, intentFilter, activity.getPackageName() + ".permission.PAY_RESULT", null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Copies the server's pay info into a PayReq and records the pending order under its prepay ID
     * before sending, so the broadcast echoing that ID can find it. The app ID is stored under
     * config key 21 and registered with the WeChat API before sendReq.
     */
    private void startWechatSdk(Activity a, ItemState pendingOrder, PaymentWechatResponse.PayInfo info) {
        PayReq req = new PayReq();
        req.appId = info.getAppId();
        req.prepayId = info.getPrepayid();
        req.partnerId = info.getPartnerId();
        req.nonceStr = info.getNonceStr();
        req.timeStamp = info.getTimestamp();
        req.packageValue = info.get_package();
        req.sign = info.getSign();
        req.extData = "";
        pendingOrders.put(req.prepayId, pendingOrder);
        ConfigWrapper.getInstance().putValue(21, req.appId);
        IWXAPI api = WXAPIFactory.createWXAPI(a, req.appId);
        api.registerApp(req.appId);
        api.sendReq(req);
    }

    /**
     * Same flow as payWechat, but with payment type "2" and the Alipay model call.
     */
    public void payAli(Activity activity, final PaymentParameters parameters) {
        showLoading.setValue(null);
        Bundle bundle = new Bundle();
        bundle.putString("ext", parameters.getExtra());

        final PaymentParams paymentParams = new PaymentParams(
                parameters.getOrderID(),
                parameters.getProductName(),
                String.valueOf(parameters.getAmount()),
                "2",
                bundle
        );

        model.paymentAliOrder(activity, paymentParams, new LoginCallback<PaymentAliResponse>() {
            @Override
            public void onFailure(int code, String message, Bundle bundle) {
                hideLoading.setValue(null);
                MKPaymentViewModel.this.message.setValue(message);
                onAliPayFailed(MKPaymentViewModel.this, 2, message, bundle);
            }

            @Override
            public void onSuccess(PaymentAliResponse data, Bundle bundle) {
                hideLoading.setValue(null);
                handleAliResult(MKPaymentViewModel.this, activity, (int) parameters.getAmount(), data, bundle);
            }
        });
    }

    /**
     * Saves the order, then calls PayTask.payV2 on a new thread because that call blocks until the
     * Alipay flow ends. The outcome is posted to the main handler before onPayFinished runs.
     */
    static void handleAliResult(final MKPaymentViewModel viewModel, final Activity activity, final int amount, PaymentAliResponse data, final Bundle bundle) {
        try {
            LogUtil.warn("ali payment result = " + data.toString());
            final String payOrderString = data.getPay();
            if (TextUtils.isEmpty(payOrderString)) {
                ToastUtil.getInstance().show(activity, "支付参数有异常");
                return;
            }

            String orderId = data.getOrderId();
            int payChannel = data.getPayChannel();
            int reportMoney = data.getReportMoney();
            long ctime = System.currentTimeMillis();
            final ItemState mOrder = new ItemState();
            mOrder.reportMoney = reportMoney;
            mOrder.orderId = orderId;
            mOrder.payChannel = payChannel;
            mOrder.amount = amount;
            mOrder.ctime = ctime;
            mOrder.splitReport = data.getSplitReport();
            mOrder.reportMoneyList = data.getReportMoneyList();
            OrderHelper.getInstance().savePaymentOrder(viewModel.paymentParameters, mOrder);
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    Map<String, String> result = alipay.payV2(payOrderString, true);
                    PayResult payResult = new PayResult(result);
                    final String resultStatus = payResult.getResultStatus();
                    LogUtil.warn("resultStatus:" + resultStatus);
                    int code = 0;
                    // Status "9000" maps to code 0, "8000" to 3 and "6001" to 1; anything else,
                    // including a null status, maps to 2. onPayFinished then turns 0 into event 8,
                    // 1 into 9, and 2 or 3 into 10.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        code = 0;
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        code = 3;
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        code = 1;
                    } else {
                        code = 2;
                    }
                    LogUtil.warn("code:" +code);
                    final int resultCode = code;
                    Runnable resultTask = new Runnable() {
                        @Override
                        public void run() {
                            String message;
                            if (resultCode == 0) {
                                message = viewModel.successMessage;
                            } else if (resultCode == 1) {
                                message = viewModel.cancelMessage;
                            } else if (resultCode == 3) {
                                // Code 3 picks the confirming message; 2 and any other code fall
                                // through to the failed message.
                                message = viewModel.confirmingMessage;
                            } else {
                                message = viewModel.failedMessage;
                            }
                            viewModel.onPayFinished(resultCode, message, mOrder);
                        }
                    };
                    ModuleManager.getMainHandler().post(resultTask);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {

        } finally {
            // Runs as soon as the pay thread has been started, not when Alipay returns.
            viewModel.paying.set(false);
        }
    }

    /**
     * Inner class so it can reach pendingOrders, the message strings and onPayFinished of the
     * enclosing view model.
     */
    private class WeChatPayBroadcastReceiver extends BroadcastReceiver {

        public WeChatPayBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.warn("Wechat Pay Receive 1");
            String action = intent.getAction();
            if (!"com.monkey.android.cf6c84607854c3d4ac70ba2e5184c110.action".equals(action)) {
                return;
            }
            // Only action type 1 is handled; a missing extra defaults to 0 and the broadcast is
            // ignored.
            int actionId = intent.getIntExtra("_action_type_", 0);
            if (actionId != 1) {
                return;
            }

            // A missing error code defaults to Integer.MAX_VALUE, which ends in the failure
            // branch.
            int errCode = intent.getIntExtra("_action_parameter_1_", Integer.MAX_VALUE);
            ItemState order = null;
            String prepayId = intent.getStringExtra("_action_parameter_5_");
            // An empty or unknown prepay ID leaves order null, and a new ItemState takes its
            // place. onPayFinished therefore still runs, just without the server's order data.
            if (!TextUtils.isEmpty(prepayId)) {
                order = pendingOrders.remove(prepayId);
            }
            if (order == null) {
                order = new ItemState();
            }

            int what = 0;
            String message = null;
            // errCode 0 gives what 0 with the success message, and -2 gives what 1 with the cancel
            // message. Any other code gives what 2 with the failed message.
            switch (errCode) {
                case 0:
                    what = 0;
                    message = successMessage;
                    break;
                case -2:
                    what = 1;
                    message = cancelMessage;
                    break;
                case Integer.MAX_VALUE:
                default:
                    what = 2;
                    message = failedMessage;
            }

            onPayFinished(what, message, order);
        }
    }
}
