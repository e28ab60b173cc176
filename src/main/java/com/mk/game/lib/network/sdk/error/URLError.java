/*
 * RequestQueue wraps a MalformedURLException from building the URL in this.
 */
package com.mk.game.lib.network.sdk.error;

/**
 * URL 格式错误
 */
public class URLError extends Exception {

    public URLError(String message, Throwable cause) {
        super(message, cause);
    }
}
