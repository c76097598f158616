// Stand-in for the Xiaomi game centre SDK (sign-in, billing, exit dialog), which is not rebuilt:
// sign-in makes an account, pay answers unpaid (-18004) unless a test's own call sets another code,
// the exit dialog answers 10001, submitted roles are kept.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class MiCommplatform {
    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private MiAppInfo appInfo;
    private int nextLoginCode = 0;
    private int payCode = -18004;
    public boolean userAgreed;
    public MiBuyInfo lastBuyInfo;
    public final List<RoleData> submittedRoles = new ArrayList<>();

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        INSTANCE.appInfo = appInfo;
        listener.finishInitProcess(Collections.<String>emptyList(), 0);
        listener.onMiSplashEnd();
    }

    /** Test use only: the answer of the next sign-in (0 signs in). */
    public void setNextLoginCode(int code) {
        nextLoginCode = code;
    }

    /** Test use only: the answer of every later payment. */
    public void setPayCode(int code) {
        payCode = code;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        int code = nextLoginCode;
        nextLoginCode = 0;
        if (code != 0) {
            listener.finishLoginProcess(code, null);
            return;
        }
        String uid = String.valueOf(Math.abs((appInfo.getAppId() + activity.getPackageName()).hashCode()));
        listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString()));
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        lastBuyInfo = buyInfo;
        listener.finishPayProcess(payCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(10001);
    }

    public void submitRoleData(Activity activity, RoleData roleData) {
        submittedRoles.add(roleData);
    }
}
