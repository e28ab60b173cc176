package com.mk.game.sdk.network.http;

import android.content.Context;

import com.mk.game.lib.network.sdk.NetworkSdk;
import com.mk.game.lib.network.sdk.rest.RequestQueue;

/**
 * Http manager.
 */
public class HttpManager {

    private static volatile HttpManager instance;

    /**
     * Double-checked locking. The volatile field makes other threads see a fully built instance.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * One queue is shared by every request sent through this manager.
     */
    private RequestQueue requestQueue = NetworkSdk.newRequestQueue(3);

    /**
     * Start request.
     *
     * @param context  context.
     * @param request  request.
     * @param callback do you want to listen to the result callback.
     */
    public <T> void send(int requestId, Context context, JsonResponseRequest<T> request, ResponseCallback<T> callback) {
        // Each request gets its own listener, and that listener cancels by requestId in onFinish.
        requestQueue.add(requestId, request, new DefaultResponseListener(context, callback));
    }

    /**
     * 取消请求
     *
     * @param sign 请求标记
     */
    public void cancel(Object sign) {
        // A sign is either a request id from onFinish or a URL hash set in onPreExecute.
        requestQueue.cancelBySign(sign);
    }

    /**
     * 取消所有请求
     */
    public void cancelAll() {
        requestQueue.cancelAll();
    }
}
