/*
 * Connects the real-name verification page to MKAddictionModel: verifyRealName starts the request,
 * and the callback outcome reaches observers through ObservableData fields, with the verified
 * response on success and the server message on failure.
 */
package com.mk.game.sdk.business.addiction.vm;

import android.content.Context;
import android.os.Bundle;

import com.mk.game.callback.LoginCallback;
import com.mk.game.event.ChannelEvent;
import com.mk.game.lib.core.mvvm.observer.ObservableData;
import com.mk.game.sdk.business.addiction.model.MKAddictionModel;
import com.mk.game.sdk.network.response.RealNameResponse;
import com.mk.game.viewmodel.BaseViewModel;

public class MKAddictionViewModel extends BaseViewModel<MKAddictionModel> {
    /**
     * Set only on success, so observers never get a failure value here; failures show up only
     * through message.
     */
    public ObservableData<RealNameResponse> realNameResult = new ObservableData<>();

    public void verifyRealName(Context context, ChannelEvent event) {
        // showLoading is set before the request, and each callback path then sets hideLoading, so
        // both outcomes close the loading.
        showLoading.setValue(null);
        model.realNameVerify(context, event, new LoginCallback<RealNameResponse>() {
            @Override
            public void onSuccess(RealNameResponse response, Bundle extras) {
                hideLoading.setValue(null);
                realNameResult.setValue(response);
            }

            @Override
            public void onFailure(int code, String message, Bundle extras) {
                hideLoading.setValue(null);
                // Qualified with the class name because the parameter named message shadows the
                // inherited message field.
                MKAddictionViewModel.this.message.setValue(message);
            }
        });
    }
}
