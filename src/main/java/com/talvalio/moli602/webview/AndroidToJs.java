/*
 * Bridges calls from the script of a page in a WebView to native code. Each method marked
 * @JavascriptInterface first checks that the WebView behind the weak reference still exists, and
 * then forwards to the channel, PublicationSDK or WebActivity. The four role methods parse the
 * same JSON shape into a Role and differ only in which channel callback they call. Login, logout
 * and the init reply are moved onto the main thread, because WebView calls bridge methods on a
 * background thread, not the UI thread. The WebView is held weakly so this bridge does not keep it
 * or its Activity alive.
 */
package com.talvalio.moli602.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mibelix.platformh5sdk.webview.ChannelBean;
import com.mibelix.platformh5sdk.webview.WebExt;
import com.google.gson.Gson;
import com.mibelix.xiaomi.pojo.Role;
import com.talvalio.moli602.channel.IChannel;
import com.talvalio.moli602.privacy.WebActivity;
import com.talvalio.moli602.util.InjectorUtils;
import com.jz.publication.PublicationSDK;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidToJs {
    public static final String TAG = AndroidToJs.class.getSimpleName();
    /**
     * Each bridge method returns early once this reference is cleared, so a call that arrives
     * after the WebView is gone does nothing.
     */
    private WeakReference<WebView> webViewWeakReference;
    /**
     * Built once in the constructor by InjectorUtils from the same weak reference; every role,
     * login and logout call below goes to this one instance.
     */
    IChannel channel;

    public AndroidToJs(WebView webView) {
        webViewWeakReference = new WeakReference<>(webView);
        channel= InjectorUtils.INSTANCE.provideChannel(webViewWeakReference);
    }
    @JavascriptInterface
    public void getLoginFunction() {
        if(webViewWeakReference.get() == null) {
            return;
        }
        WebView webView = webViewWeakReference.get();

        // The reference is read a second time, and that read can return null if the WebView was
        // collected in between, hence the second null check.
        if (webView!= null && webView.getContext() instanceof Activity) {
            ((Activity) webView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    channel.login();
                }
            });
        }
    }

    @JavascriptInterface
    public void setOrderInfoFunction(String orderInfo) {
        if(webViewWeakReference.get() == null) {
            return;
        }
        Log.e(TAG, "setOrderInfoFunction:"+orderInfo );
        // Unlike login and logout, pay is called directly on the bridge thread rather than being
        // posted to the UI thread.
        WebView webView = webViewWeakReference.get();
        // The order string goes through unparsed, exactly as the page sent it, with the WebView's
        // Activity as the context that Mi's pay needs.
        PublicationSDK.pay(webView.getContext(),orderInfo);
    }

    /**
     * Expects a JSON object string. Each of the nine keys defaults to an empty string when it is
     * absent, so a body of {} still yields a Role with every field empty. optString also turns
     * non-string values into text, so {"role_level": 12} gives role level "12". Text that is not
     * valid JSON only prints a stack trace, and no callback fires.
     */
    @JavascriptInterface
    public void setCreateRoleFunction(String roleInfo) {
        Log.d(TAG, "setCreateRoleFunction: " + roleInfo);
        if (webViewWeakReference.get() == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(roleInfo);
            String role_name = jsonObject.optString("role_name", "");
            String role_id = jsonObject.optString("role_id", "");
            String role_power = jsonObject.optString("role_power", "");
            String server_id = jsonObject.optString("server_id", "");
            String server_name = jsonObject.optString("server_name", "");
            String role_level = jsonObject.optString("role_level", "");
            String vip_level = jsonObject.optString("vip_level", "");
            String currency = jsonObject.optString("currency", "");
            String bind_currency = jsonObject.optString("bind_currency", "");
            Role role = new Role.Builder()
            .roleName(role_name)
            .roleId(role_id)
            .rolePower(role_power)
            .serverId(server_id)
            .serverName(server_name)
            .roleLevel(role_level)
            .vipLevel(vip_level)
            .currency(currency)
            .bindCurrency(bind_currency)
            .build();
            channel.onCreateRole(role);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the same nine keys as setCreateRoleFunction, with the same defaults and error
     * handling, and passes the Role to onEnterGame.
     */
    @JavascriptInterface
    public void setRoleLoginFunction(String roleInfo) {
        Log.d(TAG, "setRoleLoginFunction: " + roleInfo);
        if (webViewWeakReference.get() == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(roleInfo);
            String role_name = jsonObject.optString("role_name", "");
            String role_id = jsonObject.optString("role_id", "");
            String role_power = jsonObject.optString("role_power", "");
            String server_id = jsonObject.optString("server_id", "");
            String server_name = jsonObject.optString("server_name", "");
            String role_level = jsonObject.optString("role_level", "");
            String vip_level = jsonObject.optString("vip_level", "");
            String currency = jsonObject.optString("currency", "");
            String bind_currency = jsonObject.optString("bind_currency", "");
            Role role = new Role.Builder()
            .roleName(role_name)
            .roleId(role_id)
            .rolePower(role_power)
            .serverId(server_id)
            .serverName(server_name)
            .roleLevel(role_level)
            .vipLevel(vip_level)
            .currency(currency)
            .bindCurrency(bind_currency)
            .build();
            channel.onEnterGame(role);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as setCreateRoleFunction; the Role goes to onRoleLevelUp.
     */
    @JavascriptInterface
    public void setRoleLevelFunction(String roleInfo) {
        Log.d(TAG, "setRoleLevelFunction: " + roleInfo);
        if (webViewWeakReference.get() == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(roleInfo);
            String role_name = jsonObject.optString("role_name", "");
            String role_id = jsonObject.optString("role_id", "");
            String role_power = jsonObject.optString("role_power", "");
            String server_id = jsonObject.optString("server_id", "");
            String server_name = jsonObject.optString("server_name", "");
            String role_level = jsonObject.optString("role_level", "");
            String vip_level = jsonObject.optString("vip_level", "");
            String currency = jsonObject.optString("currency", "");
            String bind_currency = jsonObject.optString("bind_currency", "");
            Role role = new Role.Builder()
            .roleName(role_name)
            .roleId(role_id)
            .rolePower(role_power)
            .serverId(server_id)
            .serverName(server_name)
            .roleLevel(role_level)
            .vipLevel(vip_level)
            .currency(currency)
            .bindCurrency(bind_currency)
            .build();
            channel.onRoleLevelUp(role);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as setCreateRoleFunction; the Role goes to onVipRoleLevelUp.
     */
    @JavascriptInterface
    public void setVipLevelFunction(String roleInfo) {
        Log.d(TAG, "setVipLevelFunction: " + roleInfo);
        if (webViewWeakReference.get() == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(roleInfo);
            String role_name = jsonObject.optString("role_name", "");
            String role_id = jsonObject.optString("role_id", "");
            String role_power = jsonObject.optString("role_power", "");
            String server_id = jsonObject.optString("server_id", "");
            String server_name = jsonObject.optString("server_name", "");
            String role_level = jsonObject.optString("role_level", "");
            String vip_level = jsonObject.optString("vip_level", "");
            String currency = jsonObject.optString("currency", "");
            String bind_currency = jsonObject.optString("bind_currency", "");
            Role role = new Role.Builder()
            .roleName(role_name)
            .roleId(role_id)
            .rolePower(role_power)
            .serverId(server_id)
            .serverName(server_name)
            .roleLevel(role_level)
            .vipLevel(vip_level)
            .currency(currency)
            .bindCurrency(bind_currency)
            .build();
            channel.onVipRoleLevelUp(role);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void setLogoutFunction() {
        if (webViewWeakReference.get() == null) {
            return;
        }
        WebView webView = webViewWeakReference.get();
        if (webView.getContext() instanceof Activity) {
            // Logout is followed straight away by login, so the user is prompted to sign in again
            // rather than left signed out. Both run on the UI thread, as getLoginFunction's login.
            ((Activity) webView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    channel.logout();
                    channel.login();
                }
            });
        }
    }

    @JavascriptInterface
    public void setEventFunction(String info) {
        if (webViewWeakReference.get() == null) {
            return;
        }
        WebView webView = webViewWeakReference.get();

        if (webView.getContext() instanceof Activity) {
            // "1" opens the user agreement, "2" the privacy policy
            String url = "";
            // Any value other than "1" or "2" leaves url empty, so the emptiness check below skips
            // opening a page.
            if(info.equals("1")) {
                url = PublicationSDK.goodsAndPrivacy.getPtl();
            }
            if(info.equals("2")) {
                url = PublicationSDK.goodsAndPrivacy.getPvy();
            }
            if(!TextUtils.isEmpty(url)) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                try {
                    // The title is chosen by the same "1" test, so "2" gets the second title. Any
                    // exception from starting the page is printed and swallowed, so the bridge
                    // call still returns normally.
                    WebActivity.start(webView.getContext(), info.equals("1") ? "用户协议" : "隐私协议", url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Answers the page's init request by serialising a ChannelBean with Gson and passing the JSON
     * to the page's setInitMsg function through WebExt.callJsMethod.
     */
    @JavascriptInterface
    public void getInitFunction() {
        Log.e(TAG, "getInitFunction: called");
        if(webViewWeakReference.get()== null) {
            Log.e(TAG, "getInitFunction: fuck");
            return;
        }
        Log.e(TAG, "getInitFunction: called");
        WebView webView = webViewWeakReference.get();
        ChannelBean msgBean = new ChannelBean("xiaomi");
        Gson gson = new Gson();
        // Calls into the WebView must be made on the main thread, so the reply is posted to the
        // main Looper. The Runnable captures webView strongly until it runs.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                WebExt.callJsMethod(webView, "setInitMsg", gson.toJson(msgBean));
            }
        });
    }
}
