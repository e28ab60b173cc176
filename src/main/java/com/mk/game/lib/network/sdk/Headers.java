/*
 * Multimap from header names to value lists, backed by a case-insensitive TreeMap, so "Accept" and
 * "accept" share one entry and entrySet walks the names alphabetically.
 */
package com.mk.game.lib.network.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 请求头/响应头，名字不区分大小写，一个名字可有多个值
 */
public class Headers {

    private final TreeMap<String, List<String>> mHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public void add(String key, String value) {
        List<String> values = mHeaders.get(key);
        if (values == null) {
            values = new ArrayList<>();
            mHeaders.put(key, values);
        }
        values.add(value);
    }

    /**
     * set drops every earlier value for the name before adding, so calling set after two add calls
     * leaves a single value.
     */
    public void set(String key, String value) {
        mHeaders.remove(key);
        add(key, value);
    }

    /**
     * 取第一个值，没有时返回 null
     */
    public String getValue(String key) {
        List<String> values = mHeaders.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    public Set<Map.Entry<String, List<String>>> entrySet() {
        return mHeaders.entrySet();
    }

    @Override
    public String toString() {
        return mHeaders.toString();
    }
}
