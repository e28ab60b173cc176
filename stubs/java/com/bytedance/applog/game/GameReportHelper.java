// Stand-in for Bytedance AppLog's game event helper (ad/statistics service): the events go to the
// AppLog stand-in, which records them.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

public final class GameReportHelper {

    private GameReportHelper() {
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.report("register", method, isSuccess);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        AppLog.report("log_in", method, isSuccess);
    }

    public static void onEventPurchase(String productType, String productName, String productId,
                                       int productCount, String paymentChannel, String currency,
                                       boolean isSuccess, int revenue) {
        AppLog.report("purchase", productType, productName, productId, productCount, paymentChannel,
                currency, isSuccess, revenue);
    }
}
