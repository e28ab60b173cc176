// Stand-in for VasDolly's channel reader. Plain form (like its V1 scheme): the channel is the APK's
// zip comment. No APK or no comment gives null.
package com.tencent.vasdolly.helper;

import android.content.Context;

import com.mk.game.stubs.ApkChannelFile;

public final class ChannelReaderUtil {

    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        // Only the zip comment is read, whereas VasDolly's own reader first looks for a channel in
        // the APK Signing Block (its V2 scheme) and falls back to the comment.
        return ApkChannelFile.readComment(context);
    }
}
