package com.mk.game.event;

import android.os.Bundle;

/**
 * Only the order id is kept; getOrderId returns it as given, null included.
 */
public class MessageEvent {
    private String orderId;
    public MessageEvent(String orderId,Bundle params){
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

}
