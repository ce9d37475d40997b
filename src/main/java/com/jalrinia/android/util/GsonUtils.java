/*
 * Thin wrappers around one shared Gson instance with default settings, for turning objects into
 * JSON text and back.
 */
package com.jalrinia.android.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class GsonUtils {

    /**
     * Gson instances are thread-safe, so one instance is shared by all callers.
     */
    private static final Gson GSON = new Gson();

    private GsonUtils() { }

    public static String serializeJSONObject(Object object) {
        return GSON.toJson(object);
    }

    /**
     * type is usually taken from a TypeToken, so generic collections keep their element type.
     */
    public static <T> T deserializeJSONObject(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
