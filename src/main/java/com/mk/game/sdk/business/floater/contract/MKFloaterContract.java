/*
 * Model operations behind the floating-button account pages: changing the password and verifying,
 * binding or unbinding a phone number, plus the captcha request inherited from MKContractBase.
 * Every method returns nothing and reports a CommonResponse or a failure through its callback. The
 * three phone operations all take PhoneCaptchaParams as input.
 */
package com.mk.game.sdk.business.floater.contract;

import android.content.Context;

import com.mk.game.callback.LoginCallback;
import com.mk.game.event.CallbackEvent;
import com.mk.game.event.PhoneCaptchaParams;
import com.mk.game.sdk.base.contract.MKContractBase;
import com.mk.game.sdk.network.response.CommonResponse;

public interface MKFloaterContract {

    /**
     * 悬浮按钮页面的Model
     */
    interface Model extends MKContractBase.Model {

        /**
         * 修改密码
         *
         * @param context       Context
         * @param event         Event
         * @param loginCallback 登录回调
         */
        void modifyPassword(Context context, CallbackEvent event, LoginCallback<CommonResponse> loginCallback);

        /**
         * 验证手机号
         *
         * @param context       Context
         * @param params        Params
         * @param loginCallback 登录回调
         */
        void verifyPhoneNumber(Context context, PhoneCaptchaParams params, LoginCallback<CommonResponse> loginCallback);

        /**
         * 绑定手机号
         *
         * @param context       Context
         * @param params        Params
         * @param loginCallback 登录回调
         */
        void bindPhoneNumber(Context context, PhoneCaptchaParams params, LoginCallback<CommonResponse> loginCallback);

        /**
         * 解绑手机号
         *
         * @param context       Context
         * @param params        Params
         * @param loginCallback 登录回调
         */
        void unbindPhoneNumber(Context context, PhoneCaptchaParams params, LoginCallback<CommonResponse> loginCallback);
    }
}
