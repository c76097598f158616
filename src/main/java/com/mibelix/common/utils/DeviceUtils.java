/*
 * Builds a device JSON string. Every getDeviceInfoJson overload funnels into deviceInfo and
 * differs only in whether phone-state ids are allowed and whether a game id is added. The String
 * overload decides the permission through canReadPhoneState at call time. The other two take the
 * permission from the caller or fix it as false.
 */
package com.mibelix.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.mibelix.common.pojo.AndroidQ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small JSON of the device, the app and its ids; phone-state ids only when allowed.
 */
public class DeviceUtils {

    public static String getDeviceInfoJson(Application application, AndroidQ androidQ) {
        return getDeviceInfoJson(application, androidQ, false);
    }

    public static String getDeviceInfoJson(Application application, AndroidQ androidQ, String gameId) {
        return deviceInfo(application, androidQ, canReadPhoneState(application), gameId);
    }

    public static boolean canReadPhoneState(Context context) {
        // Checks the permission for this process's pid and uid, so a grant made after launch is
        // seen on the next call.
        return context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    public static String getDeviceInfoJson(Application application, AndroidQ androidQ, boolean allowPhoneState) {
        return deviceInfo(application, androidQ, allowPhoneState, null);
    }

    public static String toUnicode(String text, String charset) {
        return StringUtils.toUTF_8(text);
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private static String deviceInfo(Context context, AndroidQ androidQ, boolean allowPhoneState, String gameId) {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("package", context.getPackageName());
            json.put("version_name", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            json.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            // putOpt skips a null game id, so the key is absent rather than null; the overloads
            // without a gameId never add it.
            json.putOpt("game_id", gameId);
            // Without an AndroidQ, the three ids are left out of the JSON entirely.
            if (androidQ != null) {
                json.put("oaid", androidQ.oaid);
                json.put("vaid", androidQ.vaid);
                json.put("aaid", androidQ.aaid);
            }
            if (allowPhoneState) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    // putOpt leaves "imei" out when getDeviceId returns null.
                    json.putOpt("imei", tm.getDeviceId());
                } catch (SecurityException e) {
                    // from Android Q on only system apps may read it
                }
            }
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
