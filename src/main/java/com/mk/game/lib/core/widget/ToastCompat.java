/*
 * A Toast subclass that also carries a static reflection helper for writing a field by name.
 */
package com.mk.game.lib.core.widget;

import android.content.Context;
import android.widget.Toast;

import com.mk.game.lib.core.utils.LogUtil;

import java.lang.reflect.Field;

public class ToastCompat extends Toast {

    public ToastCompat(Context context) {
        super(context);
    }

    /**
     * 通过反射给对象（含其父类）声明的字段赋值，失败时只记录日志。
     */
    public static void setFieldValue(Object object, String fieldName, Object value) {
        // The search starts at the object's runtime class and climbs through its superclasses, so
        // a field declared in Toast is found on a ToastCompat instance. The first matching
        // declaration wins, and any failure other than a missing field stops the search.
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(object, value);
                return;
            } catch (NoSuchFieldException e) {
                // 继续在父类中查找
            } catch (Exception e) {
                LogUtil.error("setFieldValue " + fieldName + ": " + e.getMessage());
                return;
            }
        }
        LogUtil.error("setFieldValue: no field " + fieldName);
    }
}
