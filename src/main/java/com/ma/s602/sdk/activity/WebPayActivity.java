/*
 * Shows the pay centre's order page in a centred, dialog-sized WebView and exposes
 * JavaScriptObject to it as S602Object. WebView and chrome callbacks catch weixin and alipay URLs,
 * store the latest one, and send a message to a Handler. That Handler launches the matching
 * installed app at most once per resume. Main-frame pages of any origin other than the pay centre
 * are passed to outside apps. The pay info must be set on SDK602 before launch. Closing through
 * the back image, or the back key when the page has no history, finishes the screen and queries
 * the order's status. Resume and pause toggle SDK602's pay-view flag.
 */
package com.ma.s602.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.ma.s602.sdk.SDK602;
import com.ma.s602.sdk.pay.JavaScriptObject;
import com.ma.s602.sdk.utils.S6Utils;

public class WebPayActivity extends BaseWebActivity {
    public static final String WX_PACKAGE = "com.tencent.mm";
    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /**
     * Used both to build the start URL and as the only host openOutside keeps in this WebView; the
     * comparison is exact.
     */
    private static final String PAY_CENTRE_HOST = "paycenter.example";
    private WebView webView;
    private ImageView imageView;
    /**
     * Holds the last payment URL caught by any callback. Messages carry only a code, so whichever
     * URL was stored last is the one launched.
     */
    private String payUrl = "";
    /**
     * Message codes for the Handler: 1 sends the stored URL to weixinPay and 2 to alipay.
     */
    private int weixin = 1;
    private int ali = 2;
    /**
     * Static, so the value is shared by every instance; this class only reads it. When it is true,
     * back presses go to the page's appHisBack() instead of closing.
     */
    public static boolean WebViewGoBackFlag = false;

    /**
     * getIdentifier returns 0 when no resource matches, and findViewById then returns null.
     */
    public static int resourceId(Context mContext, String res, String name) {
        return mContext.getResources()
                .getIdentifier(name, res, mContext.getPackageName());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key closes the page and queries the order status, unless the page walks its own
        // history: then super alone runs, and onBackPressed follows when the key is released.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (WebViewGoBackFlag) break;
                    finish();
                    // finish() does not end this method, so the order query still runs. The
                    // pay-view flag is cleared by onPause and onStop rather than here.
                    S6Utils.getInstance().queryOrder(SDK602.getInstance().getPayInfo());
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检测某包是否安装
     */
    public boolean isAppInstalled(String packagename) {
        PackageInfo packageInfo;
        try {
            // Any installed package counts; NameNotFoundException is the only way to get false.
            packageInfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }

    }

    private void show(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.e("contains", "qd_pay ");
        setContentView(getResources().getIdentifier("sub_webview", "layout", getPackageName()));
        Display disp = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Portrait gets 60% of the height and 80% of the width; for example, 1080×1920 gives
        // 864×1152. Landscape keeps the full height and 40% of the width, so 1920×1080 gives
        // 768×1080.
        if (disp.getWidth() < disp.getHeight()) {
            lp.height = (int) (disp.getHeight() * 0.6);
            lp.width = (int) (disp.getWidth() * 0.8);
        } else {
            lp.height = disp.getHeight();
            lp.width = (int) (disp.getWidth() * 0.4);
        }
        lp.alpha = 1.0f;
        // Keeps the window fully opaque while leaving the screen behind it undimmed.
        lp.dimAmount = 0.0f;
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
        webView = findViewById(resourceId(this, "id", "pay_web_view"));

        imageView = findViewById(resourceId(this, "id", "img_back"));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPayActivity.this.finish();
                SDK602.getInstance().setPayView(false);
                S6Utils.getInstance().queryOrder(SDK602.getInstance().getPayInfo());
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Any page this WebView loads can call the object, which is why openOutside limits
        // main-frame loads to the pay-centre origin.
        webView.addJavascriptInterface(new JavaScriptObject(this), "S602Object");
        // Returning true consumes long presses, so the page shows no selection or context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            /*
             * 拦截微信和支付宝的支付链接，交给对应客户端处理
             */
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.e("string", "shouldOverrideUrlLoadingurl: " + url);
                // The prefix has no "://", so any scheme beginning with "weixin" matches.
                // Returning true keeps the WebView from trying to load it.
                if (url.startsWith("weixin")) {
                    payUrl = url;
                    // A delay of 0 still queues the message, so the app opens after this callback
                    // returns.
                    handler.sendEmptyMessageDelayed(weixin, 0);
                    return true;
                }
                if (url.startsWith("alipay://") || url.startsWith("alipays://") || url.startsWith("alipayqr://")) {
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(ali, 0);
                    return true;
                }
                // Other pages of the pay centre load here; any other page opens outside.
                if (request.isForMainFrame() && openOutside(url)) return true;
                return super.shouldOverrideUrlLoading(view, request);
            }

            /**
             * 拦截URL
             */
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                // Unlike the request-based overload, this one runs openOutside on every URL with
                // no frame check.
                Log.e("string", "shouldOverrideUrlLoadingurl0: " + url);
                if (url.startsWith("weixin")) {
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(weixin, 0);
                    return true;
                }
                if (url.startsWith("alipay://") || url.startsWith("alipays://") || url.startsWith("alipayqr://")) {
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(ali, 0);
                    return true;
                }
                if (openOutside(url)) return true;
                return super.shouldOverrideUrlLoading(view, url);
            }

            /**
             * 网页开始加载
             */
            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                // The same payment URL can reach several of these callbacks, each queueing a
                // message; the Handler's isJump gate lets only the first one launch.
                super.onPageStarted(view, url, favicon);
                Log.e("string", "shouldOverrideUrlLoadingurl1: " + url);
                if (url.startsWith("weixin")) {
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(weixin, 0);
                }
                if (url.startsWith("alipay://") || url.startsWith("alipays://") || url.startsWith("alipayqr://")) {
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(ali, 0);
                }
            }

            /**
             * 网页加载完成
             */
            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                Log.e("string", "shouldOverrideUrlLoadingurl2: " + url);
                if (url.startsWith("weixin")) {
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(weixin, 0);
                }
                if (url.startsWith("alipay://") || url.startsWith("alipays://") || url.startsWith("alipayqr://")) {
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(ali, 0);
                }
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            /**
             * alipays://
             * 拦截
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Reads the view's current URL, since this callback is given only the title.
                final String url = view.getUrl();
                Log.e("string", "shouldOverrideUrlLoadingurl3: " + url);
                if (url.startsWith("weixin")) {
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(weixin, 0);
                }
                if (url.startsWith("alipay://") || url.startsWith("alipays://") || url.startsWith("alipayqr://")) {
                    payUrl = url;
                    handler.sendEmptyMessageDelayed(ali, 0);
                }

                super.onReceivedTitle(view, title);
            }
        });
        // Requires pay info to be set before launch, as SDK602.pay does. The order id is appended
        // unencoded.
        String payCentreUrl = "https://" + PAY_CENTRE_HOST + "/paycenter?orderId=" + SDK602.getInstance().getPayInfo().getS6OrderId();
        webView.loadUrl(payCentreUrl);
    }

    /**
     * Pages that can reach S602Object are the pay centre's alone: a URL of another origin is
     * handed to the browser instead of this WebView.
     */
    private boolean openOutside(String url) {
        Uri uri = Uri.parse(url);
        if ("https".equals(uri.getScheme()) && PAY_CENTRE_HOST.equals(uri.getHost()) && uri.getPort() == -1) {
            return false;
        }
        try {
            // When no app can handle the URL, the exception is printed. true is still returned, so
            // the WebView never loads that URL.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 微信
     */
    private void weixinPay() {
        // Shows a toast and launches nothing when the app is missing; payUrl is kept until the
        // next catch overwrites it.
        if (!isAppInstalled(WX_PACKAGE)) {
            show("未检测到客户端,请安装后重试");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(payUrl));
        startActivity(intent);
    }

    /**
     * 支付宝
     */
    private void alipay() {
        if (!isAppInstalled(ALIPAY_PACKAGE)) {
            show("未检测到客户端,请安装后重试");
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(payUrl));
        startActivity(intent);
    }


    /**
     * Re-armed by onResume and cleared by the first payment message. At most one app launch
     * happens per resume.
     */
    private boolean isJump = true;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so the launches run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("contains", "contains: " + payUrl);
            if (isJump) {
                isJump = false;
                if (msg.what == weixin) {
                    weixinPay();
                }
                if (msg.what == ali) {
                    alipay();
                }
            } else {
                // Once a launch has happened, any further message wipes every pending message, so
                // queued duplicates from the other callbacks are dropped.
                handler.removeCallbacksAndMessages(null);
            }


        }
    };

    /**
     * 返回按钮
     */
    @Override
    public void onBackPressed() {
        if (WebViewGoBackFlag) {
            // Runs the page's own history function through a javascript: URL instead of closing.
            webView.loadUrl("javascript:appHisBack();");
        } else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Pending launch messages are dropped first so none can run against a destroyed activity;
        // destroyWebView is inherited.
        handler.removeCallbacksAndMessages(null);
        destroyWebView();
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
        SDK602.getInstance().setPayView(false);

    }

    @Override
    protected void onPause() {
        super.onPause();
        SDK602.getInstance().setPayView(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the next payment URL caught after returning from a pay app launch again.
        isJump = true;
        SDK602.getInstance().setPayView(true);
        // Calls the page's init() on every resume, including the first one right after onCreate
        // starts the load.
        webView.loadUrl("javascript:init();");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result, whatever its request or result code, calls the page's
        // authenticationSuccessCallBack().
        webView.loadUrl("javascript:authenticationSuccessCallBack()");

    }
}
