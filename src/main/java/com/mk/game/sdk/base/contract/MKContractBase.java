/*
 * Declares the one operation every page Model shares: asking for an SMS captcha. The method
 * returns nothing, so the DynamicCaptchaResponse or the failure reaches the caller only through
 * the LoginCallback.
 */
package com.mk.game.sdk.base.contract;

import android.content.Context;

import com.mk.game.callback.LoginCallback;
import com.mk.game.event.CaptchaParams;
import com.mk.game.sdk.network.response.DynamicCaptchaResponse;

public interface MKContractBase {

    /**
     * 各页面 Model 共有的操作
     */
    interface Model {

        /**
         * 请求短信验证码
         */
        void requestDynamicCaptcha(Context context, CaptchaParams params, LoginCallback<DynamicCaptchaResponse> callback);
    }
}
