// Stand-in for Bytedance HumeSDK's channel reader. Plain form: the APK entry META-INF/hume_channel
// holds the channel text. No APK or no entry gives null.
package com.bytedance.hume.readapk;

import android.content.Context;

import com.mk.game.stubs.ApkChannelFile;

public final class HumeSDK {
    private static final String ENTRY = "META-INF/hume_channel";

    private HumeSDK() {
    }

    public static String getChannel(Context context) {
        return ApkChannelFile.readEntry(context, ENTRY);
    }
}
