// Stand-in for the GDT action SDK (ad/statistics service): nothing is sent; each call is recorded in CallLog.
package com.qq.gdt.action;

import android.content.Context;

import com.mk.game.stubs.CallLog;

import org.json.JSONObject;

public final class GDTAction {

    private GDTAction() {
    }

    public static void init(Context context, String userActionSetId, String appSecretKey,
                            ChannelType channelType, String channelId) {
        // context and appSecretKey are neither used nor recorded, while the real SDK uses them to
        // set itself up for reporting.
        CallLog.record("GDTAction", "init", userActionSetId, channelType, channelId);
    }

    public static void logAction(String actionType) {
        CallLog.record("GDTAction", "logAction", actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        CallLog.record("GDTAction", "logAction", actionType, actionParam);
    }

    public static void setUserUniqueId(String userId) {
        CallLog.record("GDTAction", "setUserUniqueId", userId);
    }
}
