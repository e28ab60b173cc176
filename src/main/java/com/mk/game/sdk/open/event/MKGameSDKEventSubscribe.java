/*
 * Runtime retention lets EventPublisher read the event number by reflection at publish time.
 */
package com.mk.game.sdk.open.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注接收者中处理某个事件的方法：event 为事件编号，方法参数为事件携带的参数
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MKGameSDKEventSubscribe {
    int event();
}
