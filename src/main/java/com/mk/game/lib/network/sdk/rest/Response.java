/*
 * Result of RequestQueue.execute. On failure the result is null and the exception is set. Headers
 * are null if no response arrived; otherwise they include the synthetic ResponseCode entry.
 */
package com.mk.game.lib.network.sdk.rest;

import com.mk.game.lib.network.sdk.Headers;

/**
 * 一次请求的结果：解析后的数据或异常，以及响应头
 */
public class Response<T> {

    private final T mResult;
    private final Headers mHeaders;
    private final Exception mException;

    public Response(T result, Headers headers, Exception exception) {
        this.mResult = result;
        this.mHeaders = headers;
        this.mException = exception;
    }

    public T get() {
        return mResult;
    }

    public Headers getHeaders() {
        return mHeaders;
    }

    public Exception getException() {
        return mException;
    }

    /**
     * 本库不缓存，结果总是来自网络
     */
    public boolean isFromCache() {
        return false;
    }
}
