/*
 * Shows one order from the game and lets the player pay it with one of two buttons, leaving the
 * payment itself to MKPaymentViewModel. initData must run before initView, because it hands the
 * intent's PaymentParameters to the view model, and every later step reads them back from there.
 * Each pay button first goes through the view model's swapPaying guard. The end of a payment
 * arrives through paymentResult, while the close button and back both go through cancelPayment.
 * The broadcast receiver registered in initData is unregistered in onDestroy.
 */
package com.mk.game.sdk.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mk.game.lib.core.listener.DebounceOnClickListener;
import com.mk.game.lib.core.utils.ResourceIdUtil;
import com.mk.game.lib.core.utils.ToastUtil;
import com.mk.game.sdk.base.activity.MKSdkBaseActivity;
import com.mk.game.sdk.business.payment.model.MKPaymentModel;
import com.mk.game.sdk.business.payment.vm.MKPaymentViewModel;
import com.mk.game.sdk.manager.ModuleManager;
import com.mk.game.sdk.open.event.EventPublisher;
import com.mk.game.sdk.open.parameters.PaymentParameters;
import com.mk.game.sdk.open.response.PaymentResponse;
import com.mk.game.sdk.utils.LoadingUtil;

import java.util.Locale;

/**
 * 支付页面：为游戏给出的 PaymentParameters 选择支付宝或微信支付，支付由 MKPaymentViewModel 完成。
 * 支付结束（成功、取消、失败）时提示结果并关闭；用户关闭页面时发布支付取消（事件 9）。
 */
public class MKPaymentActivity extends MKSdkBaseActivity<MKPaymentModel, MKPaymentViewModel> {

    private TextView closeView;
    private TextView productView;
    private TextView amountView;
    private Button alipayButton;
    private Button wechatButton;

    @Override
    protected int getLayoutId() {
        return ResourceIdUtil.getLayoutId(this, "monkey_activity_payment");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Put by ModuleManager.pay.
        PaymentParameters parameters = getIntent().getParcelableExtra("bundle_payment_parcelable");
        // Precondition: the intent must carry the parameters, because initView and cancelPayment
        // read them back without a null check.
        viewModel.setPaymentParameters(parameters);
        viewModel.loadPaymentMessages();
        // WeChat's pay answer comes back as a broadcast to this receiver.
        viewModel.registerPayReceiver(this);

        closeView = findViewById(ResourceIdUtil.getViewId(this, "monkey_tv_payment_close"));
        productView = findViewById(ResourceIdUtil.getViewId(this, "monkey_tv_payment_product"));
        amountView = findViewById(ResourceIdUtil.getViewId(this, "monkey_tv_payment_amount"));
        alipayButton = findViewById(ResourceIdUtil.getViewId(this, "monkey_btn_payment_alipay"));
        wechatButton = findViewById(ResourceIdUtil.getViewId(this, "monkey_btn_payment_wechat"));
    }

    @Override
    protected void initView() {
        PaymentParameters parameters = viewModel.getPaymentParameters();
        productView.setText(String.format(ResourceIdUtil.getString(this, "monkey_payment_product"), parameters.getProductName()));
        // The amount is in fen and is shown in yuan.
        String yuan = String.format(Locale.US, "%.2f", parameters.getAmount() / 100.0);
        amountView.setText(String.format(ResourceIdUtil.getString(this, "monkey_payment_amount"), yuan));

        // Loading and the view model's messages are handled by MKMvvmBaseActivity.
        // Set once the payment has ended; the events were published by the view model.
        viewModel.paymentResult.observe(this, message -> {
            ToastUtil.getInstance().show(this, message);
            finish();
        });
    }

    @Override
    protected void bindListeners() {
        closeView.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                cancelPayment();
            }
        });
        alipayButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                // Only one payment at a time.
                if (viewModel.swapPaying(true)) {
                    return;
                }
                // The parameters passed are the ones stored in initData, so both buttons pay the
                // same order.
                viewModel.payAli(MKPaymentActivity.this, viewModel.getPaymentParameters());
            }
        });
        wechatButton.setOnClickListener(new DebounceOnClickListener() {
            @Override
            protected void onDebounceClick(View view) {
                // Shares the guard with the Ali button: when swapPaying(true) returns true, the
                // tap is dropped and nothing is paid.
                if (viewModel.swapPaying(true)) {
                    return;
                }
                viewModel.payWechat(MKPaymentActivity.this, viewModel.getPaymentParameters());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never simply closes the page; it always publishes the
        // cancel event through cancelPayment.
        cancelPayment();
    }

    /**
     * 用户关闭支付页面：发布支付取消，允许再次支付
     */
    private void cancelPayment() {
        // The response carries only the order ID and amount taken from the stored parameters; the
        // other fields of PaymentResponse stay unset.
        PaymentResponse response = new PaymentResponse();
        response.setOrderID(viewModel.getPaymentParameters().getOrderID());
        response.setAmount(viewModel.getPaymentParameters().getAmount());
        EventPublisher.instance().publish(9, response, ResourceIdUtil.getString(this, "monkey_payment_cancel"));
        ModuleManager.getInstance().resetPaymentStarted();
        finish();
    }

    @Override
    protected void onDestroy() {
        // LoadingUtil keeps a single dialog across pages, so it is dismissed here in case it was
        // shown for this page and still holds it.
        LoadingUtil.getInstance().dismiss();
        // Pairs with registerPayReceiver in initData and runs before super.onDestroy.
        viewModel.unregisterPayReceiver(this);
        super.onDestroy();
    }
}
