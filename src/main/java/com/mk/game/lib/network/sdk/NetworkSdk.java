/*
 * Static entry point that keeps an application context and creates RequestQueue instances; init
 * falls back to the given context when getApplicationContext returns null.
 */
package com.mk.game.lib.network.sdk;

import android.content.Context;

import com.mk.game.lib.network.sdk.rest.RequestQueue;

/**
 * 网络库入口
 */
public class NetworkSdk {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * 创建请求队列，threadPoolSize 个工作线程同时执行请求
     */
    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }
}
