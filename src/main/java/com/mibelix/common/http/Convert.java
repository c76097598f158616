/*
 * One shared Gson instance, used to write objects as JSON and to parse JSON into a given
 * reflective type.
 */
package com.mibelix.common.http;

import com.google.gson.Gson;

public class Convert {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, java.lang.reflect.Type type) {
        return GSON.fromJson(json, type);
    }
}
