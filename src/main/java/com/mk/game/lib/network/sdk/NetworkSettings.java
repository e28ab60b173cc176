/*
 * Global static flags read by RequestQueue; when debug is on, it logs each request line and
 * response code under the tag from getSdkName.
 */
package com.mk.game.lib.network.sdk;

/**
 * 网络库设置：调试开关与日志标签
 */
public class NetworkSettings {

    private static boolean sDebug = false;
    private static String sSdkName = "NetworkSdk";

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setSdkName(String sdkName) {
        sSdkName = sdkName;
    }

    public static String getSdkName() {
        return sSdkName;
    }
}
