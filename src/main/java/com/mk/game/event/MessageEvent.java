package com.mk.game.event;

import android.os.Bundle;

/**
 * Only the text is kept; getMessage returns it as given, null included.
 */
public class MessageEvent {
    private String message;
    public MessageEvent(String text,Bundle params){
        this.message = text;
    }

    public String getMessage() {
        return message;
    }

    public String getOrderId() { return message; }

}
