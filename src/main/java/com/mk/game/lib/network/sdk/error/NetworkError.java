/*
 * RequestQueue wraps any other IOException from a request in this.
 */
package com.mk.game.lib.network.sdk.error;

/**
 * 网络不可用
 */
public class NetworkError extends Exception {

    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}
