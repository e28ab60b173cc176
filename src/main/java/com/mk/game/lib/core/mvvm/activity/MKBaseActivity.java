/*
 * Fixes the order of page setup: setContentView with getLayoutId, then onCreateActivity, then
 * bindListeners. Views from the layout can therefore be found in onCreateActivity, and listeners
 * are bound after whatever onCreateActivity sets up.
 */
package com.mk.game.lib.core.mvvm.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 页面基类：先设置子类的布局，再交给 onCreateActivity，最后绑定监听
 */
public abstract class MKBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        onCreateActivity(savedInstanceState);
        bindListeners();
    }

    // 布局 id
    protected abstract int getLayoutId();

    protected abstract void onCreateActivity(Bundle savedInstanceState);

    // 绑定控件监听，需要的子类覆写
    protected void bindListeners() {
    }
}
