// Stand-in helper for the ad/statistics SDKs (AppLog, GDT, Kuaishou Turbo, Baidu action):
// instead of sending reports, each call is logged and kept here so runs and tests can see what was reported.
package com.mk.game.stubs;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class CallLog {
    private static final List<String> CALLS = new ArrayList<>();

    private CallLog() {
    }

    /** Records one call, e.g. {@code record("GDTAction", "logAction", "START_APP")}. */
    public static synchronized void record(String sdk, String method, Object... args) {
        StringBuilder sb = new StringBuilder(sdk).append('.').append(method);
        for (Object arg : args) {
            sb.append(' ').append(arg);
        }
        String call = sb.toString();
        CALLS.add(call);
        Log.i("StubSdk", call);
    }

    /** A copy of the calls recorded so far, oldest first. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(CALLS);
    }

    public static synchronized void clear() {
        CALLS.clear();
    }
}
