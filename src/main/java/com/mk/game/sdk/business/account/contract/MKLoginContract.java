/*
 * Login model contract: five login entry points, one per credential kind and each with its own
 * payload type, plus the captcha request inherited from MKContractBase. Every method shares the
 * InternalLoginResponse callback type, so once a login is dispatched the caller can handle the
 * result the same way whichever method produced it.
 */
package com.mk.game.sdk.business.account.contract;

import android.content.Context;

import com.mk.game.callback.LoginCallback;
import com.mk.game.event.ActionPayload;
import com.mk.game.event.NamedPayload;
import com.mk.game.event.PasswordLoginParams;
import com.mk.game.event.TaggedEvent;
import com.mk.game.event.TitledPayload;
import com.mk.game.sdk.base.contract.MKContractBase;
import com.mk.game.sdk.network.response.InternalLoginResponse;

public interface MKLoginContract {

    /**
     * Each login method returns nothing. Its outcome reaches the caller only through the given
     * callback: an InternalLoginResponse on success, or a code and message on failure.
     */
    interface Model extends MKContractBase.Model {
        /**
         * 手机登录
         */
        void loginByPhone(Context context, TaggedEvent payload, LoginCallback<InternalLoginResponse> callback);

        /**
         * 用户名密码登录
         */
        void loginByPassword(Context context, PasswordLoginParams payload, LoginCallback<InternalLoginResponse> callback);

        /**
         * token登录
         */
        void loginByToken(Context context, NamedPayload payload, LoginCallback<InternalLoginResponse> callback);

        /**
         * 微信登录
         */
        void loginByWx(Context context, TitledPayload payload, LoginCallback<InternalLoginResponse> callback);

        /**
         * 极光登录
         */
        void loginByJG(Context context, ActionPayload payload, LoginCallback<InternalLoginResponse> callback);
    }
}
