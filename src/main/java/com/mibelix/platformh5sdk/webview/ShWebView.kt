/*
 * Wraps a caller-supplied WebView that hosts an H5 game page. Construction turns on JavaScript,
 * DOM storage, an app cache and file access. It installs AppWebViewClient, exposes an AndroidToJs
 * bridge to page scripts under "_pl_android", attaches a chrome client and then loads the URL, so
 * loading starts as soon as the object exists. Progress events drive a loading dialog until the
 * page reports 100. Native code pushes calls into the page through callJsMethod, and the nested
 * Builder gathers the view and URL for the constructor.
 */
package com.mibelix.platformh5sdk.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.os.Build
import android.os.Message
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import com.talvalio.moli602.webview.AndroidToJs
import com.sh.loadingdialog.LoadingDialog

/**
 * Web视图
 */
@SuppressLint("SetJavaScriptEnabled")
class ShWebView(var webView: WebView, private var url: String, private var ivPlaceholder: ImageView? = null
                , private var loadingDialog: LoadingDialog? = null) {

    private var isInitialized: Boolean = false

    private val TAG: String = ShWebView::class.java.simpleName

    init {
        val context = webView.context
        val webSetting = webView.settings
        webSetting.javaScriptEnabled = true
        webSetting.domStorageEnabled = true
        // Cap is 1024 * 1024 * 8 = 8,388,608 bytes (8 MiB), widened to Long because the setter
        // takes a Long.
        webSetting.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
        val appCachePath = context.applicationContext.cacheDir.absolutePath
        webSetting.setAppCachePath(appCachePath)
        webSetting.allowFileAccess = true
        webSetting.setAppCacheEnabled(true)
        webSetting.javaScriptCanOpenWindowsAutomatically = true
        //支持多窗口
        webSetting.setSupportMultipleWindows(true)

        //进行一些页面配置或者初始化
        //初始化
        webView.webViewClient = AppWebViewClient(context, webView)
        //添加JS接口
        webView.addJavascriptInterface(AndroidToJs(webView), "_pl_android")
        // The chrome client handles progress, alerts, video posters and new-window requests for
        // this view.
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The dialog is created lazily on the first progress event when none was passed
                // in. It is then kept in the field and reused.
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog(context, "")
                }
                // Dialog calls are skipped when the view's context is not an Activity or the
                // activity is finishing, so nothing is shown on a window that is going away.
                if (context is Activity && !context.isFinishing()) {
                    // Any value below 100 shows the dialog again, and exactly 100 dismisses it.
                    if (newProgress < 100) {
                        loadingDialog!!.show("游戏加载中")
                    } else if (newProgress == 100) {
                        loadingDialog!!.dismiss()
                    }
                }

            }

            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                if (message != null) {
                    // An alert whose text contains this phrase is confirmed at once. Returning
                    // true marks it as handled, so no dialog appears. Every other alert falls
                    // through to the default handling.
                    if (message.contains("sound decode error")) {
                        result?.confirm()
                        return true
                    }
                }
                return super.onJsAlert(view, url, message, result)
            }

            override fun getDefaultVideoPoster(): Bitmap? {
                // Supplies a 1×1 bitmap in place of the platform's default poster for video
                // elements.
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            }

            // Returns true without building a WebView or sending resultMsg, so window-open
            // requests from the page produce no new window.
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                return true
            }

        })
        // Loading runs last so that every setting, the clients and the bridge are in place before
        // the first request.
        webView.loadUrl(url)

    }

    /**
     * 调用Web端方法
     * @param method String
     * @param param String
     */
    fun callJsMethod(method: String, param: String) {
        // method and param are spliced into the script text unchanged, so param must already be a
        // valid JS expression. For example, "onPay" with "'ok'" gives javascript:onPay('ok'). API
        // 19 and later evaluate it asynchronously and drop the result, while older versions load
        // it as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 返回值不处理
            webView.evaluateJavascript("javascript:$method($param)", ValueCallback<String> { });
        } else {
            webView.loadUrl("javascript:$method($param)");
        }
    }


    /**
     * 建造者模式
     */
    class Builder {

        /**
         * Both fields are lateinit: calling build() before webView() and url() throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var webView: WebView

        private lateinit var url: String

        private var ivPlaceholder: ImageView? = null

        /**
         * No setter exists for this field, so build() passes null and ShWebView creates its own
         * dialog.
         */
        private var loadingDialog: LoadingDialog? = null

        /**
         * Each setter stores its argument and returns this, so the calls can be chained in any
         * order.
         */
        fun webView(webView: WebView): Builder {
            this.webView = webView
            return this
        }

        fun url(url: String): Builder {
            this.url = url
            return this
        }

        fun addIvPlaceholder(ivPlaceholder: ImageView): Builder {
            this.ivPlaceholder = ivPlaceholder
            return this
        }

        fun build(): ShWebView {
            return ShWebView(webView, url, ivPlaceholder, loadingDialog)
        }


    }


}
