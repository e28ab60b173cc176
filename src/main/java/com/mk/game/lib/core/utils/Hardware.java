/*
 * Static helpers over the host app's manifest meta-data, plus an OAID lookup. Every reader goes
 * through getMetaValue, which fetches the application's meta-data bundle and returns null when the
 * bundle, the key or the package is missing. The public methods then convert that raw value.
 * getOaid only adapts OaidHelper's callback to OnOaidListener.
 */
package com.mk.game.lib.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mk.game.lib.core.helper.OaidHelper;

/**
 * 读取宿主 AndroidManifest 中 application 的 meta-data，以及获取 OAID。
 * meta-data 中的数字与布尔值由系统保存为 Integer/Boolean 等类型，这里统一按需转换。
 */
public class Hardware {

    private static Object getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.get returns the stored object as it is, which may be an Integer, Boolean,
            // Float or String depending on how the manifest value was written.
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("meta-data " + key + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * 以字符串读取 meta-data，不存在时返回 null（例如 android:value="1001" 返回 "1001"）。
     */
    public static String getMetaData(Context context, String key) {
        Object value = getMetaValue(context, key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * meta-data 为 true（布尔或字符串 "true"）时返回 true，其余情况 false。
     */
    public static boolean getBoolean(Context context, String key) {
        // Boolean.parseBoolean ignores case and treats null as false, so a missing key, an Integer
        // 1 or the string "yes" all give false.
        return Boolean.parseBoolean(getMetaData(context, key));
    }

    /**
     * 以 long 读取 meta-data，不存在或不是数字时返回 defaultValue。
     */
    public static long getLong(Context context, String key, long defaultValue) {
        Object value = getMetaValue(context, key);
        // Numeric meta-data converts through longValue, so a float 2.9 gives 2; a string such as "
        // 42 " is trimmed and parsed to 42.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                return Long.parseLong(String.valueOf(value).trim());
            } catch (NumberFormatException e) {
                LogUtil.error("meta-data " + key + " is not a number");
            }
        }
        return defaultValue;
    }

    /**
     * 获取 OAID，结果（或 OaidHelper 的失败码）交给 listener。
     */
    public static void getOaid(Context context, final OnOaidListener listener) {
        OaidHelper.getInstance().getDeviceIds(context, new OaidHelper.AppIdsUpdater() {
            @Override
            public void onIdsValid(String oaid) {
                listener.onResult(oaid);
            }
        });
    }

    public interface OnOaidListener {
        void onResult(String oaid);
    }
}
