package com.mk.game.event;

import android.os.Bundle;

/**
 * The constructor takes channel first, then action; ChannelEvent takes action first. Swapped
 * arguments still compile.
 */
public class CallbackEvent {
    private String action;
    private String channel;
    private String source;
    private Bundle extras;
    public CallbackEvent(String channel, String action, String source,Bundle params){
        this.channel = channel;
        this.action = action;
        this.source = source;
        this.extras = params;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getAction() {
        return action;
    }

    public String getSource() {
        return source;
    }

    public String getChannel() {
        return channel;
    }

    public String getOldPassword() { return channel; }

    public String getNewPassword() { return action; }

    public String getConfirmPassword() { return source; }

}
