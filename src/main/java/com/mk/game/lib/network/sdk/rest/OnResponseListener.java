/*
 * RequestQueue calls onStart, then onSucceed or onFailed, then onFinish; cancellation can cut that
 * sequence short.
 */
package com.mk.game.lib.network.sdk.rest;

/**
 * 请求结果回调，全部在主线程调用
 */
public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
