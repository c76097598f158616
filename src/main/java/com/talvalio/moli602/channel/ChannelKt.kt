package com.talvalio.moli602.channel

import android.view.View

// Ignores clicks that arrive within `interval` milliseconds of the last accepted one
fun View.safeClick(interval: Long = 1500, action: (View) -> Unit) {
    // Per-listener state; starting at 0 lets the first click through.
    var lastClickTime: Long = 0
    this.setOnClickListener { v ->
        val now = System.currentTimeMillis()
        if (now - lastClickTime < interval) {
            return@setOnClickListener
        }
        lastClickTime = now
        action(v)
    }
}
