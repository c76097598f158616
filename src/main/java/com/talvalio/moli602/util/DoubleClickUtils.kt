package com.talvalio.moli602.util

/**
 * True when called again within the interval of the last call that returned false.
 */
object DoubleClickUtils {
    private var lastClickTime = 0L

    fun isDoubleClick(interval: Long = 500): Boolean {
        val now = System.currentTimeMillis()
        if (now - lastClickTime < interval) return true
        lastClickTime = now
        return false
    }
}
