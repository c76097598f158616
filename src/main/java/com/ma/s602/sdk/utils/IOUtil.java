/*
 * Looks up a manifest meta-data entry for the running package and turns whatever value type it
 * holds into text. SDK602 reads the app id, key, channel id and orientation through it.
 */
package com.ma.s602.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class IOUtil {

    /**
     * A manifest meta-data value as text, or null when it is absent.
     */
    public static String getMetaDataByName(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A numeric manifest value is stored as a number, so an integer 1 comes back as "1". A
            // missing bundle or key gives null.
            Object value = info.metaData == null ? null : info.metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is treated the same as an absent entry.
            return null;
        }
    }
}
