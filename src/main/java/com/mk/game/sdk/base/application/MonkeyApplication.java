/*
 * Gives ModuleManager the base context as soon as it is attached, initializes ModuleManager in
 * onCreate, and shuts down the ThreadPoolUtil pool in onTerminate.
 */
package com.mk.game.sdk.base.application;

import android.app.Application;
import android.content.Context;

import com.mk.game.lib.core.utils.ThreadPoolUtil;
import com.mk.game.sdk.manager.ModuleManager;

/**
 * 应用程序类，为 SDK 启动 Android 组件提供支持
 */
public class MonkeyApplication extends Application {

    /**
     * 初始化应用基本配置
     *
     * @param context the application`s context
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // attachBaseContext runs before onCreate, so ModuleManager holds a context before init is
        // called.
        ModuleManager.getInstance().attachContext(context);
    }

    /**
     * 应用创建的入口
     *
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ModuleManager.getInstance().init(this);
    }

    /**
     * 应用终止时的操作
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        ModuleManager.getInstance();
        ThreadPoolUtil.shutdown();
    }
}
