/*
 * Gives the union layer manifest meta-data by forwarding the context and key unchanged to
 * Hardware.getMetaData.
 */
package com.mk.game.union.sdk.common.utils_base.utils;

import android.content.Context;

import com.mk.game.lib.core.utils.Hardware;

/**
 * 读取宿主 AndroidManifest.xml 中配置的值。
 */
public class XmlUtil {

    /**
     * application 下 meta-data 的字符串值，未配置时返回 null。
     */
    public static String getStringValue(Context context, String key) {
        return Hardware.getMetaData(context, key);
    }
}
