/*
 * Result handed to the game after login, holding a user id and two URLs filled through setters.
 */
package com.mk.game.sdk.open.response;

/**
 * 登录成功（事件 4）交给游戏的结果
 */
public class LoginResponse {
    /**
     * Stays null for any field the SDK does not set.
     */
    private String userId;
    private String h5Url;
    private String nativeUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getNativeUrl() {
        return nativeUrl;
    }

    public void setNativeUrl(String nativeUrl) {
        this.nativeUrl = nativeUrl;
    }
}
