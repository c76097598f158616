// Example of a channel adapter that a game build hands in: it notes each call SDK602 forwards.
package com.ma.s602.sdk.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.ma.s602.sdk.common.S6PayInfo;
import com.ma.s602.sdk.common.S6RoleInfo;
import com.ma.s602.sdk.connector.IAdapter;
import com.ma.s602.sdk.connector.IExitCallback;
import com.ma.s602.sdk.connector.IInitCallback;
import com.ma.s602.sdk.connector.IRealyNameListener;
import com.ma.s602.sdk.connector.IUserListener;
import com.ma.s602.sdk.entiy.S6User;

import java.util.ArrayList;
import java.util.List;

/**
 * One object serves as the adapter and as all five proxy groups. Every call that SDK602 forwards
 * therefore lands in a method here that records the call.
 */
public class ExampleAdapter implements IAdapter, IAdapter.IActivityProxy, IAdapter.IUserManagerProxy,
        IAdapter.IExtendProxy, IAdapter.IExitProxy, IAdapter.IPayProxy {
    /**
     * Static and shared by every instance. Entries pile up across calls and runs, and nothing in
     * this class clears them.
     */
    public static final List<String> calls = new ArrayList<>();

    /**
     * Appends first, then prints with an "[adapter]" prefix, so the list order matches the order
     * in which the forwarded calls ran.
     */
    private void note(String call) {
        calls.add(call);
        System.out.println("[adapter] " + call);
    }

    /**
     * Each accessor returns this, so createAdapter(...).activityProxy() and the other four
     * accessors all reach this same object.
     */
    @Override public IActivityProxy activityProxy() { return this; }
    @Override public IUserManagerProxy userManagerProxy() { return this; }
    @Override public IExtendProxy extendProxy() { return this; }
    @Override public IExitProxy exitProxy() { return this; }
    @Override public IPayProxy payProxy() { return this; }

    /**
     * Only records the call: the init callback is never invoked, so a caller waiting on it gets no
     * answer from this adapter.
     */
    @Override public void onCreate(Activity activity, IInitCallback initCallback) { note("onCreate"); }
    @Override public void onDestroy(Activity activity) { note("onDestroy"); }
    @Override public void onPause(Activity activity) { note("onPause"); }
    @Override public void onResume(Activity activity) { note("onResume"); }
    @Override public void onStop(Activity activity) { note("onStop"); }
    @Override public void onRestart(Activity activity) { note("onRestart"); }
    @Override public void onStart(Activity activity) { note("onStart"); }
    @Override public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { note("onActivityResult"); }
    @Override public void onNewIntent(Activity activity, Intent intent) { note("onNewIntent"); }
    @Override public void onConfigurationChanged(Activity activity, Configuration newConfig) { note("onConfigurationChanged"); }
    @Override public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) { note("onRequestPermissionsResult"); }
    @Override public void updateUser(Activity activity, S6User user) { note("updateUser"); }
    @Override public void setUserListener(Activity activity, IUserListener userListener) { note("setUserListener"); }
    /**
     * Recorded as "login" and "logout" rather than by method name, so the list shows the names of
     * the SDK602 calls.
     */
    @Override public void onLogin(Activity activity) { note("login"); }
    @Override public void onLogout(Activity activity) { note("logout"); }
    @Override public void swichLogin(Activity activity) { note("swichLogin"); }
    @Override public void enterUserCenter(Activity activity) { note("enterUserCenter"); }
    @Override public void enterBBS(Activity activity) { note("enterBBS"); }
    @Override public void openKeFu(Activity activity) { note("openKeFu"); }
    /**
     * For the example's role the entry is "submitRoleInfo S6RoleInfo{roleId=r1, roleLevel=10,
     * roleName=Ann, submitType=ENTER_GAME, zoneId=s1}".
     */
    @Override public void submitRoleInfo(Activity activity, S6RoleInfo roleInfo) { note("submitRoleInfo " + roleInfo); }
    @Override public void openRealNameVerCertified(Activity activity, IRealyNameListener listener) { note("openRealNameVerCertified"); }
    @Override public void shareApp(Activity activity) { note("shareApp"); }
    /**
     * The exit callback is not called; only the name is recorded.
     */
    @Override public void onExit(Activity activity, IExitCallback exitCallback) { note("onExit"); }
    /**
     * payInfo must be non-null because its order id is read here. Order id NO7 gives the entry
     * "pay NO7".
     */
    @Override public void onPay(Activity activity, S6PayInfo payInfo) { note("pay " + payInfo.getS6OrderId()); }
}
