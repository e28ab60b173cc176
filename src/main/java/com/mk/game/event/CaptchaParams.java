/*
 * Holds a phone number and the request's Bundle exactly as given. There is no validation and no
 * copy, and the getters return the same references that were passed in.
 */
package com.mk.game.event;

import android.os.Bundle;

/**
 * Phone number for a captcha request; the Bundle (e.g. "dynamic_captcha_action") is kept as passed.
 */
public class CaptchaParams {
    private String phoneNumber;
    private Bundle extras;
    public CaptchaParams(String phoneNumber, Bundle params){
        this.phoneNumber = phoneNumber;
        this.extras = params;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Bundle getExtras() {
        return extras;
    }
}
