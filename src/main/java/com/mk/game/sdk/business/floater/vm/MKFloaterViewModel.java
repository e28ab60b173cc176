/*
 * Holds the state the floating-button pages observe and drives each account action through
 * MKFloaterModel. Every public method sets showLoading, makes one model request, and on either
 * outcome sets hideLoading first, then writes the shared message field and, for most actions, a
 * per-action result. Results follow different conventions: booleans for verify and bind, strings
 * for password change and unbind where empty or null marks failure, and countdown starts for
 * captcha requests, with the target field chosen from the request's extras.
 */
package com.mk.game.sdk.business.floater.vm;

import android.content.Context;
import android.os.Bundle;

import com.mk.game.callback.LoginCallback;
import com.mk.game.event.CallbackEvent;
import com.mk.game.event.CaptchaParams;
import com.mk.game.event.PhoneCaptchaParams;
import com.mk.game.lib.core.mvvm.observer.ObservableData;
import com.mk.game.sdk.business.floater.model.MKFloaterModel;
import com.mk.game.sdk.network.response.CommonResponse;
import com.mk.game.sdk.network.response.DynamicCaptchaResponse;
import com.mk.game.viewmodel.BaseViewModel;

/**
 * 悬浮按钮页面的VM
 */
public class MKFloaterViewModel extends BaseViewModel<MKFloaterModel> {

    public ObservableData<String> modifyPasswordResult = new ObservableData<>();
    public ObservableData<Boolean> bindPhoneResult = new ObservableData<>();
    public ObservableData<Boolean> verifyPhoneResult = new ObservableData<>();
    /**
     * Holds the submitted phone number on success and null on failure, so a null value means the
     * change failed.
     */
    public ObservableData<String> unbindPhoneResult = new ObservableData<>();
    /**
     * Each countdown field is set to 60 when a captcha send succeeds for its action;
     * oldPhoneCountdown also serves as the fallback for unknown actions.
     */
    public ObservableData<Integer> oldPhoneCountdown = new ObservableData<>();
    public ObservableData<Integer> bindPhoneCountdown = new ObservableData<>();
    public ObservableData<Integer> newPhoneCountdown = new ObservableData<>();

    /**
     * Success sets the message, then publishes the confirm password. Failure publishes an empty
     * string after the server message, so observers must read "" as failure.
     */
    public void modifyPassword(Context context, CallbackEvent event) {
        showLoading.setValue(null);
        model.modifyPassword(context, event, new LoginCallback<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse response, Bundle extras) {
                hideLoading.setValue(null);
                message.setValue("修改成功，请重新登录");
                modifyPasswordResult.setValue(event.getConfirmPassword());
            }

            @Override
            public void onFailure(int code, String message, Bundle extras) {
                hideLoading.setValue(null);
                MKFloaterViewModel.this.message.setValue(message);
                modifyPasswordResult.setValue("");
            }
        });
    }

    /**
     * Each reply writes true or false to verifyPhoneResult, so every request produces exactly one
     * result value; the response body is not read.
     */
    public void verifyPhone(Context context, PhoneCaptchaParams params) {
        showLoading.setValue(null);
        model.verifyPhoneNumber(context, params, new LoginCallback<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse response, Bundle extras) {
                hideLoading.setValue(null);
                verifyPhoneResult.setValue(true);
            }

            @Override
            public void onFailure(int code, String message, Bundle extras) {
                hideLoading.setValue(null);
                MKFloaterViewModel.this.message.setValue(message);
                verifyPhoneResult.setValue(false);
            }
        });
    }


    public void requestCaptcha(Context context, CaptchaParams params) {
        showLoading.setValue(null);
        model.requestDynamicCaptcha(context, params, new LoginCallback<DynamicCaptchaResponse>() {
            @Override
            public void onSuccess(DynamicCaptchaResponse data, Bundle extras) {
                hideLoading.setValue(null);
                MKFloaterViewModel.this.message.setValue("验证码已发送，请查收");
                // The captcha action picks which countdown starts; 1 is the default
                int captchaAction = 1;
                // Null extras skip the lookup, and a Bundle without the key also yields 1. For
                // example, action 2 sets bindPhoneCountdown to 60, while 7 falls to the default
                // branch and sets oldPhoneCountdown.
                if (extras != null) {
                    captchaAction = extras.getInt("dynamic_captcha_action", 1);
                }
                switch (captchaAction) {
                    case 1:
                        oldPhoneCountdown.setValue(60);
                        break;
                    case 2:
                        bindPhoneCountdown.setValue(60);
                        break;
                    case 3:
                        newPhoneCountdown.setValue(60);
                        break;
                    default:
                        oldPhoneCountdown.setValue(60);
                        break;
                }
            }

            @Override
            public void onFailure(int code, String message, Bundle extras) {
                // No countdown field is set on failure, so the failure is reported only through
                // the message.
                hideLoading.setValue(null);
                MKFloaterViewModel.this.message.setValue(message);
            }
        });
    }

    /**
     * Works like verifyPhone, except that success also sets a fixed confirmation message before
     * the result.
     */
    public void bindPhone(Context context, PhoneCaptchaParams params) {
        showLoading.setValue(null);
        model.bindPhoneNumber(context, params, new LoginCallback<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse response, Bundle extras) {
                hideLoading.setValue(null);
                message.setValue("绑定成功");
                bindPhoneResult.setValue(true);
            }

            @Override
            public void onFailure(int code, String message, Bundle extras) {
                hideLoading.setValue(null);
                // On failure the result is written before the message, the reverse of the order on
                // the success path.
                bindPhoneResult.setValue(false);
                MKFloaterViewModel.this.message.setValue(message);
            }
        });
    }

    public void unbindPhone(Context context, PhoneCaptchaParams params) {
        showLoading.setValue(null);
        model.unbindPhoneNumber(context, params, new LoginCallback<CommonResponse>() {
            @Override
            public void onSuccess(CommonResponse response, Bundle extras) {
                hideLoading.setValue(null);
                message.setValue("更换手机成功");
                // The number comes from the request params, not the response, so it is the number
                // the user submitted.
                unbindPhoneResult.setValue(params.getPhoneNumber());
            }

            @Override
            public void onFailure(int code, String message, Bundle extras) {
                hideLoading.setValue(null);
                unbindPhoneResult.setValue(null);
                MKFloaterViewModel.this.message.setValue(message);
            }
        });
    }
}
