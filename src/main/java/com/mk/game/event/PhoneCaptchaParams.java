/*
 * Carries three values that the constructor sets once and the getters only read back. The Bundle
 * is stored as passed, not copied, so later changes to it show through getExtras.
 */
package com.mk.game.event;

import android.os.Bundle;

/**
 * Phone number and the captcha sent to it.
 */
public class PhoneCaptchaParams {
    private String phoneNumber;
    private String captcha;
    private Bundle extras;
    public PhoneCaptchaParams(String phoneNumber, String captcha, Bundle params){
        this.phoneNumber = phoneNumber;
        this.captcha = captcha;
        this.extras = params;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCaptcha() {
        return captcha;
    }

    public Bundle getExtras() {
        return extras;
    }
}
