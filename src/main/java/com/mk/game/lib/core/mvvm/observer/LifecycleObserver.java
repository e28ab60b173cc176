/*
 * The callback through which a Lifecycle passes on each state it dispatches.
 */
package com.mk.game.lib.core.mvvm.observer;

/**
 * 接收 Lifecycle 状态变化
 */
public interface LifecycleObserver {

    void onStateChanged(Lifecycle.State state);
}
