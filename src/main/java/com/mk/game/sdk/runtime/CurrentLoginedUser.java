/*
 * Process-wide store of the logged-in user's values, keyed by number. Every access is synchronized
 * on the one instance, so callers on different threads see whole updates.
 */
package com.mk.game.sdk.runtime;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前已登录的用户，编号与 {@link PrepareLoginedUser} 相同；有 userId(1) 即为已登录
 */
public class CurrentLoginedUser {

    private static final CurrentLoginedUser instance = new CurrentLoginedUser();

    private final Map<Integer, String> values = new HashMap<>();

    public static CurrentLoginedUser getInstance() {
        return instance;
    }

    /**
     * 未保存的编号返回 null
     */
    public synchronized String getValue(int key) {
        return values.get(key);
    }

    public synchronized void setValue(int key, String value) {
        values.put(key, value);
    }

    /**
     * 标志位按 "1"/"0" 保存
     */
    public void setFlag(int key, boolean flag) { setValue(key, flag ? "1" : "0"); }

    /**
     * Drops every value, which also makes isLoggedIn false.
     */
    public synchronized void clear() {
        values.clear();
    }

    public synchronized boolean isLoggedIn() {
        // An empty string under key 1 counts as logged out, the same as a missing one.
        return !TextUtils.isEmpty(values.get(1));
    }
}
