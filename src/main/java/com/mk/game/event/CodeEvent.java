package com.mk.game.event;

import android.os.Bundle;

/**
 * Only the int code is kept; it defaults to nothing else.
 */
public class CodeEvent {
    private int code;
    public CodeEvent(int code,Bundle params){
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getEventType() { return code; }
}
