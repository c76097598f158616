/*
 * Wraps the MiCommplatform game SDK and a publisher HTTP backend behind static calls, all sharing
 * one lazily created instance that holds the current activity, the MiCommplatform app info and the
 * caller's callbacks. init must run first, from the Application: it reads manifest metadata,
 * starts MiCommplatform, records each newly created activity, shows the protocol dialog on the
 * main activity and fetches the initialization parameters. login waits for the protocol dialog,
 * runs MiCommplatform login, then exchanges uid and session with the backend for a token. pay
 * turns the caller's order JSON into a signed backend order, then launches MiCommplatform payment
 * with the returned order number and maps its result codes onto PayCallback.
 */
package com.jz.publication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mibelix.common.Initialization;
import com.mibelix.common.http.Convert;
import com.mibelix.common.http.HttpManager;
import com.mibelix.common.http.LzyResponse;
import com.mibelix.common.http.SimpleResponse;
import com.mibelix.common.http.callback.JsonCallback;
import com.mibelix.common.pojo.ProtocolUrl;
import com.mibelix.common.task.HeaderUpdater;
import com.mibelix.common.utils.SPUtils;
import com.mibelix.common.utils.StringUtils;
import com.mibelix.xiaomi.pojo.LoginResult;
import com.mibelix.xiaomi.pojo.OrderResult;
import com.mibelix.xiaomi.pojo.Role;
import com.mibelix.xiaomi.pojo.XiaomiInitializationParams;
import com.jz.publication.callback.ExitCallback;
import com.jz.publication.callback.LoginCallback;
import com.jz.publication.callback.LogoutCallback;
import com.jz.publication.callback.PayCallback;
import com.jz.publication.callback.ReportCallback;
import com.jz.publication.callback.VerifyCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public method is static and reads or writes fields of the single instance from
 * getInstance, so callbacks set in one place are seen by later login, pay and report calls.
 */
public class PublicationSDK {
    private static final String TAG = "PublicationSDK";
    /**
     * Written by onCreate and again by every onActivityCreated, so it holds the most recently
     * created activity; reportUserGameInfoData submits role data against it.
     */
    private Activity activity;
    /**
     * Filled from the MAIN_ACTIVITY metadata and compared with each created activity's class name;
     * a missing key leaves null, which never equals a class name, so no protocol dialog is shown.
     */
    private String mainActivityName = "";
    /**
     * Set to true when MiCommplatform reports the end of its splash; nothing in this class resets
     * it.
     */
    public static boolean miSplashEnd;
    private XiaomiInitializationParams xiaomiInitializationParams;
    /**
     * Java class initialization builds the instance once, on the first call to getInstance,
     * without explicit locking.
     */
    static class PublicationSDKHolder {
        private final static PublicationSDK instance = new PublicationSDK();
    }

    private PublicationSDK() {}

    static PublicationSDK getInstance() {
        return PublicationSDKHolder.instance;
    }

    /**
     * Built in init from the manifest app id and key before being passed to MiCommplatform.Init.
     */
    private MiAppInfo appInfo;
    /**
     * The agreement and privacy URLs of the init params, once getGoodsAndPrivavy has them.
     */
    public static ProtocolUrl goodsAndPrivacy;

    public static void onCreate(Activity activity) {
        getInstance().activity = activity;
    }

    /**
     * Starts its own parameter request, separate from the one in init, and touches no
     * Initialization state. Each success replaces goodsAndPrivacy; nothing here sets it when the
     * request fails, so it stays null until a response arrives.
     */
    public static void getGoodsAndPrivavy() {
        Initialization.getInitialParamsAsync(new JsonCallback<LzyResponse<XiaomiInitializationParams>>() {
            @Override
            public void onSuccess(Response<LzyResponse<XiaomiInitializationParams>> response) {
                XiaomiInitializationParams data = response.body().data;
                goodsAndPrivacy = new ProtocolUrl(data.ptl, data.pvy, data.pgc);
            }
        });
    }

    /**
     * Must be called with the Application whose manifest carries MAIN_ACTIVITY, MI_APP_ID and
     * MI_APP_KEY metadata. HTTP setup happens after MiCommplatform.Init but before the parameter
     * request that depends on it.
     */
    public static void init(Application application) {
        try {
            ApplicationInfo applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            getInstance().mainActivityName = applicationInfo.metaData.getString("MAIN_ACTIVITY");
            // A missing key yields null, and the replace call below then throws a
            // NullPointerException, which the NameNotFoundException catch does not handle.
            String appId = applicationInfo.metaData.getString("MI_APP_ID");
            String appKey = applicationInfo.metaData.getString("MI_APP_KEY");
            getInstance().appInfo = new MiAppInfo();
            // Single quotes are stripped from the metadata value, so a stored value of '12345' is
            // passed on as 12345.
            getInstance().appInfo.setAppId(appId.replace("'",""));//App_ID
            getInstance().appInfo.setAppKey(appKey.replace("'",""));//App_Key

            MiCommplatform.Init(application, getInstance().appInfo, new OnInitProcessListener() {
                @Override
                public void finishInitProcess(List<String> list, int code) {
                    // The success message is logged whatever code and list MiCommplatform hands
                    // back.
                    Log.i(TAG, "Init success");
                }

                @Override
                public void onMiSplashEnd() {
                    miSplashEnd = true;
                }
            });
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                getInstance().activity = activity;
                // Only the main activity triggers the protocol dialog; other activities just
                // become the current activity.
                if (activity.getClass().getName().equals(getInstance().mainActivityName)) {
                    Initialization.getInstance().showProtocolDialog(activity);
                    // Once the dialog has been dealt with, the HeaderUpdater latch is decreased
                    // and MiCommplatform is told the user agreed. login also decreases the latch
                    // in its own done callback, so it is decreased once per completed wait.
                    Initialization.getInstance().afterProtocolDialogShow(activity, new Initialization.WaitProtocolShowListener() {
                        @Override
                        public void done() {
                            HeaderUpdater.getInstance().decreaseLatch();
                            MiCommplatform.getInstance().onUserAgreed(activity);
                        }
                    });
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        HttpManager.init(application);
        HeaderUpdater.getInstance().init(application);
        // Fills the shared Initialization state from the backend: whether to show the dialog, the
        // protocol URLs (also persisted under "protocol_url") and the stored params. initialCdl is
        // counted down only after those fields are set, and only on success.
        Initialization.getInitialParamsAsync(new JsonCallback<LzyResponse<XiaomiInitializationParams>>() {
            @Override
            public void onSuccess(Response<LzyResponse<XiaomiInitializationParams>> response) {
                XiaomiInitializationParams data = response.body().data;
                PublicationSDK.getInstance().xiaomiInitializationParams = data;
                Initialization.getInstance().ifShowProtocolDialog = data.protocolBox;
                Initialization.getInstance().protocolUrl = new ProtocolUrl(data.ptl, data.pvy, data.pgc);
                SPUtils.setObjectCommit(OkGo.getInstance().getContext(), "protocol_url", Initialization.getInstance().protocolUrl);
                Initialization.getInstance().initialCdl.countDown();
            }
        });
    }

    private LoginCallback loginCallback;
    private LogoutCallback logoutCallback;
    /**
     * A null callback is logged and ignored, keeping any previously set callback.
     */
    public static void setLoginCallback(LoginCallback loginCallback) {
        if (null == loginCallback) {
            Log.e(TAG, "loginCallback cannot be null!");
            return;
        }
        getInstance().loginCallback = loginCallback;
    }

    public static void setLogoutCallback(LogoutCallback logoutCallback) {
        if (null == logoutCallback) {
            Log.e(TAG, "logoutCallback cannot be null!");
            return;
        }
        getInstance().logoutCallback = logoutCallback;
    }

    /**
     * Does nothing but log when no LoginCallback is set. Otherwise the MiCommplatform login is
     * deferred until the protocol dialog wait completes.
     */
    public static void login(final Activity activity) {
        if (null == getInstance().loginCallback) {
            Log.e(TAG, "please call setLoginCallback() first in Activity#onCreate()!");
            return;
        }
        Initialization.getInstance().afterProtocolDialogShow(activity, new Initialization.WaitProtocolShowListener() {
            @Override
            public void done() {
                HeaderUpdater.getInstance().decreaseLatch();
                miLogin(activity);
            }
        });
    }

    /**
     * Code 0 goes on to the backend exchange; -18006 and any other non-zero code are reported to
     * loginCallback with that code.
     */
    private static void miLogin(final Activity activity) {
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {

                if (code == 0) {//login success
                    notifyServerLogin(miAccountInfo.getUid(), miAccountInfo.getSessionId());
                    return;
                }

                if(-18006 == code) {
                    getInstance().loginCallback.onFailure("请不要重复操作", -18006);
                    return;
                }

                getInstance().loginCallback.onFailure("登录失败", code);
            }


        });
    }

    /**
     * Sends the MiCommplatform uid and session id. A backend code of 0 yields the response data
     * serialized to JSON as the token passed to onSuccess; any other code, or a transport error,
     * is forwarded to onFailure.
     */
    private static void notifyServerLogin(String uid, String sessionId) {
        PostRequest<LzyResponse<LoginResult>> postRequest = OkGo.<LzyResponse<LoginResult>>post("https://api.sdk-host.example/publisher/sdk/v1/xm/user").params("uid", uid).params("m_session", sessionId);
        postRequest.execute(new JsonCallback<LzyResponse<LoginResult>>() {
            @Override
            public void onSuccess(Response<LzyResponse<LoginResult>> response) {
                LzyResponse<LoginResult> body = response.body();
                if (body.code == 0) {
                    String token = Convert.toJson(body.data);
                    getInstance().loginCallback.onSuccess(token);
                } else {
                    getInstance().loginCallback.onFailure(body.message, body.code);
                }
            }

            @Override
            public void onError(String exceptionMessage, int exceptionCode) {
                getInstance().loginCallback.onFailure(exceptionMessage, exceptionCode);
            }
        });
    }

    private PayCallback payCallback;
    /**
     * Unlike the other setters this accepts null, in which case pay logs and returns.
     */
    public static void setPayCallback(PayCallback payCallback) {
        getInstance().payCallback = payCallback;
    }

    /**
     * Two asynchronous stages: createOrderAsync registers the order with the backend, and only its
     * success reaches obtained, which starts the MiCommplatform payment.
     */
    public static void pay(final Context context, String orderInfo) {
        if (null == getInstance().payCallback) {
            Log.e(TAG, "please call setPayCallback() first in Activity#onCreate()!");
            return;
        }
        createOrderAsync(context, orderInfo, new OrderIdObtainListener() {
            @Override
            public void obtained(MiBuyInfo miBuyInfo) {
                try {
                    // The context must be an Activity. Otherwise the cast throws, and the catch below
                    // reports it to payCallback.
                    MiCommplatform.getInstance().miUniPay((Activity) context, miBuyInfo, new OnPayProcessListener() {
                        @Override
                        public void finishPayProcess(int code) {
                            // Only the listed codes reach the callback. -18004 and -12 are both
                            // reported as -12, -18006 shows a toast without calling payCallback,
                            // and any other code produces no callback at all.
                            switch (code) {
                                case -102:
                                    getInstance().payCallback.onFailure("请先登录", -102);
                                    // context was already cast to Activity to start the payment,
                                    // so this check passes whenever this listener runs; the
                                    // failure is reported before login restarts.
                                    if (context instanceof Activity) {
                                        miLogin((Activity) context);
                                    }
                                    break;
                                case -18003:
                                    getInstance().payCallback.onFailure("支付失败", -18003);
                                    break;
                                case 0:
                                    getInstance().payCallback.onSuccess("支付成功");
                                    break;
                                case -18004:
                                case -12:
                                    getInstance().payCallback.onFailure("支付取消", -12);
                                    break;
                                case -18005:
                                    getInstance().payCallback.onFailure("重复购买", -18005);
                                    break;
                                case -18006:
                                    Toast.makeText(context, "正在处理中，不要重复操作", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    getInstance().payCallback.onFailure(ex.getMessage(), -1);
                }
            }
        });
    }

    /**
     * Parses orderInfo, posts a signed order to the backend and, when the backend returns code 0,
     * builds the MiBuyInfo handed to the listener. Every failure along the way goes to
     * payCallback.
     */
    private static void createOrderAsync(final Context context, final String orderInfo, final OrderIdObtainListener orderIdObtainListener) {
        try {
            // Invalid JSON is logged and reported to payCallback.
            JSONObject orderInfoJson = new JSONObject(orderInfo);
            // optString with a "" default turns each missing key into an empty string rather than
            // failing.
            String orderId = orderInfoJson.optString("orderId", "");
            final String amount = orderInfoJson.optString("amount", "");
            String productName = orderInfoJson.optString("productName", "");
            String productDesc = orderInfoJson.optString("productDesc", "");
            String callbackUrl = orderInfoJson.optString("callbackUrl", "");
            String attach = orderInfoJson.optString("attach", "");
            String extendData = orderInfoJson.optString("extend_data", "");

            String serverId = orderInfoJson.optString("serverId", "");
            final String serverName = orderInfoJson.optString("serverName", "");
            final String roleId = orderInfoJson.optString("roleId", "");
            final String roleName = orderInfoJson.optString("roleName", "");
			// These role fields go only into the MiBuyInfo extra bundle; they are not part of the
			// signed backend request.
			final String partyName = orderInfoJson.optString("guild_name", "");
			final String roleLevel = orderInfoJson.optString("role_level", "");
			final String vipLevel = orderInfoJson.optString("vip_level", "");
			final String currency = orderInfoJson.optString("currency", "");

            // A TreeMap keeps keys sorted, so the signer and the request see the same alphabetical
            // order: callback_url, extend_data, game_num, props_name, role_id, role_name,
            // server_id, server_name, value.
            TreeMap<String, String> requestData = new TreeMap<String, String>();
            requestData.put("game_num", orderId);
            requestData.put("value", amount);
            requestData.put("props_name", productName);
            requestData.put("callback_url", callbackUrl);
            requestData.put("extend_data", extendData);

            requestData.put("server_id", serverId);
            requestData.put("server_name", serverName);
            requestData.put("role_id", roleId);
            requestData.put("role_name", roleName);

            String sign = StringUtils.encryptPaySign(context, requestData);
            // The sign is added only after it is computed, so it is not part of its own input.
            requestData.put("sign", sign);

            HttpParams params = new HttpParams();
            // Copies every entry, sign included, into the request parameters in the same sorted
            // order.
            for (String key : requestData.keySet()) {
                params.put(key, requestData.get(key));
            }
            PostRequest<LzyResponse<OrderResult>> postRequest = OkGo.<LzyResponse<OrderResult>>post("https://api.sdk-host.example/publisher/sdk/v1/order").params(params);
            postRequest.execute(new JsonCallback<LzyResponse<OrderResult>>() {
                @Override
                public void onSuccess(Response<LzyResponse<OrderResult>> response) {
                    LzyResponse<OrderResult> body = response.body();
                    if (body.code == 0) {
                        OrderResult result = body.data;
                        if (null != orderIdObtainListener) {
                            // The amount is read as an integer string and divided by 100 with the
                            // fraction cut off, so "650" becomes 6 and "99" becomes 0. An empty or
                            // non-numeric amount is reported to payCallback instead.
                            int payAmount;
                            try {
                                payAmount = (int)(Integer.parseInt(amount) / 100.0f);
                            } catch (NumberFormatException ex) {
                                getInstance().payCallback.onFailure(ex.getMessage(), -1);
                                return;
                            }
                            MiBuyInfo miBuyInfo = new MiBuyInfo();
                            // Both the order id and the user info carry the backend's order
                            // number, which links the payment to the order created above.
                            miBuyInfo.setCpOrderId(result.getNumber());
                            miBuyInfo.setCpUserInfo(result.getNumber());
                            miBuyInfo.setAmount(payAmount);
							Bundle bundle = new Bundle();
							bundle.putString("balance", currency);
							bundle.putString("vip", vipLevel);
							bundle.putString("lv", roleLevel);
							bundle.putString("partyName", partyName);
							bundle.putString("roleName", roleName);
							bundle.putString("roleId", roleId);
							bundle.putString("serverName", serverName);
							miBuyInfo.setExtraInfo(bundle);
                            orderIdObtainListener.obtained(miBuyInfo);
                        } else {
                            Log.e(TAG, "orderIdObtainListener cannot be null!");
                        }
                    } else {
                        // A non-zero backend code stops the flow here, and the listener is never
                        // called.
                        getInstance().payCallback.onFailure(body.message, body.code);
                    }
                }

                @Override
                public void onError(String exceptionMessage, int exceptionCode) {
                    getInstance().payCallback.onFailure(exceptionMessage, exceptionCode);
                }
            });
        } catch (org.json.JSONException ex) {
            ex.printStackTrace();
            getInstance().payCallback.onFailure(ex.getMessage(), -1);
        }
    }

    /**
     * Hand-rolled constants for the report type field; only CREATE (1) and ENTER_GAME (4) are
     * checked, to decide whether role data also goes to MiCommplatform.
     */
    static class RoleActionType {
        public static final RoleActionType CREATE = new RoleActionType(1);//新建角色
        public static final RoleActionType LEVEL_UP = new RoleActionType(2);//角色升级
        public static final RoleActionType VIP_LEVEL_UP = new RoleActionType(3);//VIP升级
        public static final RoleActionType ENTER_GAME = new RoleActionType(4);//进入游戏

        int value;
        private RoleActionType(int value) {
            this.value = value;
        }
    }

    /**
     * Invalid JSON is only logged; the defaults above remain, so an empty role with type 0 is
     * still uploaded. reportCallback is not invoked on any path.
     */
    public static void reportUserGameInfoData(String playInfo, ReportCallback reportCallback) {
        String roleId = "";
        String roleName = "";
        int roleLevel = 0;
        String serverId = "";
        String serverName = "";
        String rolePower = "";
        int vipLevel = 0;
        String currency = "";
        String bindCurrency = "";
        int type = 0;
        try {
            JSONObject json = new JSONObject(playInfo);
            roleId = json.optString("roleId", "");
            roleName = json.optString("roleName", "");
            roleLevel = json.optInt("roleLevel", 0);
            // The caller's realmId and realmName become the server id and server name, which are
            // also reused as the zone fields below.
            serverId = json.optString("realmId", "");
            serverName = json.optString("realmName", "");

            rolePower = json.optString("rolePower", "");
            vipLevel = json.optInt("vipLevel", 0);
            currency = json.optString("currency", "");
            bindCurrency = json.optString("bindCurrency", "");
            type = json.optInt("type", 0);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        // Numeric levels are sent as strings, so a missing roleLevel becomes "0".
        Role role = new Role.Builder()
                .roleName(roleName)
                .roleId(roleId)
                .rolePower(rolePower)
                .serverId(serverId)
                .serverName(serverName)
                .roleLevel(String.valueOf(roleLevel))
                .vipLevel(String.valueOf(vipLevel))
                .currency(currency)
                .bindCurrency(bindCurrency)
                .build();
        // The backend upload happens for every type, including 0 and unknown values.
        uploadRoleAction(role, type);

        RoleData data = new RoleData();
        data.setLevel(String.valueOf(roleLevel));
        data.setRoleId(roleId);
        data.setRoleName(roleName);
        data.setServerId(serverId);
        data.setServerName(serverName);
        data.setZoneId(serverId);
        data.setZoneName(serverName);
        // For example, type 2 (LEVEL_UP) is uploaded above but not submitted here; types 1 and 4
        // go to MiCommplatform using the last created activity.
        if (type == RoleActionType.CREATE.value || type == RoleActionType.ENTER_GAME.value) {
            MiCommplatform.getInstance().submitRoleData(getInstance().activity, data);
        }
    }

    /**
     * Fire-and-forget upload: onSuccess is empty, so the response is not examined.
     */
    private static void uploadRoleAction(Role role, int type) {
        PostRequest<SimpleResponse> postRequest = OkGo.<SimpleResponse>post("https://api.sdk-host.example/publisher/sdk/v1/data/role")
                .params("server_id", role.serverId)
                .params("server_name", role.serverName)
                .params("role_id", role.roleId)
                .params("role_name", role.roleName)
                .params("role_level", role.roleLevel)
                .params("role_power", role.rolePower)
                .params("vip_level", role.vipLevel)
                .params("currency", role.currency)
                .params("bind_currency", role.bindCurrency)
                .params("type", type);
        postRequest.execute(new JsonCallback<SimpleResponse>() {
            @Override
            public void onSuccess(Response<SimpleResponse> response) {
            }
        });
    }

    public static void logout(Context context) {

    }

    public static void verify(Activity activity, VerifyCallback verifyCallback) {

    }

    /**
     * A null callback is logged and MiCommplatform is not asked to exit. Only code 10001 reaches
     * exitCallback.onSuccess; any other code produces no callback.
     */
    public static void exit(final Activity activity, final ExitCallback exitCallback) {
        if (null == exitCallback) {
            Log.e(TAG, "exitCallback cannot be null!");
            return;
        }
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                if (code == 10001) {
                    exitCallback.onSuccess();
                }
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
