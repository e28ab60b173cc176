/*
 * Describes one HTTP request for RequestQueue: URL and method fixed at construction, ordered form
 * parameters, a Headers multimap, an optional cancel sign and a cancel flag. On a worker thread,
 * RequestQueue calls onPreExecute, encodeParams and parseResponse in that order, and any exception
 * they throw becomes a failed response.
 */
package com.mk.game.lib.network.sdk.rest;

import com.mk.game.lib.network.sdk.Headers;
import com.mk.game.lib.network.sdk.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个请求：URL、方法、参数、请求头与取消标记；子类把响应解析成结果
 */
public abstract class RestRequest<T> {

    private final String mUrl;
    private final RequestMethod mRequestMethod;
    /**
     * Parameters stay in insertion order; adding an existing key replaces its value but keeps its
     * original position.
     */
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
    private final Headers mHeaders = new Headers();
    private Object mCancelSign;
    /**
     * Volatile because cancel is called from the caller's thread while workers and the main
     * Handler read the flag.
     */
    private volatile boolean isCanceled;

    public RestRequest(String url, RequestMethod requestMethod) {
        this.mUrl = url;
        this.mRequestMethod = requestMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public RequestMethod getRequestMethod() {
        return mRequestMethod;
    }

    public void addParam(String key, String value) {
        mParams.put(key, value);
    }

    public void setHeader(String key, String value) {
        mHeaders.set(key, value);
    }

    public void addHeader(String key, String value) {
        mHeaders.add(key, value);
    }

    public Headers getHeaders() {
        return mHeaders;
    }

    public void setAccept(String accept) {
        mHeaders.set("Accept", accept);
    }

    public void setCancelSign(Object sign) {
        this.mCancelSign = sign;
    }

    public Object getCancelSign() {
        return mCancelSign;
    }

    public void cancel() {
        isCanceled = true;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    /**
     * 参数按 application/x-www-form-urlencoded 编码（UTF-8），null 值按空串发送
     */
    public String encodeParams() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                // For example, params a="x y" and b=null encode as "a=x+y&b="; URLEncoder turns
                // spaces into "+".
                String value = entry.getValue() == null ? "" : entry.getValue();
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return builder.toString();
    }

    /**
     * 在工作线程中、发出请求之前调用
     */
    public void onPreExecute() {
    }

    /**
     * 在工作线程中解析响应；headers 中的 ResponseCode 为 HTTP 状态码
     */
    public abstract T parseResponse(Headers headers, byte[] body) throws Exception;
}
