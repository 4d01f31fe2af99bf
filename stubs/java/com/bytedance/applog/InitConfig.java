// Stand-in for the ad-attribution SDK's (AppLog's) InitConfig: holds what XPSimple sets on it.
package com.bytedance.applog;

/**
 * Only stores settings; the stub AppLog reads just appId, channel, logEnable and logger, unlike
 * the real SDK, which also acts on the rest.
 */
public class InitConfig {
    final String appId;
    final String channel;
    int uriConfig;
    boolean imeiEnable, autoTrackEnabled, enablePlay, logEnable, abEnable, autoStart;
    ILogger logger;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) { this.uriConfig = uriConfig; }
    public void setImeiEnable(boolean on) { imeiEnable = on; }
    public void setAutoTrackEnabled(boolean on) { autoTrackEnabled = on; }
    public void setEnablePlay(boolean on) { enablePlay = on; }
    public void setLogEnable(boolean on) { logEnable = on; }
    public void setAbEnable(boolean on) { abEnable = on; }
    public void setAutoStart(boolean on) { autoStart = on; }
    public void setLogger(ILogger logger) { this.logger = logger; }
}
