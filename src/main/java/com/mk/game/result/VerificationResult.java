package com.mk.game.result;

/**
 * 认证插件的登录结果：平台（17 微信，33 一键登录）及其凭证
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
        private final String openId;
        private final String token;

        public Info(String openId, String token) {
            this.openId = openId;
            this.token = token;
        }

        public String getOpenId() {
            return openId;
        }

        public String getToken() {
            return token;
        }
    }
}
