/*
 * Static pass-throughs to ResourceIdUtil, one per resource kind, that forward the context and name
 * unchanged. The union layer therefore resolves the same names to the same results as the SDK's
 * own screens; id looks names up through getViewId.
 */
package com.mk.game.union.sdk.common.utils_base.utils;

import android.content.Context;

import com.mk.game.lib.core.utils.ResourceIdUtil;

/**
 * 按名称查找宿主包内的资源（找不到时 id 为 0）。
 */
public class DynamicResource {

    public static int style(Context context, String name) {
        return ResourceIdUtil.getStyleId(context, name);
    }

    public static int layout(Context context, String name) {
        return ResourceIdUtil.getLayoutId(context, name);
    }

    public static int id(Context context, String name) {
        return ResourceIdUtil.getViewId(context, name);
    }

    public static String getString(Context context, String name) {
        return ResourceIdUtil.getString(context, name);
    }

    public static int getColor(Context context, String name) {
        return ResourceIdUtil.getColor(context, name);
    }
}
