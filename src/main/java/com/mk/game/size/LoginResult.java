/*
 * Pairs the server's InternalLoginResponse with the LoginInfo used for the same login, so a caller
 * gets both from one object; either field stays null until it is set.
 */
package com.mk.game.size;

import com.mk.game.sdk.network.response.InternalLoginResponse;

/**
 * 一次登录的结果：服务端响应与本次登录所用的账号信息
 */
public class LoginResult {
    private InternalLoginResponse response;
    private LoginInfo loginInfo;

    public InternalLoginResponse getResponse() {
        return response;
    }

    public void setResponse(InternalLoginResponse response) {
        this.response = response;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }
}
