/*
 * Stand-in for the Tencent SDK's settings store, which can't be had here: kept in memory.
 */
package com.tencent.tmassistantbase.common;

import java.util.HashMap;
import java.util.Map;

public class e {
    private static final e INSTANCE = new e();
    private final Map<String, String> values = new HashMap<>();

    public static e a() {
        return INSTANCE;
    }

    public synchronized String a(String key, String def) {
        String value = values.get(key);
        return value == null ? def : value;
    }

    public synchronized void b(String key, String value) {
        values.put(key, value);
    }
}
