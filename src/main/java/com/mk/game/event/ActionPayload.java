package com.mk.game.event;

import android.os.Bundle;

/**
 * Holds the action and the Bundle exactly as passed, with no copy.
 */
public class ActionPayload {
    private String action;
    private Bundle extras;
    public ActionPayload(String action, Bundle params){
        this.action = action;
        this.extras = params;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getAction() {
        return action;
    }

    public String getToken() { return action; }

}
