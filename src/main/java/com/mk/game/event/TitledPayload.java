package com.mk.game.event;

import android.os.Bundle;

/**
 * Holds the WeChat code and the Bundle as passed, with no copy.
 */
public class TitledPayload {
    private String code;
    private Bundle extras;
    public TitledPayload(String code, Bundle params){
        this.code = code;
        this.extras = params;
    }

    public String getCode() {
        return code;
    }

    public Bundle getExtras() {
        return extras;
    }
}
