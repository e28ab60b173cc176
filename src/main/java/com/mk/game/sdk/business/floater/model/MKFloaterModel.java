/*
 * Wraps the account requests made from the floating-button pages (password change, phone verify,
 * bind, unbind and captcha request) so that each HTTP result becomes a LoginCallback call. Every
 * method has the same shape: it forwards the context and input to one NetworkAPI call, then on the
 * response calls onSuccess with the data or onFailure with the code and message. The extras Bundle
 * from the caller's event or params object is handed back on both paths, which lets the view model
 * read request details, such as the captcha action, when the reply arrives.
 */
package com.mk.game.sdk.business.floater.model;

import android.content.Context;

import com.mk.game.callback.LoginCallback;
import com.mk.game.event.CallbackEvent;
import com.mk.game.event.CaptchaParams;
import com.mk.game.event.PhoneCaptchaParams;
import com.mk.game.model.BaseModel;
import com.mk.game.sdk.business.floater.contract.MKFloaterContract;
import com.mk.game.sdk.network.NetworkAPI;
import com.mk.game.sdk.network.http.HttpResult;
import com.mk.game.sdk.network.http.ResponseCallback;
import com.mk.game.sdk.network.response.CommonResponse;
import com.mk.game.sdk.network.response.DynamicCaptchaResponse;

public class MKFloaterModel extends BaseModel implements MKFloaterContract.Model {

    @Override
    public void modifyPassword(Context context, CallbackEvent event, LoginCallback<CommonResponse> callback) {
        NetworkAPI.modifyPassword(context, event, new ResponseCallback<CommonResponse>() {
            @Override
            public void onResponse(HttpResult<CommonResponse> result) {
                // isSucceed() is the only test made here; the data is passed on as the result
                // holds it.
                if (result.isSucceed()) {
                    callback.onSuccess(result.getData(), event.getExtras());
                } else {
                    callback.onFailure(result.getCode(), result.getMessage(), event.getExtras());
                }
            }
        });
    }

    @Override
    public void verifyPhoneNumber(Context context, PhoneCaptchaParams params, LoginCallback<CommonResponse> callback) {
        // Unlike modifyPassword, the phone methods take a PhoneCaptchaParams object, and their
        // extras come from that object rather than from an event.
        NetworkAPI.verifyPhone(context, params, new ResponseCallback<CommonResponse>() {
            @Override
            public void onResponse(HttpResult<CommonResponse> result) {
                if (result.isSucceed()) {
                    // Extras come from params, not from the response, so they echo what the caller
                    // set before the request.
                    callback.onSuccess(result.getData(), params.getExtras());
                } else {
                    callback.onFailure(result.getCode(), result.getMessage(), params.getExtras());
                }
            }
        });
    }

    @Override
    public void bindPhoneNumber(Context context, PhoneCaptchaParams params, LoginCallback<CommonResponse> callback) {
        NetworkAPI.bindPhone(context, params, new ResponseCallback<CommonResponse>() {
            @Override
            public void onResponse(HttpResult<CommonResponse> result) {
                if (result.isSucceed()) {
                    callback.onSuccess(result.getData(), params.getExtras());
                } else {
                    callback.onFailure(result.getCode(), result.getMessage(), params.getExtras());
                }
            }
        });
    }

    @Override
    public void unbindPhoneNumber(Context context, PhoneCaptchaParams params, LoginCallback<CommonResponse> callback) {
        // Same contract as bindPhoneNumber; only the NetworkAPI endpoint differs.
        NetworkAPI.unbindPhone(context, params, new ResponseCallback<CommonResponse>() {
            @Override
            public void onResponse(HttpResult<CommonResponse> result) {
                if (result.isSucceed()) {
                    callback.onSuccess(result.getData(), params.getExtras());
                } else {
                    callback.onFailure(result.getCode(), result.getMessage(), params.getExtras());
                }
            }
        });
    }

    @Override
    public void requestDynamicCaptcha(Context context, CaptchaParams params, LoginCallback<DynamicCaptchaResponse> callback) {
        // The reply type differs from the other methods, but the view model reads only the extras
        // passed back, which carry the captcha action that picks a countdown.
        NetworkAPI.requestDynamicCaptcha(context, params, new ResponseCallback<DynamicCaptchaResponse>() {
            @Override
            public void onResponse(HttpResult<DynamicCaptchaResponse> result) {
                if (result.isSucceed()) {
                    callback.onSuccess(result.getData(), params.getExtras());
                } else {
                    callback.onFailure(result.getCode(), result.getMessage(), params.getExtras());
                }
            }
        });
    }
}
