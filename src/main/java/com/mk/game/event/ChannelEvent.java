package com.mk.game.event;

import android.os.Bundle;

/**
 * The constructor takes action first, then channel, the reverse of CallbackEvent; both are plain
 * Strings.
 */
public class ChannelEvent {
    private String action;
    private String channel;
    private String source;
    private Bundle extras;
    public ChannelEvent(String action, String channel, String source,Bundle params){
        this.action = action;
        this.channel = channel;
        this.source = source;
        this.extras = params;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getSource() {
        return source;
    }

    public String getChannel() {
        return channel;
    }

    public String getAction() {
        return action;
    }

    public String getUserId() { return action; }

    public String getName() { return channel; }

    public String getIdCard() { return source; }
}
