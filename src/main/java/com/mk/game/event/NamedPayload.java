package com.mk.game.event;

import android.os.Bundle;

/**
 * Only the username and the Bundle are kept; getExtras returns the same Bundle passed in.
 */
public class NamedPayload {
    private String username;
    private Bundle extras;
    public NamedPayload(String username, String token, Bundle params){
        this.username = username;
        this.extras = params;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getUsername() {
        return username;
    }

}
