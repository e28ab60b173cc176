package com.mk.game.event;

import android.os.Bundle;

/**
 * Holds the token and the Bundle exactly as passed, with no copy.
 */
public class ActionPayload {
    private String token;
    private Bundle extras;
    public ActionPayload(String token, Bundle params){
        this.token = token;
        this.extras = params;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getToken() {
        return token;
    }

}
