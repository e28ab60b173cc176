/*
 * Process-wide, synchronized store of the values of a login still in progress, kept apart from
 * CurrentLoginedUser.
 */
package com.mk.game.sdk.runtime;

import java.util.HashMap;
import java.util.Map;

/**
 * 正在登录（尚未完成登录后处理）的用户，按编号保存登录参数：
 * 1 userId，2 账号，3 token，10 是否需要实名，17 是否需绑定手机，18 sourceId，19 手机号，
 * 20 是否新用户("1")，22 实名结果，23 实名提示，24 登录天数，25 折扣
 */
public class PrepareLoginedUser {

    private static final PrepareLoginedUser instance = new PrepareLoginedUser();

    private final Map<Integer, String> values = new HashMap<>();

    public static PrepareLoginedUser getInstance() {
        return instance;
    }

    /**
     * 未保存的编号返回 null
     */
    public synchronized String getValue(int key) {
        return values.get(key);
    }

    /**
     * A repeated key overwrites; a null value is stored and reads back as null, just like a
     * missing key.
     */
    public synchronized void put(int key, String value) {
        values.put(key, value);
    }

    public synchronized void clear() {
        values.clear();
    }
}
