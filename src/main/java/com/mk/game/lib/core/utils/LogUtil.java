/*
 * Gates logging under one tag by a global level: each method logs only once level reaches its
 * threshold, which is verbose 1, debug 2, info 3, warn 4, error 5.
 */
package com.mk.game.lib.core.utils;

import android.util.Log;

public class LogUtil {

    /**
     * 0 silences everything; 4 enables all but error, which needs 5 or more.
     */
    public static int level = 0;

    public static void verbose(String text) {
        if (level >= 1) {
            Log.v("MKGameSDK", text);
        }
    }

    public static void debug(String text) {
        if (level >= 2) {
            Log.d("MKGameSDK", text);
        }
    }

    public static void error(String text) {
        if (level >= 5) {
            Log.e("MKGameSDK", text);
        }
    }

    public static void info(String text) {
        if (level >= 3) {
            Log.i("MKGameSDK", text);
        }
    }

    public static void warn(String text) {
        if (level >= 4) {
            Log.w("MKGameSDK", text);
        }
    }

}
