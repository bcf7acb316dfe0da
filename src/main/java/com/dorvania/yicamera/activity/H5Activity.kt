/*
 * Hosts a DWebView page whose URL comes from the intent and exposes device and user data to its
 * JavaScript through JsApi. onCreate looks up the device by uid, registers JsApi, loads the page
 * and then installs a chrome client. On every progress update, that client records the current URL
 * and sets the activity title once loading reaches 100. isTrustedPage compares that recorded URL
 * with the starting path, and getUserInfo returns account and token fields only while the two
 * share an origin.
 */
package com.dorvania.yicamera.activity


import com.syvolin.base.ui.SimpleBarRootActivity
import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.User
import com.dorvania.yicamera.constants.AppUrls
import com.dorvania.yicamera.db.DevicesManager
import com.syvolin.log.AntsLog
import org.json.JSONObject
import wendu.dsbridge.DWebView

class H5Activity : SimpleBarRootActivity() {

    val TAG: String = H5Activity::class.java.simpleName
    private var dWebView: DWebView? = null

    private var uid: String? = null
    private var mDeviceInfo: DeviceInfo? = null

    private var mFirstLoad = true
    private var pagePath = ""

    @Volatile
    private var currentUrl: String? = null

    private fun isTrustedPage(): Boolean {
        val current = currentUrl ?: return false
        val page = Uri.parse(pagePath)
        val cur = Uri.parse(current)
        // The scheme, host and port must all match, and Uri reports -1 for an absent port. A
        // starting path with no port (-1) therefore does not match a current URL on the same host
        // with port 8443. A pagePath without a host always fails.
        return page.host != null && page.scheme == cur.scheme && page.host == cur.host && page.port == cur.port
    }

    private var h5_height = 0

    @Suppress("DEPRECATION")
    private fun setFitsSystemWindows(activity: Activity, fitSystemWindows: Boolean) {
        // Throws NullPointerException if the activity has no content view, and changes nothing
        // when that view has no children.
        val contentView = activity.findViewById<View>(android.R.id.content)
                ?: throw NullPointerException("null cannot be cast to non-null type android.view.ViewGroup")
        val firstChild = (contentView as ViewGroup).getChildAt(0)
        if (firstChild != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            firstChild.fitsSystemWindows = fitSystemWindows
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_h5)

        uid = intent.getStringExtra("uid")
        mDeviceInfo = DevicesManager.getInstance().getDeviceByUid(uid)
        // Throws if the intent has no "path" extra.
        pagePath = intent.getStringExtra("path")!!

        dWebView = findView(R.id.dWebview) as DWebView

        dWebView!!.settings.domStorageEnabled = true
        dWebView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // Registered before loadUrl so the page can call the bridge as soon as its scripts run.
        dWebView!!.addJavascriptObject(JsApi(), null)

        dWebView!!.loadUrl(pagePath)

        dWebView!!.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: android.webkit.WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                currentUrl = view?.url
                if (newProgress == 100) {
                    setTitle(dWebView!!.title)
                    AntsLog.E("title = ${dWebView!!.title}")
                }
            }
        }
    }

    override fun onDestroy() {
        if (dWebView != null) {
            dWebView?.destroy()
            dWebView = null
        }
        super.onDestroy()
    }

    /**
     * For JavaScript to call
     */
    inner class JsApi {
        @JavascriptInterface
        fun getDeviceInfo(any: Any): String {
            val json = JSONObject()

            mDeviceInfo?.let {
                // Each key is added only when a device was found for the uid; otherwise the result
                // is an empty object.
                json.accumulate("did", it.showDid)
                json.accumulate("uid", it.UID)
                json.accumulate("nickname", it.nickName)
            }
            return json.toString()
        }

        @JavascriptInterface
        fun getHost(any: Any): String {
            return AppUrls.getHost()
        }

        @JavascriptInterface
        fun getUserInfo(any: Any): String {
            val json = JSONObject()
            // The page gets an empty object rather than an error when the origin check fails.
            if (!isTrustedPage()) {
                return json.toString()
            }
            val user: User = UserManager.getInstance().getUser()
            json.accumulate("userid", user.getUserAccount())
            json.accumulate("token", user.getUserToken())
            json.accumulate("tokensecret", user.getUserTokenSecret())
            return json.toString()
        }
    }
}
