/*
 * Runs the game in a full-screen activity and drives its start-up. Once the layout and the
 * publication SDK are set up, a short delay leads to a permission check. Device info is then
 * stored on the app object, and the shared OkGo HTTP client is configured with interceptors and
 * common headers. A channel request follows: only a response with non-null data builds the
 * ShWebView that loads the game URL, while an error shows a toast and closes the activity. Touch
 * and focus events keep the system bars hidden, and both the back key and destroy end the process.
 */
package com.talvalio.moli602

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.mibelix.platformh5sdk.webview.ShWebView
import com.mibelix.platformh5sdk.webview.showToastLong
import com.mibelix.common.pojo.AndroidQ
import com.talvalio.moli602.data.ChannelIniBean
import com.mibelix.common.http.callback.JsonCallback
import com.mibelix.common.http.LzyResponse
import com.talvalio.moli602.http.PrintIntercepter
import com.talvalio.moli602.util.AndroidBug5497Workround
import com.mibelix.common.utils.DeviceUtils
import com.talvalio.moli602.util.logE
import com.talvalio.moli602.util.readIniValue
import com.talvalio.moli602.widget.MLoadingDialog
import com.jz.publication.PublicationSDK
import com.jz.publication.callback.PayCallback
import android.widget.Toast
import com.lzy.okgo.OkGo
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.Response
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnExitListner
import kotlinx.android.synthetic.main.activity_web.*
import java.util.logging.Level
import okhttp3.OkHttpClient

class MainActivity : AppCompatActivity() {

    lateinit var  shWebView:ShWebView

    /**
     * The value is computed on first access, which happens in loadWebViewGame, from readIniValue
     * on config.ini key gameAddress, and is reused after that.
     */
    val url: String by lazy {
        readIniValue("config.ini","gameAddress")
    }

    /**
     * Both permissions must already be granted for requestPermission to skip the system prompt.
     */
    private val permissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        PublicationSDK.onCreate(this)
        // The pay callback only toasts the success result or the failure message; nothing is
        // passed on to the web page.
        PublicationSDK.setPayCallback(object : PayCallback {
            override fun onSuccess(result: String) {
                Toast.makeText(this@MainActivity, result, Toast.LENGTH_SHORT).show()
            }

            override fun onFailure(msg: String, code: Int) {
                Toast.makeText(this@MainActivity, msg, Toast.LENGTH_SHORT).show()
            }
        })
        AndroidBug5497Workround.assistActivity(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // A transparent background lets whatever lies behind the WebView show until the page
        // paints.
        webView.setBackgroundColor(Color.TRANSPARENT)
        welcomeAnimationAndStartLaunchFlow()
        // The view is hidden right away, and launchGame's success path hides it again.
        view_to_be_animated.visibility = View.GONE
    }

    private fun welcomeAnimationAndStartLaunchFlow() {
        // The check is posted to the main looper with a 100 ms delay, so it runs after onCreate
        // has returned.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(Runnable {
            requestPermission()
        }, 100)
    }


    private fun loadWebViewGame() {
        // Reading url here triggers the lazy config read. build() needs both url and webView set,
        // in any order.
        shWebView = ShWebView.Builder()
            .url(url)
            .addIvPlaceholder(iv_placeholder)
            .webView(webView)
            .build()
    }

    fun requestPermission() {
        val checkResult = IntArray(permissions.size) {
            ContextCompat.checkSelfPermission(this, permissions[it])
        }
        // foldRight ANDs every result: [GRANTED, DENIED] gives DENIED == GRANTED, which is false,
        // so the result is false. An empty array would give true.
        val isAllGranted = checkResult.foldRight(true) { a, b ->
            a == PackageManager.PERMISSION_GRANTED && b
        }
        if (isAllGranted) {
            //已经都同意了
            onPermissionGranted()
        } else {
            // Request code 1 is what onRequestPermissionsResult matches, and the launch continues
            // from there.
            ActivityCompat.requestPermissions(this, permissions, 1)
        }

    }

    private fun onPermissionGranted() {
        // Falls back to an AndroidQ of three empty strings when the app holds none. This must run
        // before the headers are added below, because the Info header reads deviceInfo at the
        // moment it is added.
        writeDeviceInfoToSp(getMyApp().androidQ ?: AndroidQ("", "", ""));

        // PrintIntercepter is added before the logging interceptor, so OkHttp runs it first on
        // each request.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(PrintIntercepter())
        val httpLoggingInterceptor = HttpLoggingInterceptor("HttpManagerOkGo")
        httpLoggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY)
        httpLoggingInterceptor.setColorLevel(Level.INFO)
        okHttpClient.addInterceptor(httpLoggingInterceptor)

        // OkGo is initialized here, before launchGame sends its first request through it.
        OkGo.getInstance().init(getMyApp())
            .setOkHttpClient(okHttpClient.build())
        OkGo.getInstance().addCommonHeaders(HttpHeaders("Accept", "application/json"))
            .addCommonHeaders(HttpHeaders("Info", getMyApp().deviceInfo))
        launchGame()
    }

    private fun launchGame() {
        // The progress dialog opened here is closed in onFinish.
        showProgress("")
        PublicationSDK.getGoodsAndPrivavy()
        OkGo.get<LzyResponse<ChannelIniBean>>("https://api.publisher.example/publisher/sdk/v1/channel")
            .tag("https://api.publisher.example/publisher/sdk/v1/channel").execute(object : JsonCallback<LzyResponse<ChannelIniBean>>() {
                override fun onSuccess(response: Response<LzyResponse<ChannelIniBean>>?) {
                    // With a null response, body or data, no game loads, and the activity stays on
                    // its current screen once the dialog closes.
                    if (response?.body()?.data != null) {
                        view_to_be_animated.visibility = View.GONE
                        loadWebViewGame()
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    hideProgress()
                }

                override fun onError(errorMsg: String?, code: Int) {
                    super.onError(errorMsg, code)
                    if (errorMsg != null) {
                        logE(errorMsg+"fuckfuck")
                    }
                    showToastLong(this@MainActivity,"请检查网络连接并重启游戏")
                    // The activity closes after the toast, and onDestroy then ends the process.
                    finish()
                }
            })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Both branches call onPermissionGranted, so the launch goes ahead whether or not every
        // permission was granted.
        if (requestCode == 1) {
            val isAllAgreed =  grantResults.foldRight(true) { a, b ->
                a == PackageManager.PERMISSION_GRANTED && b
            }
            if (!isAllAgreed) {
                //grantResults 是int数组，代表了请求的请求结果，例如这里的 grantResults[0] ，代表了第一个权限的授权情况
                //当 grantResults[0] = PackageManager.PERMISSION_GRANTED 代表 第一个权限被允许了
                onPermissionGranted()
            } else {
                onPermissionGranted()
            }
        }
    }


    fun getMyApp(): MyApp {
        return MyApp.app
    }


    fun writeDeviceInfoToSp(androidQ: AndroidQ) {
        // The device JSON is converted by DeviceUtils.toUnicode with UTF-8 and stored on the app,
        // where onPermissionGranted reads it for the Info header.
        val deviceInfoJson = DeviceUtils.getDeviceInfoJson(getMyApp(), androidQ, getMyApp().gameId)
        Log.e("devicejson", deviceInfoJson)
        val s = DeviceUtils.toUnicode(deviceInfoJson, "UTF-8")
        Log.e("deviceUNICODE", s)
        getMyApp().deviceInfo = s
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        PublicationSDK.onActivityResult(requestCode,resultCode,data)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the whole process once the activity is destroyed, so nothing from this run outlives
        // it.
        System.exit(0)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun onBackPressed() {
        // 退出确认后结束进程
        MiCommplatform.getInstance().miAppExit(this, OnExitListner { code ->
            if (code == 10001) {
                android.os.Process.killProcess(android.os.Process.myPid())
            }
        })
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Each finger-down applies full screen again, since system bars can reappear after the
        // user interacts.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            fullScreen()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Regaining focus, for example after a dialog or on returning to the app, applies the
        // flags again.
        if (hasFocus) {
            fullScreen()
        }
    }

    /**
     * 隐藏底部虚拟导航栏
     */
    private fun fullScreen() {
        val window = getWindow()
        if (null != window) {
            // API 12–18 can only hide the navigation bar, while API 19 and later get the immersive
            // set in FLAGS_FULLSCREEN. Below 12, nothing changes.
            if (Build.VERSION_CODES.HONEYCOMB_MR1 <= Build.VERSION.SDK_INT && Build.VERSION_CODES.JELLY_BEAN_MR2 >= Build.VERSION.SDK_INT) {
                val decorView = window.getDecorView()
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val decorView = window.getDecorView()
                decorView.setSystemUiVisibility(FLAGS_FULLSCREEN)
            }
        }
    }

    fun showProgress(message:String) {
        MLoadingDialog.show(this,message)
    }

    fun hideProgress() {
        MLoadingDialog.dismiss()
    }

    /**
     * Hides the status and navigation bars and keeps the layout stable as if they were absent.
     * With IMMERSIVE_STICKY, bars revealed by a swipe hide again on their own.
     */
    val FLAGS_FULLSCREEN = View.SYSTEM_UI_FLAG_LOW_PROFILE or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY


}
