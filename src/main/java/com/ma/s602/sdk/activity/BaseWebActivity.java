/*
 * destroyWebView walks the window's decor view depth-first. It detaches each WebView it finds from
 * its parent, then destroys it.
 */
package com.ma.s602.sdk.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Destroys its web views when the page closes.
 */
public class BaseWebActivity extends Activity {

    protected void destroyWebView() {
        destroyWebViews(getWindow().getDecorView());
    }

    private static void destroyWebViews(View view) {
        // A WebView is itself a ViewGroup, so this test must come first; a WebView's children are
        // never visited.
        if (view instanceof WebView) {
            ((ViewGroup) view.getParent()).removeView(view);
            ((WebView) view).destroy();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks backwards because removing a WebView shifts the indexes of later children;
            // counting upward would skip the child that follows a removed one.
            for (int i = group.getChildCount() - 1; i >= 0; i--) destroyWebViews(group.getChildAt(i));
        }
    }
}
