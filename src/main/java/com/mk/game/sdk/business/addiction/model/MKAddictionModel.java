/*
 * Runs the real-name verification request and turns its HTTP result into one LoginCallback call: a
 * successful result passes its data, and a failed one passes its code and message. On both paths
 * the event's extras are handed back, so the caller can tie the reply to the request it made.
 */
package com.mk.game.sdk.business.addiction.model;

import android.content.Context;

import com.mk.game.callback.LoginCallback;
import com.mk.game.event.ChannelEvent;
import com.mk.game.model.BaseModel;
import com.mk.game.sdk.business.addiction.contract.MKAddictionContract;
import com.mk.game.sdk.network.NetworkAPI;
import com.mk.game.sdk.network.http.HttpResult;
import com.mk.game.sdk.network.http.ResponseCallback;
import com.mk.game.sdk.network.response.RealNameResponse;

/**
 * 实名认证的Model
 */
public class MKAddictionModel extends BaseModel implements MKAddictionContract.Model {

    @Override
    public void realNameVerify(Context context, ChannelEvent event, LoginCallback<RealNameResponse> callback) {
        NetworkAPI.verifyRealName(context, event, new ResponseCallback<RealNameResponse>() {
            @Override
            public void onResponse(HttpResult<RealNameResponse> result) {
                if (result.isSucceed()) {
                    callback.onSuccess(result.getData(), event.getExtras());
                } else {
                    // The failure path passes the server's code and message through unchanged and
                    // does not retry.
                    callback.onFailure(result.getCode(), result.getMessage(), event.getExtras());
                }
            }
        });
    }
}
