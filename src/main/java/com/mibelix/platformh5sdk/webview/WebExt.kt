/*
 * Holds WebView and Toast helpers, exposed to Java as static methods of WebExt.
 */
@file:JvmName("WebExt")

package com.mibelix.platformh5sdk.webview

import android.content.Context
import android.webkit.WebView
import android.widget.Toast

/**
 * Calls a page function; the same call as ShWebView.callJsMethod.
 */
fun callJsMethod(webView: WebView, method: String, param: String) {
    // param is pasted in raw, so it must already be a JS literal, as in
    // setInitMsg({"channel":"xiaomi"}); the evaluation result is dropped.
    webView.evaluateJavascript("javascript:$method($param)") { }
}

fun Context.showToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

fun showToastLong(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_LONG).show()
}
