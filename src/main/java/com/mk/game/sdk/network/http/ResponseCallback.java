package com.mk.game.sdk.network.http;

/**
 * This class handle the result callback.
 */
public interface ResponseCallback<T> {

    /**
     * Result for {@link HttpResult}.
     */
    void onResponse(HttpResult<T> result);
}
