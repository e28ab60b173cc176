package com.mk.game.event;

import android.os.Bundle;

/**
 * Holds the title and the Bundle as passed, with no copy.
 */
public class TitledPayload {
    private String title;
    private Bundle extras;
    public TitledPayload(String title, Bundle params){
        this.title = title;
        this.extras = params;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() { return title; }

    public Bundle getExtras() {
        return extras;
    }
}
