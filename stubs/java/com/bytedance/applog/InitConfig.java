// Stand-in for Bytedance AppLog's InitConfig: the settings AppLog.init is given.
package com.bytedance.applog;

public class InitConfig {
    private final String appId;
    private final String channel;
    private int uriConfig;
    private ILogger logger;
    /**
     * In this stub, uriConfig, imeiEnable, autoTrackEnabled, enablePlay, autoStart and abEnable
     * are only printed by toString, whereas the real AppLog acts on these settings.
     */
    private boolean imeiEnable;
    private boolean logEnable;
    private boolean autoTrackEnabled;
    private boolean enablePlay;
    private boolean autoStart;
    private boolean abEnable;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setImeiEnable(boolean imeiEnable) {
        this.imeiEnable = imeiEnable;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
        this.autoTrackEnabled = autoTrackEnabled;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    ILogger logger() {
        return logEnable ? logger : null;
    }

    @Override
    public String toString() {
        return "{appId=" + appId + ", channel=" + channel + ", uriConfig=" + uriConfig
                + ", imeiEnable=" + imeiEnable + ", logEnable=" + logEnable
                + ", autoTrackEnabled=" + autoTrackEnabled + ", enablePlay=" + enablePlay
                + ", autoStart=" + autoStart + ", abEnable=" + abEnable + "}";
    }
}
