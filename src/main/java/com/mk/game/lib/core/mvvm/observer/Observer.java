/*
 * Wraps a Callback that ObservableData feeds through dispatch, and listens to a lifecycle so that
 * the DESTROY state removes this wrapper from its data, after which the callback gets no more
 * values.
 */
package com.mk.game.lib.core.mvvm.observer;

/**
 * 把一个 Callback 绑定到页面的生命周期：页面 DESTROY 后从 ObservableData 移除，不再收到数据。
 */
public class Observer<T> implements LifecycleObserver {

    private final ObservableData<T> data;

    private final Callback<? super T> callback;

    Observer(ObservableData<T> data, Callback<? super T> callback) {
        this.data = data;
        this.callback = callback;
    }

    void dispatch(T value) {
        callback.onChanged(value);
    }

    @Override
    public void onStateChanged(Lifecycle.State state) {
        if (state == Lifecycle.State.DESTROY) {
            data.removeObserver(this);
        }
    }

    public interface Callback<T> {
        void onChanged(T t);
    }
}
