/*
 * RequestQueue wraps a SocketTimeoutException from connecting or reading in this.
 */
package com.mk.game.lib.network.sdk.error;

/**
 * 连接或读取超时
 */
public class TimeoutError extends Exception {

    public TimeoutError(String message, Throwable cause) {
        super(message, cause);
    }
}
