/*
 * Holds the outcome of one request: a success flag, the response headers, the typed payload, a
 * code, a message and a cache flag. JsonResponseRequest.parseResponse builds it from the server
 * reply, and DefaultResponseListener builds failed ones for transport errors.
 * DefaultResponseListener also sets fromCache before handing the result to the callback.
 */
package com.mk.game.sdk.network.http;

import com.mk.game.lib.network.sdk.Headers;

/**
 * This class is used to return the results.
 */
public class HttpResult<T> {

    private boolean succeed;
    private Headers headers;
    private T data;

    /**
     * Holds the JSON code field for 2xx replies, the HTTP status for other replies, or -1 for
     * transport failures.
     */
    private int code;
    private String message;
    /**
     * Set only through setFromCache after construction. It has no getter and appears only in
     * toString.
     */
    private boolean fromCache;

    public HttpResult(boolean succeed, Headers headers, T data, int code, String message) {
        this.succeed = succeed;
        this.headers = headers;
        this.data = data;
        this.code = code;
        this.message = message;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * is succeed.
     */
    public boolean isSucceed() {
        return succeed;
    }

    public int getCode(){
        return code;
    }

    @Override
    public String toString() {
        return "Result{" +
                "isSucceed=" + succeed +
                ", isFromCache=" + fromCache +
                ", mHeaders=" + headers +
                ", mData=" + data +
                ", mCode=" + code +
                ", mMessage='" + message + '\'' +
                '}';
    }
}
