/*
 * Bridges a game page in a WebView to a publishing platform's login and role-reporting services.
 * Login runs through PublicationSDK, or through serverLogin, which trades an id and token for a
 * slug over HTTP. On success the slug and an auth value are passed to the page's JavaScript
 * through setLoginMsg. Two LiveData flags, login and loading, are observed from construction and
 * set the visibility and enabled state of the login views. Methods that need the activity reach it
 * only through the weak WebView reference and skip their work when it is gone or is not a
 * MainActivity.
 */
package com.talvalio.moli602.channel

import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.mibelix.platformh5sdk.webview.showToast
import com.google.gson.Gson
import com.talvalio.moli602.MainActivity
import com.talvalio.moli602.R
import com.talvalio.moli602.bean.PlatformUser
import com.mibelix.xiaomi.pojo.Role
import com.talvalio.moli602.bean.Sdk602User
import com.talvalio.moli602.bean.SlugBean
import com.mibelix.xiaomi.pojo.PayParams
import com.mibelix.common.http.callback.JsonCallback
import com.mibelix.common.http.LzyResponse
import com.talvalio.moli602.util.logE
import com.jz.publication.PublicationSDK
import com.jz.publication.callback.LoginCallback
import com.talvalio.publication.login.ChannelUser
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.ma.s602.sdk.SDK602
import com.ma.s602.sdk.common.S6RoleInfo
import com.ma.s602.sdk.common.S6SubmitType
import java.lang.ref.WeakReference

/**
 * Keeps the WebView only weakly, so this object does not keep the activity alive; each call
 * resolves it again.
 */
class ChannelImp(
    val webViewWeakReference: WeakReference<WebView>
) : IChannel {
    /**
     * Starts false, so the login views are shown until a login succeeds; true hides them.
     */
    val login = MutableLiveData<Boolean>().apply { value = false }
    /**
     * True while a login is pending; the observer then disables the login views.
     */
    val loading = MutableLiveData<Boolean>().apply { value = false }

    /**
     * The number, not the name, is sent as the "type" parameter, so LEVEL_UP is sent as 2.
     */
    private enum class RoleActionType(val value: Int) { //上传游戏中角色行为类型 1创建角色/2角色升级/3 vip等级变化/4进入游戏
        CREATE(1),
        LEVEL_UP(2),
        VIP_LEVEL_UP(3),
        ENTER_GAME(4)
    }

    /**
     * Runs after login and loading are set up because they are declared above it. observeForever
     * at once delivers their current false values, so the views start visible and enabled. Because
     * it calls observeForever, the constructor must run on the main thread.
     */
    init {
        observe()
    }

    val gson by lazy { Gson() }

    /**
     * Resets login to false so the login views reappear, starts the SDK login at once, and wires
     * the login button to start it again.
     */
    override fun login() {

        login.value = false
        Log.e("logingcalled", "loginnnnnn")
        // Without a MainActivity nothing happens: no callback is set and the button is not wired.
        val mainActivity = webViewWeakReference.get()?.context as? MainActivity
        if (mainActivity != null) {
            // On success the SDK result JSON is parsed into ChannelUser, and its slug and
            // authToken go to the page's setLoginMsg; either outcome clears loading.
            PublicationSDK.setLoginCallback(object : LoginCallback {
                override fun onSuccess(result: String) {
                    loading.value = false
                    login.value = true
                    val channelUser = gson.fromJson(result, ChannelUser::class.java)
                    mainActivity.shWebView.callJsMethod(
                        "setLoginMsg",
                        gson.toJson(PlatformUser(channelUser.slug, channelUser.authToken))
                    )
                }

                override fun onFailure(msg: String, code: Int) {
                    loading.value = false
                }
            })
            // Loading is raised before the SDK call, so the views are disabled while the SDK login
            // is in progress.
            loading.value = true
            PublicationSDK.login(mainActivity)
            // safeClick drops taps within 1500 ms of the last accepted one, on top of the disabled
            // state that loading gives.
            mainActivity.findViewById<TextView>(R.id.tv_click_login).safeClick {
                loading.value = true
                PublicationSDK.login(mainActivity)
                PublicationSDK.setLoginCallback(object : LoginCallback {
                    override fun onSuccess(result: String) {
                        loading.value = false
                        login.value = true
                        val channelUser = gson.fromJson(result, ChannelUser::class.java)
                        mainActivity.shWebView.callJsMethod(
                            "setLoginMsg",
                            gson.toJson(PlatformUser(channelUser.slug, channelUser.authToken))
                        )
                    }

                    override fun onFailure(msg: String, code: Int) {
                        loading.value = false
                    }
                })
            }
        }
    }

    var called = false
    var id: String? = null
    var tokenn: String? = null
    var idd: String? = null

    private fun observe() {
        // Both login views share one state: true hides tv_click_login and v_login, and false shows
        // them.
        login.observeForever { b ->
            webViewWeakReference.get()?.context?.let { c ->
                if (c is MainActivity) {
                    c.findViewById<TextView>(R.id.tv_click_login).visibility = if (b) View.GONE else View.VISIBLE
                    c.findViewById<RelativeLayout>(R.id.v_login).visibility = if (b) View.GONE else View.VISIBLE
                }
            }
        }
        // Loading toggles only isEnabled, so a pending login leaves the views shown but
        // unresponsive to taps.
        loading.observeForever { b ->
            webViewWeakReference.get()?.context?.let { c ->
                if (c is MainActivity) {
                    c.findViewById<TextView>(R.id.tv_click_login).isEnabled = !b
                    c.findViewById<RelativeLayout>(R.id.v_login).isEnabled = !b
                }
            }
        }
    }

    override fun pay(platformPayParam: PayParams) {
        val mainActivity = webViewWeakReference.get()?.context as? MainActivity
    }

    /**
     * The four role callbacks differ only in the action type they pass on, which is sent as a type
     * value from 1 to 4.
     */
    override fun onCreateRole(role: Role) {

        uploadRoleAction(role, RoleActionType.CREATE)
    }

    override fun onRoleLevelUp(role: Role) {
        uploadRoleAction(role, RoleActionType.LEVEL_UP)

    }

    override fun onVipRoleLevelUp(role: Role) {
        uploadRoleAction(role, RoleActionType.VIP_LEVEL_UP)
    }

    override fun onEnterGame(role: Role) {
        uploadRoleAction(role, RoleActionType.ENTER_GAME)
    }

    override fun logout() {
        val mainActivity = webViewWeakReference.get()?.context as? MainActivity
    }

    /**
     * Set back to true in onFinish, which OkGo calls once a serverLogin request ends, whether it
     * succeeded or failed.
     */
    var canLoginCalled: Boolean = true
    /**
     * Posts auth_info, the JSON of Sdk602User(token, id), to the slug endpoint with the id
     * appended to the path; a progress indicator is shown until the request finishes.
     */
    fun serverLogin(id: String, token: String) {
        val mainActivity = webViewWeakReference.get()?.context as? MainActivity
        if (mainActivity != null) {

            val url = "https://api.publisher-platform.example/publisher/sdk/v1/user/slug/" + id
            val authBody = gson.toJson(Sdk602User(token, id))
            mainActivity.showProgress("")
            // Tagged with its own url, so pending requests can be cancelled through OkGo by that
            // tag.
            OkGo.post<LzyResponse<SlugBean>>(url)
                .tag(url)
                .params("auth_info", authBody)
                .execute(object : JsonCallback<LzyResponse<SlugBean>>() {
                    override fun onSuccess(response: Response<LzyResponse<SlugBean>>?) {
                        // Login succeeds only if the body has data and the raw response has an
                        // Authorization header. That header's value, not the token passed in, is
                        // sent to the page with the slug. Otherwise the login flag is left
                        // unchanged.
                        response?.body()?.data?.let { slugBean ->
                            if (response.rawResponse?.headers() != null && response.rawResponse.headers()["Authorization"] != null) {
                                val headers = response.rawResponse.headers()
                                val auth = headers["Authorization"]
                                val platformUser = PlatformUser(slugBean.slug, auth)
                                mainActivity.shWebView.callJsMethod(
                                    "setLoginMsg",
                                    gson.toJson(platformUser)
                                )
                                login.value = true
                            }
                        }
                    }

                    override fun onFinish() {
                        super.onFinish()
                        mainActivity.hideProgress()
                        canLoginCalled = true
                    }

                    // Only a non-null error message is shown as a toast.
                    override fun onError(errorMsg: String?, code: Int) {
                        super.onError(errorMsg, code)
                        errorMsg?.let { msg ->
                            mainActivity.showToast(msg)
                        }
                    }
                })
        }
    }

    /**
     * Copies the role's id, level, name and server id, plus the submit type, into an S6RoleInfo
     * and passes it to SDK602 with the activity. Nothing is sent without a MainActivity.
     */
    fun sdk602RoleEvent(role: Role, s6SubmitType: S6SubmitType) {
        val mainActivity = webViewWeakReference.get()?.context as? MainActivity
        if (mainActivity != null) {
            //角色信息设置
            val s6RoleInfo = S6RoleInfo()
            //设置角色 ID
            s6RoleInfo.setRoleId(role.roleId)
            //设置角色等级
            s6RoleInfo.setRoleLevel(role.roleLevel)
            //设置角色角色名称
            s6RoleInfo.setRoleName(role.roleName)
            //设置提交类型
            s6RoleInfo.setSubmitType(s6SubmitType)
            //设置服务器 ID
            s6RoleInfo.setZoneId(role.serverId)
            SDK602.getInstance().submitRoleInfo(mainActivity, s6RoleInfo)
        }
    }

    /**
     * Posts the role's fields as form parameters to the role endpoint, together with the action's
     * number. Unlike the other methods it needs no activity, so it still sends when the WebView is
     * gone. Only success is logged, with the action name, for example "uploadRoleAction LEVEL_UP".
     */
    private fun uploadRoleAction(role: Role, type: RoleActionType) {
        OkGo.post<String>("https://api.publisher-platform.example/publisher/sdk/v1/data/role")
            .tag("https://api.publisher-platform.example/publisher/sdk/v1/data/role")
            .params("server_id", role.serverId)
            .params("server_name", role.serverName)
            .params("role_id", role.roleId)
            .params("role_name", role.roleName)
            .params("role_level", role.roleLevel)
            .params("role_power", role.rolePower)
            .params("vip_level", role.vipLevel)
            .params("currency", role.currency)
            .params("bind_currency", role.bindCurrency)
            .params("type", type.value)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    logE("uploadRoleAction ${type.name}")
                }
            })
    }
}
