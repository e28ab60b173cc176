/*
 * RequestQueue wraps an UnknownHostException from name lookup in this.
 */
package com.mk.game.lib.network.sdk.error;

/**
 * 找不到服务器
 */
public class UnKnownHostError extends Exception {

    public UnKnownHostError(String message, Throwable cause) {
        super(message, cause);
    }
}
