// Stand-in for Walle's ChannelInfo (channel data written into the APK): holds the extra key/values.
package com.meituan.android.walle;

import java.util.Map;

public class ChannelInfo {
    private final Map<String, String> extraInfo;

    public ChannelInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }
}
