// Stand-in for the carrier one-tap sign-in service behind the "jg" verification plugin.
// A device can use it only with a SIM on mobile data, which a test host lacks, so it is unavailable
// until a run or test calls setAvailable(true). Each token is fresh; the game-server stand-in maps
// any non-empty one-tap token to a phone.
package com.mk.game.stubs.onetap;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class OneTapService {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_UNAVAILABLE = 1;

    private static final AtomicInteger counter = new AtomicInteger();
    private static volatile boolean available = false;
    private static Context appContext;

    private OneTapService() {
    }

    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** True once init has run and the service is available. */
    public static boolean isAvailable() {
        return appContext != null && available;
    }

    /** Answers at once: a fresh token and the SIM's operator name, or CODE_UNAVAILABLE with nulls. */
    public static void getToken(Callback callback) {
        if (!isAvailable()) {
            callback.onResult(CODE_UNAVAILABLE, null, null);
            return;
        }
        // Real one-tap tokens are issued by the carrier's authentication servers; here one is
        // built locally from a counter and a random UUID, with no network call.
        String token = "onetap-" + counter.incrementAndGet() + "-" + UUID.randomUUID();
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperatorName();
        callback.onResult(CODE_SUCCESS, token, operator);
    }

    public interface Callback {
        void onResult(int code, String token, String operator);
    }
}
