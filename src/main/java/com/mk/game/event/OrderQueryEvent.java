/*
 * Carries an order id and extras by passing both unchanged to MessageEvent's constructor; it adds
 * no state of its own.
 */
package com.mk.game.event;

import android.os.Bundle;

/**
 * Order query request: the order id is the MessageEvent text.
 */
public class OrderQueryEvent extends MessageEvent {
    public OrderQueryEvent(String orderId, Bundle params){
        super(orderId, params);
    }
}
