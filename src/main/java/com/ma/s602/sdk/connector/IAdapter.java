/*
 * SDK602 loads one IAdapter by reflection and, for each call, asks it for one of five proxy
 * groups, then forwards the call along with the activity. Lifecycle, account, extension, exit and
 * pay calls each have their own group. An adapter may return itself for all five, as
 * ExampleAdapter does, or return separate objects.
 */
package com.ma.s602.sdk.connector;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.ma.s602.sdk.common.S6PayInfo;
import com.ma.s602.sdk.common.S6RoleInfo;
import com.ma.s602.sdk.entiy.S6User;

/**
 * A channel's adapter, which a game build hands in through com.ma.s602.sdk.adapter.AdapterProxy.
 */
public interface IAdapter {
    /**
     * SDK602 calls the accessor again on every forwarded call and does not keep the result, so
     * each accessor must return a non-null proxy every time.
     */
    IActivityProxy activityProxy();

    IUserManagerProxy userManagerProxy();

    IExtendProxy extendProxy();

    IExitProxy exitProxy();

    IPayProxy payProxy();

    /**
     * onConfigurationChanged gets the activity that SDK602 stored in onCreate, not one supplied by
     * the caller, so it is null if onCreate never ran.
     */
    interface IActivityProxy {
        void onCreate(Activity activity, IInitCallback initCallback);
        void onDestroy(Activity activity);
        void onPause(Activity activity);
        void onResume(Activity activity);
        void onStop(Activity activity);
        void onRestart(Activity activity);
        void onStart(Activity activity);
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
        void onNewIntent(Activity activity, Intent intent);
        void onConfigurationChanged(Activity activity, Configuration newConfig);
        void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * onLogin and onLogout arrive on the UI thread. updateUser, setUserListener and swichLogin
     * arrive on whatever thread the caller used.
     */
    interface IUserManagerProxy {
        void updateUser(Activity activity, S6User user);
        void setUserListener(Activity activity, IUserListener userListener);
        void onLogin(Activity activity);
        void onLogout(Activity activity);
        void swichLogin(Activity activity);
    }

    /**
     * Every method here except submitRoleInfo arrives on the UI thread. submitRoleInfo runs on the
     * caller's thread and always gets a non-null roleInfo.
     */
    interface IExtendProxy {
        void enterUserCenter(Activity activity);
        void enterBBS(Activity activity);
        void openKeFu(Activity activity);
        void submitRoleInfo(Activity activity, S6RoleInfo roleInfo);
        void openRealNameVerCertified(Activity activity, IRealyNameListener realyNameListener);
        void shareApp(Activity activity);
    }

    /**
     * Arrives on the UI thread.
     */
    interface IExitProxy {
        void onExit(Activity activity, IExitCallback exitCallback);
    }

    /**
     * Arrives on the UI thread; by then SDK602 has already stored the same pay info on itself.
     */
    interface IPayProxy {
        void onPay(Activity activity, S6PayInfo payInfo);
    }
}
