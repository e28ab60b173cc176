// Stand-in for the Baidu action SDK (ad/statistics service): nothing is sent; each call is recorded in CallLog.
package com.baidu.mobads.action;

import android.content.Context;

import com.mk.game.stubs.CallLog;

import org.json.JSONObject;

import java.util.Arrays;

public final class BaiduAction {

    private BaiduAction() {
    }

    public static void setPrintLog(boolean printLog) {
        CallLog.record("BaiduAction", "setPrintLog", printLog);
    }

    /**
     * Context and appSecretKey are ignored and only the set id is recorded. Unlike the real SDK,
     * no reporting session is started.
     */
    public static void init(Context context, long userActionSetId, String appSecretKey) {
        CallLog.record("BaiduAction", "init", userActionSetId);
    }

    public static void setActivateInterval(Context context, int days) {
        CallLog.record("BaiduAction", "setActivateInterval", days);
    }

    public static void enableClip(boolean enable) {
        CallLog.record("BaiduAction", "enableClip", enable);
    }

    public static void setPrivacyStatus(int status) {
        CallLog.record("BaiduAction", "setPrivacyStatus", status);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CallLog.record("BaiduAction", "onRequestPermissionsResult", requestCode,
                Arrays.toString(permissions), Arrays.toString(grantResults));
    }

    public static void logAction(String actionType) {
        CallLog.record("BaiduAction", "logAction", actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        CallLog.record("BaiduAction", "logAction", actionType, actionParam);
    }
}
