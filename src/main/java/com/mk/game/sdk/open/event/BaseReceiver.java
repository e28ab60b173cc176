/*
 * Registers each instance with EventPublisher on construction, receiving events until detach.
 */
package com.mk.game.sdk.open.event;

/**
 * SDK内部的事件接收者：创建即注册，detach 后不再接收
 */
public abstract class BaseReceiver extends SDKEventReceiver {

    public BaseReceiver() {
        EventPublisher.instance().register(this);
    }
}
