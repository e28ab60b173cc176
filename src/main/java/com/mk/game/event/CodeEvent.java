package com.mk.game.event;

import android.os.Bundle;

/**
 * Only the int event type is kept; it defaults to nothing else.
 */
public class CodeEvent {
    private int eventType;
    public CodeEvent(int eventType,Bundle params){
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
