/*
 * Payment model contract with one order call per channel, Alipay and WeChat. Both take the same
 * PaymentParams and return their own response type asynchronously through the callback.
 */
package com.mk.game.sdk.business.payment.contract;

import android.content.Context;

import com.mk.game.callback.LoginCallback;
import com.mk.game.event.PaymentParams;
import com.mk.game.sdk.network.response.PaymentAliResponse;
import com.mk.game.sdk.network.response.PaymentWechatResponse;

public interface MKPaymentContract {

    interface Model {
       void paymentAliOrder(Context context, PaymentParams paymentParams, LoginCallback<PaymentAliResponse> loginCallback);

       void paymentWechatOrder(Context context, PaymentParams paymentParams, LoginCallback<PaymentWechatResponse> loginCallback);
    }
}
