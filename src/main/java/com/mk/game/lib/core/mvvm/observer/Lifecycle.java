/*
 * A page that reports its current state, one of three values, and passes state changes on to the
 * observers added to it.
 */
package com.mk.game.lib.core.mvvm.observer;

/**
 * 生命周期的持有者（页面），把自身的状态分发给加入的观察者
 */
public interface Lifecycle {

    enum State {
        RESUME,
        PAUSE,
        DESTROY
    }

    State getState();

    void addObserver(LifecycleObserver observer);

    void dispatchState(State state);
}
