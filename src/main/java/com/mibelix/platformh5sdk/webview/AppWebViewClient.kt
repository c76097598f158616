package com.mibelix.platformh5sdk.webview

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps the game's pages inside its WebView.
 */
class AppWebViewClient(val context: Context, val webView: WebView) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = false
}
