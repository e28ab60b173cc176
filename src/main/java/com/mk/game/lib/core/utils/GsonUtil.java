/*
 * Lazy singleton wrapping one shared Gson for JSON conversion. getInstance creates the wrapper and
 * the Gson together under a lock, so both are set once even with concurrent first callers.
 */
package com.mk.game.lib.core.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonUtil {
    private static GsonUtil instance;
    private static Gson gson;
    private static final Object lock = new Object();

    private GsonUtil() {
    }

    public static GsonUtil getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new GsonUtil();
                gson = new Gson();
            }
            return instance;
        }
    }

    public String toJson(Object object) {
        // Falls back to an empty string, and the fromJson methods to null, while gson is unset.
        return gson == null ? "" : gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson == null ? null : gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type type) {
        return gson == null ? null : gson.fromJson(json, type);
    }
}
