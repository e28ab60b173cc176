package com.mk.game.event;

import android.os.Bundle;

/**
 * Holds the action, source and Bundle as passed; the Bundle is shared, not copied.
 */
public class TaggedEvent {
    private String action;
    private String source;
    private Bundle extras;
    public TaggedEvent(String action,String source,Bundle params){
        this.extras = params;
        this.action = action;
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    public Bundle getExtras() {
        return extras;
    }
    public String getAction() {
        return action;
    }

    public String getPhoneNumber() { return action; }

    public String getCaptcha() { return source; }

}
