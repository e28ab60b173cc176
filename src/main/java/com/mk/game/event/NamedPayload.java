package com.mk.game.event;

import android.os.Bundle;

/**
 * Only the name and the Bundle are kept; getExtras returns the same Bundle passed in.
 */
public class NamedPayload {
    private String name;
    private Bundle extras;
    public NamedPayload(String name, String source, Bundle params){
        this.name = name;
        this.extras = params;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getName() {
        return name;
    }

}
