/*
 * Lifecycle-aware data that does not keep a value: setValue hands a value only to the observers
 * registered at that moment, and a later observe call never receives an earlier value. Each
 * observe call registers the observer with the page and with this list. Off-main-thread writes are
 * reposted to the main looper. removeObserver is package-private, so removal comes from inside
 * this package.
 */
package com.mk.game.lib.core.mvvm.observer;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 感知生命周期的可观察数据：setValue 在主线程把值交给每个观察者，页面销毁后不再交给它的观察者。
 */
public class ObservableData<T> {

    /**
     * A copy-on-write list lets setValue iterate a snapshot, so an observer can be removed while a
     * dispatch is in progress.
     */
    private final List<Observer<T>> observers = new CopyOnWriteArrayList<>();

    public void observe(Lifecycle owner, Observer.Callback<? super T> callback) {
        // 已销毁的页面不会再分发 DESTROY，所以不再登记
        if (owner.getState() == Lifecycle.State.DESTROY) {
            return;
        }
        Observer<T> observer = new Observer<>(this, callback);
        owner.addObserver(observer);
        observers.add(observer);
    }

    public void setValue(final T value) {
        // 其他线程写入的值转到主线程分发
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Posted values reach observers asynchronously, after the current main-thread message
            // has finished.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setValue(value);
                }
            });
            return;
        }
        for (Observer<T> observer : observers) {
            observer.dispatch(value);
        }
    }

    void removeObserver(Observer<T> observer) {
        observers.remove(observer);
    }
}
