// Stand-in for the GDT action SDK's game event helper (ad/statistics service): each call is recorded in CallLog.
package com.qq.gdt.action;

import com.mk.game.stubs.CallLog;

public final class ActionUtils {

    private ActionUtils() {
    }

    public static void onRegister(String method, boolean isSuccess) {
        CallLog.record("ActionUtils", "onRegister", method, isSuccess);
    }

    public static void onLogin(String method, boolean isSuccess) {
        CallLog.record("ActionUtils", "onLogin", method, isSuccess);
    }

    public static void onCreateRole(String roleName) {
        CallLog.record("ActionUtils", "onCreateRole", roleName);
    }

    public static void onUpdateLevel(int level) {
        CallLog.record("ActionUtils", "onUpdateLevel", level);
    }
}
