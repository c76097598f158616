/*
 * Two string helpers: escaping of non-ASCII text so it fits in a header, and a pay signature built
 * from sorted parameters plus the app key read from manifest meta-data.
 */
package com.mibelix.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class StringUtils {

    /**
     * Escapes every character outside ASCII as \\uXXXX, so the text can travel in an HTTP header.
     */
    public static String toUTF_8(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c < 0x80) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    /**
     * Lowercase hex MD5 of "k1=v1&k2=v2..." in key order, followed by the MI_APP_KEY meta-data.
     */
    public static String encryptPaySign(Context context, TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // A TreeMap iterates in key order, so {value=650, game_num=G1} gives
        // "game_num=G1&value=650"; an empty map leaves only the key.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            String appKey = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("MI_APP_KEY");
            sb.append(appKey.replace("'", ""));
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            // A missing meta-data bundle or MI_APP_KEY throws a NullPointerException inside the
            // try, which surfaces as an IllegalStateException, as digest errors do.
            throw new IllegalStateException(e);
        }
    }
}
