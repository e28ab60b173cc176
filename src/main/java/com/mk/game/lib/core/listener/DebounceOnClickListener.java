/*
 * A click listener that forwards a click to onDebounceClick only if at least 500 ms have passed
 * since the last accepted click on the same listener instance. It uses elapsedRealtime, which is
 * not affected by changes to the wall clock.
 */
package com.mk.game.lib.core.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：同一监听器在间隔内的再次点击被忽略。
 */
public abstract class DebounceOnClickListener implements View.OnClickListener {
    private static final long DEBOUNCE_MILLIS = 500L;

    // 首次点击总是生效
    private long lastClickTime = -DEBOUNCE_MILLIS;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < DEBOUNCE_MILLIS) {
            return;
        }
        lastClickTime = now;
        onDebounceClick(view);
    }

    protected abstract void onDebounceClick(View view);
}
