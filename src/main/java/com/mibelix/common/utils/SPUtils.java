/*
 * Every method opens the private "jz_publication" preferences file, the same file in which
 * AppTestBase writes the consent flag. Objects are stored under their key as JSON text converted
 * by Convert.
 */
package com.mibelix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibelix.common.http.Convert;

/**
 * SharedPreferences access; objects are stored as Gson JSON.
 */
public class SPUtils {
    private static final String NAME = "jz_publication";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as "", so callers cannot tell it apart from a stored empty value.
        return sp(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        String json = sp(context).getString(key, null);
        // Returns null only when the key is absent; a stored string goes to Convert as it is.
        return json == null ? null : Convert.<T>fromJson(json, clazz);
    }

    public static void setObjectCommit(Context context, String key, Object object) {
        // commit writes synchronously before returning, unlike the apply used by the setters
        // above; its boolean result is ignored.
        sp(context).edit().putString(key, Convert.toJson(object)).commit();
    }
}
