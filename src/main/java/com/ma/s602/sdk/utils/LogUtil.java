/*
 * Static log switches; printLog writes at info level under the tag SDK602, and only while OPEN_LOG
 * is true.
 */
package com.ma.s602.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static boolean DEBUG = false;
    public static boolean OPEN_LOG = false;

    public static void printLog(String msg) {
        if (OPEN_LOG) Log.i("SDK602", msg);
    }
}
