// Stand-in for Kuaishou TurboAgent (ad/statistics service): nothing is sent; each call is recorded in CallLog.
package com.kwai.monitor.log;

import android.app.Activity;

import com.mk.game.stubs.CallLog;

public final class TurboAgent {

    private TurboAgent() {
    }

    /**
     * No state is set up here, so events are recorded the same way before, after or without init,
     * whereas the real agent starts its reporting in init.
     */
    public static void init(TurboConfig config) {
        CallLog.record("TurboAgent", "init", config);
    }

    public static void onAppActive() {
        CallLog.record("TurboAgent", "onAppActive");
    }

    public static void onRegister() {
        CallLog.record("TurboAgent", "onRegister");
    }

    public static void onPay(double money) {
        CallLog.record("TurboAgent", "onPay", money);
    }

    public static void onPageResume(Activity activity) {
        CallLog.record("TurboAgent", "onPageResume", activity.getClass().getName());
    }

    public static void onPagePause(Activity activity) {
        CallLog.record("TurboAgent", "onPagePause", activity.getClass().getName());
    }

    public static void onGameCreateRole(String roleName) {
        CallLog.record("TurboAgent", "onGameCreateRole", roleName);
    }

    public static void onGameUpgradeRole(int level) {
        CallLog.record("TurboAgent", "onGameUpgradeRole", level);
    }

    public static void on24hStay() {
        CallLog.record("TurboAgent", "on24hStay");
    }

    public static void on2dayStay() {
        CallLog.record("TurboAgent", "on2dayStay");
    }

    public static void on3dayStay() {
        CallLog.record("TurboAgent", "on3dayStay");
    }

    public static void on4dayStay() {
        CallLog.record("TurboAgent", "on4dayStay");
    }

    public static void on5dayStay() {
        CallLog.record("TurboAgent", "on5dayStay");
    }

    public static void on6dayStay() {
        CallLog.record("TurboAgent", "on6dayStay");
    }

    public static void onWeekStay() {
        CallLog.record("TurboAgent", "onWeekStay");
    }

    public static void on14dayStay() {
        CallLog.record("TurboAgent", "on14dayStay");
    }

    public static void on30dayStay() {
        CallLog.record("TurboAgent", "on30dayStay");
    }
}
