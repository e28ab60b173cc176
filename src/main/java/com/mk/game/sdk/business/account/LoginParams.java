/*
 * Mutable login request that the dispatcher reads through its public fields. The Builder sets only
 * loginType and loginFrom, so the caller must assign the credential fields afterwards, as
 * PhoneLogin does with phone and captcha.
 */
package com.mk.game.sdk.business.account;

/**
 * 登录参数，由 MKLoginViewModel#login 按 loginType 分发：
 * 1 手机验证码（phone, captcha），2 微信（wxCode），3 账号密码（username, password），
 * 4 token（username, token），5 极光一键登录（token）。
 * loginFrom 记录登录来源，随请求 Bundle 回传。
 */
public class LoginParams {

    public int loginType;
    public int loginFrom;
    public String username;
    public String password;
    public String phone;
    public String captcha;
    public String token;
    public String wxCode;

    /**
     * Returns this, so username and password can be chained straight after build().
     */
    public LoginParams setUsername(String username) {
        this.username = username;
        return this;
    }

    public LoginParams setPassword(String password) {
        this.password = password;
        return this;
    }

    public static class Builder {
        private int loginType;
        private int loginFrom;

        public Builder setLoginType(int loginType) {
            this.loginType = loginType;
            return this;
        }

        public Builder setLoginFrom(int loginFrom) {
            this.loginFrom = loginFrom;
            return this;
        }

        /**
         * Every credential field of the new object stays null until the caller assigns it. A type
         * or source that was never set stays 0, which matches none of the listed login types.
         */
        public LoginParams build() {
            LoginParams params = new LoginParams();
            params.loginType = loginType;
            params.loginFrom = loginFrom;
            return params;
        }
    }
}
