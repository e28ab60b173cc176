/*
 * Immutable downloader timeouts, created only through Builder. Builder has no setters, so every
 * config carries the defaults of 15000 ms to connect and 30000 ms to read.
 */
package com.mk.game.lib.downloader;

/**
 * 下载器配置
 */
public class MKDownloaderConfig {

    private final int connectTimeout;
    private final int readTimeout;

    private MKDownloaderConfig(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public static class Builder {
        private int connectTimeout = 15 * 1000;
        private int readTimeout = 30 * 1000;

        public MKDownloaderConfig build() {
            return new MKDownloaderConfig(this);
        }
    }
}
