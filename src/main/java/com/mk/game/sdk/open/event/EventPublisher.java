/*
 * Keeps one process-wide list of receivers and delivers each published event by reflection to the
 * methods they annotated for it.
 */
package com.mk.game.sdk.open.event;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK事件发布：publish 在调用线程上把事件交给每个已注册接收者中
 * 标注了该事件编号的方法（参数按顺序传入，多余的舍去，不足的补 null）
 */
public class EventPublisher {

    private static final EventPublisher instance = new EventPublisher();

    /**
     * Publish iterates a snapshot, so a handler may detach or register receivers mid-loop; changes
     * apply from the next publish. Registering twice delivers twice.
     */
    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();

    public static EventPublisher instance() {
        return instance;
    }

    public void register(SDKEventReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregister(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void publish(int event, Object... args) {
        for (SDKEventReceiver receiver : receivers) {
            // Stops below SDKEventReceiver, so annotated methods in intermediate superclasses are
            // found too.
            for (Class<?> c = receiver.getClass(); c != SDKEventReceiver.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    MKGameSDKEventSubscribe subscribe = method.getAnnotation(MKGameSDKEventSubscribe.class);
                    if (subscribe != null && subscribe.event() == event) {
                        try {
                            method.setAccessible(true);
                            // Arguments are padded or cut to the parameter count: publish(4, a)
                            // into a two-parameter method passes (a, null), and publish(4, a, b,
                            // c) passes (a, b). Any exception is printed and delivery goes on.
                            method.invoke(receiver, Arrays.copyOf(args, method.getParameterTypes().length));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
