/*
 * Contract for the anti-addiction step: one asynchronous real-name verification that takes a
 * ChannelEvent and reports a RealNameResponse or a failure through the LoginCallback.
 */
package com.mk.game.sdk.business.addiction.contract;

import android.content.Context;

import com.mk.game.callback.LoginCallback;
import com.mk.game.event.ChannelEvent;
import com.mk.game.sdk.network.response.RealNameResponse;

public interface MKAddictionContract {

    /**
     * Model side of the anti-addiction contract; the result of realNameVerify arrives through the
     * callback.
     */
    interface Model {

        void realNameVerify(Context context, ChannelEvent payload,
                            LoginCallback<RealNameResponse> callback);

    }
}
