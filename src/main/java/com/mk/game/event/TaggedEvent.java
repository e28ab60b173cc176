package com.mk.game.event;

import android.os.Bundle;

/**
 * Holds the phone number, captcha and Bundle as passed; the Bundle is shared, not copied.
 */
public class TaggedEvent {
    private String phoneNumber;
    private String captcha;
    private Bundle extras;
    public TaggedEvent(String phoneNumber,String captcha,Bundle params){
        this.extras = params;
        this.phoneNumber = phoneNumber;
        this.captcha = captcha;
    }

    public String getCaptcha() {
        return captcha;
    }

    public Bundle getExtras() {
        return extras;
    }
    public String getPhoneNumber() {
        return phoneNumber;
    }

}
