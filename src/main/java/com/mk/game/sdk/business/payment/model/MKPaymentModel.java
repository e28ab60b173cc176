/*
 * Sends Alipay and WeChat order requests through NetworkAPI and turns each HttpResult into one
 * LoginCallback call: onSuccess with the response data, or onFailure with the server's code and
 * message. In both cases the extras Bundle from the original PaymentParams is passed back, so the
 * caller receives the same extras it sent with the request.
 */
package com.mk.game.sdk.business.payment.model;

import android.content.Context;

import com.mk.game.model.BaseModel;
import com.mk.game.callback.LoginCallback;
import com.mk.game.event.PaymentParams;
import com.mk.game.sdk.business.payment.contract.MKPaymentContract;
import com.mk.game.sdk.network.NetworkAPI;
import com.mk.game.sdk.network.http.HttpResult;
import com.mk.game.sdk.network.http.ResponseCallback;
import com.mk.game.sdk.network.response.PaymentAliResponse;
import com.mk.game.sdk.network.response.PaymentWechatResponse;

public class MKPaymentModel extends BaseModel implements MKPaymentContract.Model {

   @Override
   public void paymentAliOrder(Context context, final PaymentParams params, final LoginCallback<PaymentAliResponse> callback) {
      NetworkAPI.payByAlipay(context, params, new ResponseCallback<PaymentAliResponse>() {
         @Override
         public void onResponse(HttpResult<PaymentAliResponse> result) {
            // Success is decided only by isSucceed(); a succeeded result is passed to onSuccess as
            // is, even if getData() returns null.
            if (result.isSucceed()) {
               callback.onSuccess(result.getData(), params.getExtras());
            } else {
               callback.onFailure(result.getCode(), result.getMessage(), params.getExtras());
            }
         }
      });
   }

   @Override
   public void paymentWechatOrder(Context context, final PaymentParams params, final LoginCallback<PaymentWechatResponse> callback) {
      NetworkAPI.payByWechat(context, params, new ResponseCallback<PaymentWechatResponse>() {
         @Override
         public void onResponse(HttpResult<PaymentWechatResponse> result) {
            if (result.isSucceed()) {
               callback.onSuccess(result.getData(), params.getExtras());
            } else {
               callback.onFailure(result.getCode(), result.getMessage(), params.getExtras());
            }
         }
      });
   }
}
