/*
 * Sets up the shared OkGo HTTP client and maintains its common request headers. init must run
 * first. It builds the OkHttp client with its interceptors, then registers an Info header of
 * device data built without phone-state access and an Authorization header read from preferences.
 * Later, PermissionExplanationDialog calls updateInfoHeader with getInfoHeader output to refresh
 * the device data once phone-state access is granted.
 */
package com.mibelix.common.http;

import android.app.Application;

import com.mibelix.common.http.interceptor.HandleErrorInterceptor;
import com.mibelix.common.http.interceptor.LoginResultInterceptor;
import com.mibelix.common.pojo.AndroidQ;
import com.mibelix.common.utils.DeviceUtils;
import com.mibelix.common.utils.SPUtils;
import com.mibelix.common.utils.StringUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;

import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class HttpManager {

    private static final String TAG = "HttpManager";

    public static void init(Application application) {
        // The order matters because OkGo must be initialised before addCommonHeaders is used on
        // it.
        initOkGoConfig(application);
        updateInfoHeader(getInfoHeader(application, null, false));
        updateAuthHeader(application);
    }

    private static void initOkGoConfig(Application application) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Application interceptors run in the order they were added on the way out. That makes
        // HandleErrorInterceptor the outermost one, so it sees each response last, after
        // LoginResultInterceptor and logging.
        builder.addInterceptor(new HandleErrorInterceptor());
        builder.addInterceptor(new LoginResultInterceptor());
        //创建日志拦截器
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        //获取日志级别枚举类，不输出请求头和请求体，避免授权信息写入日志
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;
        //传入日志级别枚举类
        loggingInterceptor.setPrintLevel(level);
        //传入日志颜色
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);
        OkGo.getInstance().init(application)
                .setOkHttpClient(builder.build());
    }

    /**
     * 设置请求公共的Info头
     *
     * @param info 设备信息串
     */
    public static void updateInfoHeader(String info) {
        HttpHeaders httpHeaders = new HttpHeaders("Info", info);
        OkGo.getInstance().addCommonHeaders(httpHeaders);
    }

    private static void updateAuthHeader(Application application) {
        // The token is read only once, at init, so a token saved later reaches requests only
        // through another header update.
        String authorization = SPUtils.getString(application, "Authorization");
        HttpHeaders httpHeaders = new HttpHeaders("Authorization", authorization);
        OkGo.getInstance().addCommonHeaders(httpHeaders);
    }

    /**
     * 获取设备信息的json串，经StringUtils.toUTF_8处理
     */
    public static String getInfoHeader(Application application, AndroidQ androidQ) {
        return StringUtils.toUTF_8(DeviceUtils.getDeviceInfoJson(application, androidQ));
    }

    /**
     * 获取设备信息的json串，经StringUtils.toUTF_8处理
     */
    public static String getInfoHeader(Application application, AndroidQ androidQ, boolean isAllowReadWxOrPhone) {
        // The flag is passed straight through to DeviceUtils. init supplies false, and the
        // permission dialog supplies true after READ_PHONE_STATE is granted.
        return StringUtils.toUTF_8(DeviceUtils.getDeviceInfoJson(application, androidQ, isAllowReadWxOrPhone));
    }
}
