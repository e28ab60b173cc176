/*
 * Holds one process-wide Activity reference. It is null until setActivity is called, the last call
 * wins, and access is not synchronized.
 */
package com.mk.game.lib.core.helper;

import android.app.Activity;

/**
 * 保存游戏当前的 Activity（initialize 时传入的那个）。
 */
public class GameActivityHelper {
    private Activity activity = null;

    private GameActivityHelper() {
    }

    public static GameActivityHelper getInstance() {
        return GameActivityHelperHolder.instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The holder class creates the instance on the first getInstance call.
     */
    private static class GameActivityHelperHolder {
        private static final GameActivityHelper instance = new GameActivityHelper();
    }
}
