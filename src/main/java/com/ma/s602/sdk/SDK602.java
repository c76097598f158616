/*
 * Acts as one shared facade between the host game and a channel adapter that is found at run time
 * by reflection and then cached. Lifecycle, account, pay and extra calls are forwarded to one of
 * the adapter's sub-proxies. Some are forwarded on the calling thread, while others are posted
 * with runOnUiThread so the adapter code runs on the main thread. Channel ids and keys come from
 * manifest meta-data. The pay info and pay-view flag kept here are read and written by the web pay
 * screen. onCreate should run first, since it sets the log flags and stores the activity that
 * onConfigurationChanged and getActivity rely on.
 */
package com.ma.s602.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.ma.s602.sdk.common.S6PayInfo;
import com.ma.s602.sdk.common.S6RoleInfo;
import com.ma.s602.sdk.connector.IAdapter;
import com.ma.s602.sdk.connector.IExitCallback;
import com.ma.s602.sdk.connector.IInitCallback;
import com.ma.s602.sdk.connector.IRealyNameListener;
import com.ma.s602.sdk.connector.IUserListener;
import com.ma.s602.sdk.entiy.S6ChannelInfo;
import com.ma.s602.sdk.entiy.S6User;
import com.ma.s602.sdk.utils.IOUtil;
import com.ma.s602.sdk.utils.LogUtil;

import java.lang.reflect.Method;

public class SDK602 {
    /**
     * Created when the class loads; every public entry point, including the SDK602.getInstance()
     * calls inside this class, works on this one object.
     */
    private static final SDK602 INSTANCE = new SDK602();

    public static SDK602 getInstance() {
        return INSTANCE;
    }

    /**
     * 屏幕方向，取自 SDK602_ORIENTATION
     */
    private int orientation = 0;
    /**
     * Static, unlike the other fields, so the channel data is shared by class rather than by
     * instance; it is created lazily by getChannelInfo and extended by updateChannelInfo.
     */
    private static S6ChannelInfo channelInfo;
    /**
     * Null until createAdapter succeeds once; after that every forwarding method reuses it.
     */
    private IAdapter adapterProxy;
    /**
     * Set only by the two onCreate overloads; null before either runs.
     */
    private Activity activity;
    private String channelUid;
    private String sdkVersion = "1.1.6";
    /**
     * Written by pay before the pay screen opens; WebPayActivity reads it to build the order URL
     * and to query the order on close.
     */
    private S6PayInfo payInfo;
    /**
     * Set true by WebPayActivity.onResume and false by its onPause, onStop and back image, so it
     * is true only while that screen is in front.
     */
    private boolean isPayView;

    // 获取渠道信息
    public S6ChannelInfo getChannelInfo(Context context) {
        // The three meta-data values are read again on every call and overwrite the cached
        // object's fields. The shared static object is returned, not a copy, and the sdkAppID and
        // channel name set by updateChannelInfo are left as they are.
        String sdk602AppId = IOUtil.getMetaDataByName(context, "SDK602_APPID");
        String sdk602AppKey = IOUtil.getMetaDataByName(context, "SDK602_APPKEY");
        String sdk602ChannelId = IOUtil.getMetaDataByName(context, "SDK602_CHANNELID");
        if (channelInfo == null) {
            channelInfo = new S6ChannelInfo();
        }
        channelInfo.setChannelId(sdk602ChannelId);
        channelInfo.setS6AppId(sdk602AppId);
        channelInfo.setS6AppKey(sdk602AppKey);
        return channelInfo;
    }

    /**
     * True only when orientation is still 0, which is the default and the value kept unless
     * onCreate(activity, debug, callback) reads another number. For example, meta-data "1" stores
     * 1 and this returns false.
     */
    public boolean getOrientation() {
        return orientation == 0;
    }

    public String getSDKVersion() {
        return sdkVersion;
    }

    public void updateChannelInfo(Context context, String channelName, String sdkAppID){
        // Meta-data is read here only when nothing is cached yet; if getChannelInfo already ran,
        // the values it stored are kept.
        if (channelInfo == null) {    // 渠道信息为空
            channelInfo = getChannelInfo(context);
        }
        channelInfo.setSdkAppID(sdkAppID);
        channelInfo.setChannelName(channelName);
    }

    /**
     * Two-step lookup. The static, no-argument AdapterProxy.createProxy() returns the class name
     * of the real adapter, which needs a public no-argument constructor and must implement
     * IAdapter. On any failure an IllegalStateException carrying the cause is thrown and nothing is
     * cached, so the next call tries again.
     */
    private IAdapter createAdapter(Context context) {
        // The cached adapter is returned before the context is touched, so later calls may pass
        // any context, even null.
        if (adapterProxy != null) return adapterProxy;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> adapterProxyClass = classLoader.loadClass("com.ma.s602.sdk.adapter.AdapterProxy");
            Method method = adapterProxyClass.getDeclaredMethod("createProxy");
            // invoke(null) works only because createProxy is static; a non-String result fails the
            // cast and, like every other failure here, ends in the catch below.
            String adapterClassPath = (String) method.invoke(null);
            Class<?> realAdapterClass = classLoader.loadClass(adapterClassPath);
            // Uses the same class loader as the lookup above, so the adapter class must be
            // loadable from the caller's context.
            adapterProxy = (IAdapter) realAdapterClass.newInstance();
            return adapterProxy;
        } catch (Exception e) {
            throw new IllegalStateException("SDK602 adapter could not be loaded", e);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void onCreate(Activity activity, boolean openDebug, IInitCallback initCallback) {
        this.activity = activity;
        // Both log flags follow the caller's choice, while the other overload forces them on.
        LogUtil.DEBUG = openDebug;
        LogUtil.OPEN_LOG = openDebug;
        // Only this overload reads the orientation. A non-numeric meta-data value makes parseInt
        // throw NumberFormatException.
        if(!TextUtils.isEmpty(IOUtil.getMetaDataByName(activity,"SDK602_ORIENTATION")))
            this.orientation = Integer.parseInt(IOUtil.getMetaDataByName(activity,"SDK602_ORIENTATION"));
        // A failed adapter load surfaces here as IllegalStateException, before the init callback
        // can be passed on.
        createAdapter(activity).activityProxy().onCreate(activity, initCallback);
    }

    /**
     * This overload always turns logging on. It stores the activity but does not read the
     * orientation.
     */
    public void onCreate(Activity activity, IInitCallback initCallback) {
        this.activity = activity;
        LogUtil.DEBUG = true;
        LogUtil.OPEN_LOG = true;
        LogUtil.printLog("已经接入SDK602，调用了初始化");
        createAdapter(activity).activityProxy().onCreate(activity, initCallback);
    }

    public void onDestroy(Activity activity) {
        LogUtil.printLog("调用了onDestroy");
        // Each lifecycle method below is forwarded on the calling thread, with the activity passed
        // in and not the stored one.
        createAdapter(activity).activityProxy().onDestroy(activity);
    }

    public void onPause(Activity activity) {
        LogUtil.printLog("调用了onPause");
        createAdapter(activity).activityProxy().onPause(activity);
    }

    public void onResume(Activity activity) {
        LogUtil.printLog("调用了onResume");
        createAdapter(activity).activityProxy().onResume(activity);
    }

    public void onStop(Activity activity) {
        LogUtil.printLog("调用了onStop");
        createAdapter(activity).activityProxy().onStop(activity);
    }

    public void onRestart(Activity activity) {
        LogUtil.printLog("调用了onRestart");
        createAdapter(activity).activityProxy().onRestart(activity);
    }

    public void onStart(Activity activity) {
        LogUtil.printLog("调用了onStart");
        createAdapter(activity).activityProxy().onStart(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.printLog("调用了onActivityResult");
        createAdapter(activity).activityProxy().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        LogUtil.printLog("调用了onNewIntent");
        createAdapter(activity).activityProxy().onNewIntent(activity, intent);
    }

    /**
     * No activity is passed in here. It relies on the one stored by onCreate.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.printLog("调用了onConfigurationChanged");
        // When the adapter is already cached, the stored activity is only passed through.
        // Otherwise a null activity fails inside createAdapter and surfaces as
        // IllegalStateException.
        createAdapter(activity).activityProxy().onConfigurationChanged(activity, newConfig);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.printLog("调用了onRequestPermissionsResult");
        createAdapter(activity).activityProxy().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void updateUserInfo(Activity activity, S6User user) {
        LogUtil.printLog("调用了updateUserInfo");
        createAdapter(activity).userManagerProxy().updateUser(activity, user);
    }

    public void enterUserCenter(final Activity activity) {
        LogUtil.printLog("调用了enterUserCenter");
        // The adapter lookup runs inside the Runnable, so a load failure is thrown on the UI
        // thread and not to the caller. runOnUiThread runs the Runnable at once when the caller is
        // already on that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAdapter(activity).extendProxy().enterUserCenter(activity);
            }
        });
    }

    public void enterSdkBBS(final Activity activity) {
        LogUtil.printLog("调用了enterSdkBBS");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAdapter(activity).extendProxy().enterBBS(activity);
            }
        });
    }

    public void openKeFu(final Activity activity) {
        LogUtil.printLog("调用了openKeFu");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAdapter(activity).extendProxy().openKeFu(activity);
            }
        });
    }

    public void submitRoleInfo(Activity activity, S6RoleInfo roleInfo) {
        // roleInfo.toString() runs before forwarding, so a null roleInfo throws
        // NullPointerException here.
        LogUtil.printLog("调用了submitRoleInfo,角色信息：" + roleInfo.toString());
        createAdapter(activity).extendProxy().submitRoleInfo(activity, roleInfo);
    }

    public void onExit(final Activity activity, final IExitCallback exitCallback) {
        LogUtil.printLog("调用了onExit");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAdapter(activity).exitProxy().onExit(activity, exitCallback);
            }
        });
    }

    public void setUserListener(Activity activity, IUserListener userListener) {
        LogUtil.printLog("调用了setUserListener");
        createAdapter(activity).userManagerProxy().setUserListener(activity, userListener);
    }

    public void logout(final Activity activity) {
        LogUtil.printLog("调用了logout");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAdapter(activity).userManagerProxy().onLogout(activity);
            }
        });
    }

    public void login(final Activity activity) {
        LogUtil.printLog("调用了login");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAdapter(activity).userManagerProxy().onLogin(activity);
            }
        });
    }

    public void swichLogin(Activity activity) {
        LogUtil.printLog("调用了swichLogin");
        // Unlike login and logout, this runs on the calling thread.
        createAdapter(activity).userManagerProxy().swichLogin(activity);
    }

    public void pay(final Activity activity, final S6PayInfo payInfo) {
        LogUtil.printLog("调用了pay");
        // Stored before the Runnable is posted, so the pay screen the adapter opens can read it
        // through getPayInfo.
        SDK602.getInstance().setPayInfo(payInfo);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAdapter(activity).payProxy().onPay(activity, payInfo);
            }
        });
    }

    public void openRealNameVerCertified(final Activity activity, final IRealyNameListener realyNameListener) {
        LogUtil.printLog("调用了openRealNameVerCertified");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAdapter(activity).extendProxy().openRealNameVerCertified(activity, realyNameListener);
            }
        });
    }

    public void shareApp(final Activity activity) {
        LogUtil.printLog("调用了shareApp");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                createAdapter(activity).extendProxy().shareApp(activity);
            }
        });
    }

    public String getChannelUid() {
        return channelUid;
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public S6PayInfo getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(S6PayInfo payInfo) {
        this.payInfo = payInfo;
    }


    public boolean isPayView() {
        return isPayView;
    }

    public void setPayView(boolean payView) {
        // Every change is logged at error level under the tag "string", whatever the debug flags
        // say.
        Log.e("string", "setPayView="+payView);
        isPayView = payView;
    }
}
