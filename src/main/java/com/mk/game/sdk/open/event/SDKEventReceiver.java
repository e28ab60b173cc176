/*
 * Base type EventPublisher delivers to; its class hierarchy bounds the search for annotated
 * methods.
 */
package com.mk.game.sdk.open.event;

/**
 * 游戏的事件接收者：用 {@link MKGameSDKEventSubscribe} 标注处理方法，
 * 经 ModuleManager.addEventReceiver 注册后接收事件
 */
public abstract class SDKEventReceiver {

    /**
     * 不再接收事件
     */
    public void detach() {
        EventPublisher.instance().unregister(this);
    }
}
