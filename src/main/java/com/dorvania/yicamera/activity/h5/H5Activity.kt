/*
 * Hosts a web page in a DWebView and exposes native helpers to its JavaScript through a JsBridge
 * object. onCreate reads the uid and path extras, then configures and loads the view. It also
 * registers the bridge, the URL client, a progress listener and a RefreshPageEvent subscription,
 * and onDestroy tears these down. Pages can read user, device and shared data, drive the loading
 * indicator, and send statistics. They can also ask every live instance showing a matching URL to
 * reload. Subclasses customize behaviour through createJsBridge, onWebViewReady and the open
 * bridge methods.
 */
package com.dorvania.yicamera.activity.h5

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bus.EventBus
import com.dorvania.yicamera.bus.event.RefreshPageEvent
import com.dorvania.yicamera.constants.PathConst
import com.dorvania.yicamera.manager.DeviceManager
import com.dorvania.yicamera.util.NoonlightHelper
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.HashMap
import org.json.JSONObject
import wendu.dsbridge.DWebView

open class H5Activity : SimpleBarRootActivity() {

    /**
     * The string lives in the companion, so it is shared by all instances and persists from one
     * page to the next. The bridge's getData and setData read and write it.
     */
    companion object SharedDataHolder {

        private var sharedData: String = ""

        fun getSharedData(): String = sharedData

        fun setSharedData(data: String) {
            sharedData = data
        }

    }

    private val tag: String = H5Activity::class.java.simpleName
    private var webView: DWebView? = null
    private var deviceUid: String? = null
    private var deviceInfo: DeviceInfo? = null
    private var noonLightHelper: NoonlightHelper? = null
    private var refreshDisposable: Disposable? = null

    private var loadFlag = true
    private var url = ""

    private fun subscribeRefresh() {
        refreshDisposable = EventBus.getInstance().toObservable(RefreshPageEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                AntsLog.D("need refresh path = ${it.url}")
                AntsLog.D("current url = ${getWebView()!!.url}")
                if (getWebView()!!.url.contains(it.url)) {
                    getWebView()!!.reload()
                    AntsLog.D("do reload")
                }
            }
    }

    private fun disposeRefresh() {
        refreshDisposable?.dispose()
    }

    protected fun getWebView(): DWebView? {
        return webView
    }

    /**
     * Hook called at the end of onCreate, after the view is configured, bridged and loaded. It is
     * empty here.
     */
    protected open fun onWebViewReady() {

    }

    /**
     * Factory for the object registered with the web view. Subclasses can return a JsBridge
     * subclass to add or replace methods.
     */
    protected open fun createJsBridge(): JsBridge {
        AntsLog.E("use origin js api")
        return JsBridge()
    }

    open inner class JsBridge {
        @JavascriptInterface
        open fun startNewPage(data: Any) {
            runOnUiThread(NoOpRunnable)
        }

        private val scheme = "dhpay"

        @JavascriptInterface
        fun getPlatform(data: Any): String {
            return "Android"
        }

        @JavascriptInterface
        fun getHost(data: Any): String {
            return PathConst.BASE_URL
        }

        @JavascriptInterface
        fun getUserInfo(data: Any): String {
            // Returns a JSON object string with the current user's userid, token and tokensecret.
            val user = UserManager.getInstance().getUser()
            val object1 = JSONObject()
            object1.accumulate("userid", user.getUserAccount())
            object1.accumulate("token", user.getUserToken())
            object1.accumulate("tokensecret", user.getUserTokenSecret())
            return object1.toString()
        }

        @JavascriptInterface
        fun getDeviceInfo(data: Any): String {
            val device = JSONObject()
            if (deviceInfo != null) {
                device.accumulate("did", deviceInfo!!.did)
                device.accumulate("uid", deviceInfo!!.uid)
                device.accumulate("nickname", deviceInfo!!.nickname)
            }
            return device.toString()
        }

        @JavascriptInterface
        fun getData(data: Any): String {
            return getSharedData().toString()
        }

        @JavascriptInterface
        fun setData(data: Any) {
            setSharedData(data.toString())
        }

        @JavascriptInterface
        fun showToast(data: Any) {
            getHelper().showToast(data.toString())
        }

        @JavascriptInterface
        fun showLoading(data: Any) {
            runOnUiThread {
                this@H5Activity.showLoading()
            }
        }

        @JavascriptInterface
        fun dismissLoading(data: Any) {
            runOnUiThread {
                this@H5Activity.dismissLoading()
            }
        }

        /**
         * Expects JSON such as {"category":"c","data":[{"key":"k","value":"v"}]}, which is sent to
         * StatisticHelper as category c with the map {k=v}. A missing data array sends an empty
         * map. Any parse error, such as an item lacking "key", is logged and no event is sent.
         */
        @JavascriptInterface
        fun onEvent(data: Any) {
            try {
                val jsonObject = JSONObject(data.toString())
                val category = jsonObject.optString("category")
                val array = jsonObject.optJSONArray("data")
                val map = HashMap<String, String>()
                if (array != null) {
                    for (i in 0 until array.length()) {
                        val objectItem = array.getJSONObject(i)
                        map[objectItem.getString("key")] = objectItem.getString("value")
                    }
                }
                StatisticHelper.onEvent(this@H5Activity, category, map)
            } catch (e: Exception) {
                AntsLog.E("onEvent error $e")
            }

        }

        @JavascriptInterface
        fun refreshPage(any: Any) {
            EventBus.getInstance().post(RefreshPageEvent(any.toString()))
        }

        @JavascriptInterface
        fun getPackageName(any: Any): String {
            return baseContext.packageName
        }
    }

    private object NoOpRunnable : Runnable {
        override fun run() {

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 4007 returning RESULT_OK closes this page as well.
        if (requestCode == 4007 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onBackPressed() {
        // Back steps through the web history first and leaves the activity only when no history is
        // left.
        if (webView!!.canGoBack()) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_h5)
        if (intent.hasExtra("uid")) {
            deviceUid = intent.getStringExtra("uid")
        }
        // A device is looked up only when the uid extra was given. The bridge's getDeviceInfo
        // reads this field.
        deviceInfo =
            if (deviceUid != null) DeviceManager.getInstance().getDeviceInfo(deviceUid!!) else null
        url = intent.getStringExtra("path")
        webView = findView(com.syvolin.cloud.R.id.dWebview) as DWebView
        webView!!.settings.domStorageEnabled = true
        if (Build.VERSION.SDK_INT >= 16) {
            webView!!.settings.allowUniversalAccessFromFileURLs = true
        } else {
            // Older API levels only expose the setter through reflection
            try {
                val allowUniveralAccessFromFileURLs = webView!!.settings.javaClass
                    .getMethod("setAllowUniversalAccessFromFileURLs", Boolean::class.java)
                allowUniveralAccessFromFileURLs?.invoke(webView!!.settings, true)
            } catch (ex: Exception) {
                AntsLog.E("enable universal access failed $ex")
            }
        }
        webView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The bridge is registered before loadUrl so the page's script can call it from its first
        // run.
        webView!!.addJavascriptObject(createJsBridge(), null)
        // A helper exists only for URLs containing "noonlight". Any earlier helper is released
        // first.
        if (url.contains("noonlight")) {
            noonLightHelper?.release()
            noonLightHelper = NoonlightHelper(this)
        } else {
            noonLightHelper?.release()
        }
        webView!!.loadUrl(url)
        webView!!.setWebViewClient(UrlOverrideClient())
        // The indicator stays until progress reaches 100. At that point it is dismissed and the
        // activity title is taken from the page.
        showLoading(1)
        webView!!.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    dismissLoading(1)
                    title = webView!!.title
                    AntsLog.E("url = " + webView!!.url)
                }
            }
        })

        // The subclass hook and the refresh subscription come last, after the view is fully set
        // up.
        onWebViewReady()
        subscribeRefresh()
    }


    override fun onDestroy() {
        // The subscription is disposed before the view is destroyed, so a later event cannot reach
        // a destroyed view.
        disposeRefresh()
        noonLightHelper?.release()
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    override fun onNavigationIconClick(view: View) {
        onBackPressed()
    }
}
