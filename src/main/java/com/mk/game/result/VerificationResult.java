/*
 * Immutable value holder built in one constructor call: an int platform plus a nested Info
 * carrying two strings, token and code. Nothing here checks which string is filled or whether
 * either is null, so readers must check before use.
 */
package com.mk.game.result;

/**
 * 认证插件的登录结果：平台（17 微信，33 一键登录）及其凭证（一键登录的 token，微信的 code）
 */
public class VerificationResult {
    private final int platform;
    private final Info info;

    public VerificationResult(int platform, Info info) {
        this.platform = platform;
        this.info = info;
    }

    public int getPlatform() {
        return platform;
    }

    public Info getInfo() {
        return info;
    }

    public static class Info {
        private final String token;
        private final String code;

        public Info(String token, String code) {
            this.token = token;
            this.code = code;
        }

        public String getToken() {
            return token;
        }

        public String getCode() {
            return code;
        }
    }
}
