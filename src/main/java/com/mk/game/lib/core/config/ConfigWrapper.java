/*
 * A process-wide store of string values keyed by int, reached through a lazily created singleton.
 * Every put converts its value with String.valueOf, and a null value is stored as null, so it
 * reads back the same as a key that was never set. Reads and writes lock the instance. attach
 * turns the stored orientation settings into an Activity's requested orientation.
 */
package com.mk.game.lib.core.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.SparseArray;

/**
 * SDK 运行配置：以 int 为键、字符串为值的进程内存储（与 HardwareWrapper 相同的方式）。
 * 各 put 方法都以字符串形式保存，getValue 读回字符串；未设置的键返回 null。
 * <p>
 * 已用的键：1 环境（"1" 为测试环境），2 自动登录操作，8 游戏名，11 屏幕方向（1 竖屏，0 横屏），
 * 12 是否跟随重力感应，18 微信登录 AppID，21 微信支付 AppID，31 客服QQ，32/33 统计上报开关，240 日志开关。
 */
public class ConfigWrapper {
    private SparseArray<String> values = new SparseArray<>();

    private ConfigWrapper() {
    }

    public static ConfigWrapper getInstance() {
        return ConfigWrapperHolder.instance;
    }

    public void put(int key, Object value) {
        synchronized (this) {
            // For example, putInt(11, 1) stores "1" and putBoolean(12, true) stores "true". A
            // later put on the same key replaces the earlier value.
            values.put(key, value == null ? null : String.valueOf(value));
        }
    }

    public void putValue(int key, String value) {
        put(key, value);
    }

    public void putInt(int key, int value) {
        put(key, value);
    }

    public void putBoolean(int key, boolean value) {
        put(key, value);
    }

    public String getValue(int key) {
        synchronized (this) {
            return values.get(key);
        }
    }

    /**
     * 按初始化时保存的方向配置（键 11、12）设置页面方向；未配置方向时不做改动。
     */
    public void attach(Activity activity) {
        String orientation = getValue(11);
        if (orientation == null) {
            return;
        }
        // Boolean.parseBoolean returns true only for "true" in any letter case, so an unset key 12
        // means the sensor is not followed.
        boolean sensor = Boolean.parseBoolean(getValue(12));
        // Any stored value other than "1", including "0", leads to a landscape orientation.
        if ("1".equals(orientation)) {
            activity.setRequestedOrientation(sensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(sensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    private static class ConfigWrapperHolder {
        private static final ConfigWrapper instance = new ConfigWrapper();
    }
}
