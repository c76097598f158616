/*
 * Small helpers: an error logger, double-click checks that all delegate to DoubleClickUtils, and a
 * reader for key values in an asset properties file.
 */
package com.talvalio.moli602.util

import android.content.Context
import android.util.Log
import java.util.Properties

fun logE(s: String) = Log.e("logefuck", s)

// Intentionally does nothing.
fun Context.showToastIfDebug(s: String) {
}


fun Context.isDoubleClick() =
    DoubleClickUtils.isDoubleClick()

fun isDoubleClick() =
    DoubleClickUtils.isDoubleClick()

fun isDuobleclick(interval: Long) =
    DoubleClickUtils.isDoubleClick(interval)


/**
 * A null receiver or an absent key returns an empty string.
 */
fun Context?.readIniValue(fileName: String, key: String): String {
    val properties = Properties()
    this?.apply {
        assets.open(fileName).use { properties.load(it) }
    }
    return properties.get(key)?.toString() ?: ""
}
