package com.ma.s602.sdk.pay;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.ma.s602.sdk.activity.WebPayActivity;

/**
 * The pay centre page's S602Object.
 */
public class JavaScriptObject {
    private final Activity activity;

    public JavaScriptObject(Activity activity) {
        this.activity = activity;
    }

    /**
     * The page says whether back walks its own history.
     */
    @JavascriptInterface
    public void setWebViewGoBackFlag(boolean goBack) {
        WebPayActivity.WebViewGoBackFlag = goBack;
    }
}
