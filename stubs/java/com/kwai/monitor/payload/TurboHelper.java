// Stand-in for Kuaishou Turbo's channel reader. Plain form: the APK entry META-INF/turbo_channel
// holds the channel text. No APK or no entry gives null.
package com.kwai.monitor.payload;

import android.content.Context;

import com.mk.game.stubs.ApkChannelFile;

public final class TurboHelper {
    private static final String ENTRY = "META-INF/turbo_channel";

    private TurboHelper() {
    }

    public static String getChannel(Context context) {
        return ApkChannelFile.readEntry(context, ENTRY);
    }
}
