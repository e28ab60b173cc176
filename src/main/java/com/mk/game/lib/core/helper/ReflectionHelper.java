/*
 * Reflection helpers that log any failure and return null. A null result can therefore also mean a
 * field whose value is null, or a method that returns void or null. getStaticField finds only
 * public fields, including inherited ones. invokeMethod walks the class chain and can reach
 * non-public methods.
 */
package com.mk.game.lib.core.helper;

import com.mk.game.lib.core.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具。失败时返回 null 并记录日志，调用方自行处理 null。
 */
public class ReflectionHelper {

    /**
     * 读取静态字段的值，例如 View.SYSTEM_UI_FLAG_FULLSCREEN。
     */
    public static Object getStaticField(Class<?> clazz, String fieldName) {
        try {
            Field field = clazz.getField(fieldName);
            // The null receiver only works for a static field; a matching instance field throws,
            // and the catch block turns that into null.
            return field.get(null);
        } catch (Exception e) {
            LogUtil.error("getStaticField " + fieldName + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * 调用对象上的方法（在其类及父类中查找），返回方法的返回值。
     */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes, Object[] args) {
        // The search starts at the runtime class, so an override declared in a subclass is found
        // before its parent's version. Parameter types must match the declaration exactly.
        for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                // An exception thrown by the invoked method itself also lands in the generic catch
                // block and becomes null.
                return method.invoke(target, args);
            } catch (NoSuchMethodException e) {
                // 继续在父类中查找
            } catch (Exception e) {
                LogUtil.error("invokeMethod " + methodName + ": " + e.getMessage());
                return null;
            }
        }
        LogUtil.error("invokeMethod: no method " + methodName);
        return null;
    }
}
