/*
 * Turns each login or captcha request into one NetworkAPI call and converts its HttpResult into a
 * LoginCallback result. On success the callback gets the response data, and on failure the
 * result's code and message. In both cases it also gets the payload's extras, so the caller can
 * match the reply to its request. The class keeps no state between calls.
 */
package com.mk.game.sdk.business.account.model;

import android.content.Context;

import com.mk.game.model.BaseModel;
import com.mk.game.callback.LoginCallback;
import com.mk.game.event.ActionPayload;
import com.mk.game.event.CaptchaParams;
import com.mk.game.event.NamedPayload;
import com.mk.game.event.PasswordLoginParams;
import com.mk.game.event.TaggedEvent;
import com.mk.game.event.TitledPayload;
import com.mk.game.sdk.business.account.contract.MKLoginContract;
import com.mk.game.sdk.network.NetworkAPI;
import com.mk.game.sdk.network.http.HttpResult;
import com.mk.game.sdk.network.http.ResponseCallback;
import com.mk.game.sdk.network.response.DynamicCaptchaResponse;
import com.mk.game.sdk.network.response.InternalLoginResponse;

public class MKLoginModel extends BaseModel implements MKLoginContract.Model {


    @Override
    public void loginByJG(Context context, final ActionPayload payload, final LoginCallback<InternalLoginResponse> callback) {
        // The payload is marked final because the anonymous callback reads its extras when the
        // reply arrives.
        NetworkAPI.loginByJiguang(context, payload, new ResponseCallback<InternalLoginResponse>() {
            @Override
            public void onResponse(HttpResult<InternalLoginResponse> result) {
                if (result.isSucceed()) {
                    callback.onSuccess(result.getData(), payload.getExtras());
                } else {
                    callback.onFailure(result.getCode(), result.getMessage(), payload.getExtras());
                }
            }
        });
    }

    @Override
    public void loginByPassword(Context context, final PasswordLoginParams payload, final LoginCallback<InternalLoginResponse> callback) {
        NetworkAPI.loginByPassword(context, payload, new ResponseCallback<InternalLoginResponse>() {
            @Override
            public void onResponse(HttpResult<InternalLoginResponse> result) {
                if (result.isSucceed()) {
                    callback.onSuccess(result.getData(), payload.getExtras());
                } else {
                    callback.onFailure(result.getCode(), result.getMessage(), payload.getExtras());
                }
            }
        });
    }

    @Override
    public void loginByPhone(Context context, final TaggedEvent payload, final LoginCallback<InternalLoginResponse> callback) {
        NetworkAPI.loginByPhone(context, payload, new ResponseCallback<InternalLoginResponse>() {
            @Override
            public void onResponse(HttpResult<InternalLoginResponse> result) {
                if (result.isSucceed()) {
                    callback.onSuccess(result.getData(), payload.getExtras());
                } else {
                    callback.onFailure(result.getCode(), result.getMessage(), payload.getExtras());
                }
            }
        });
    }

    @Override
    public void loginByToken(Context context, final NamedPayload payload, final LoginCallback<InternalLoginResponse> callback) {
        // The token request is sent without the payload; here the payload only supplies the extras
        // passed back to the callback.
        NetworkAPI.tokenLogin(context, new ResponseCallback<InternalLoginResponse>() {
            @Override
            public void onResponse(HttpResult<InternalLoginResponse> result) {
                if (result.isSucceed()) {
                    callback.onSuccess(result.getData(), payload.getExtras());
                } else {
                    callback.onFailure(result.getCode(), result.getMessage(), payload.getExtras());
                }
            }
        });
    }

    @Override
    public void loginByWx(Context context, final TitledPayload payload, final LoginCallback<InternalLoginResponse> callback) {
        NetworkAPI.loginByWechat(context, payload, new ResponseCallback<InternalLoginResponse>() {
            @Override
            public void onResponse(HttpResult<InternalLoginResponse> result) {
                if (result.isSucceed()) {
                    callback.onSuccess(result.getData(), payload.getExtras());
                } else {
                    callback.onFailure(result.getCode(), result.getMessage(), payload.getExtras());
                }
            }
        });
    }

    @Override
    public void requestDynamicCaptcha(Context context, final CaptchaParams payload, final LoginCallback<DynamicCaptchaResponse> callback) {
        // Uses the same success and failure mapping as the login methods, but the callback
        // receives DynamicCaptchaResponse data.
        NetworkAPI.requestDynamicCaptcha(context, payload, new ResponseCallback<DynamicCaptchaResponse>() {
            @Override
            public void onResponse(HttpResult<DynamicCaptchaResponse> result) {
                if (result.isSucceed()) {
                    callback.onSuccess(result.getData(), payload.getExtras());
                } else {
                    callback.onFailure(result.getCode(), result.getMessage(), payload.getExtras());
                }
            }
        });
    }
}
