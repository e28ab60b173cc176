// Stand-in for Bytedance AppLog (ad/statistics service): nothing is sent; each call is recorded in
// CallLog and, once init has been given a config with logging on, handed to its ILogger.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import com.mk.game.stubs.CallLog;

public final class AppLog {
    private static InitConfig config;

    private AppLog() {
    }

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        config = initConfig;
        report("init", initConfig);
    }

    public static void setUserUniqueID(String id) {
        report("setUserUniqueID", id);
    }

    public static void onPause(Context context) {
        report("onPause", context.getClass().getName());
    }

    public static void onResume(Context context) {
        report("onResume", context.getClass().getName());
    }

    /** Records one call; also used by GameReportHelper for its events. */
    public static void report(String method, Object... args) {
        CallLog.record("AppLog", method, args);
        ILogger logger = config == null ? null : config.logger();
        if (logger != null) {
            StringBuilder sb = new StringBuilder(method);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            logger.log(sb.toString(), null);
        }
    }
}
