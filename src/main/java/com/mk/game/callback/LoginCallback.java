/*
 * Reports the outcome of a request, and hands back the Bundle the request carried in both the
 * success and the failure case.
 */
package com.mk.game.callback;

import android.os.Bundle;

/**
 * 请求结果回调：extras 为请求时携带的 Bundle
 */
public interface LoginCallback<T> {

    void onSuccess(T response, Bundle extras);

    void onFailure(int code, String msg, Bundle extras);
}
