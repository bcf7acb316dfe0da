/*
 * Hosts a local HTML page in a DSBridge web view and sends it the signed-in user, language, usable
 * height and a starting page once the first load finishes. Callers start it through launch or
 * launchForResult, which put the device id, model, nickname and page name into the intent.
 * onCreate reads those extras, works out the height, sets up the view and loads the asset page.
 * When progress first reaches 100, the chrome client calls initUser, initLang, initScreen and
 * initPage in that order, each one a callHandler into the page, and the page calls back through
 * JsApi.
 */
package com.dorvania.yicamera.kami_h5

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.alibaba.fastjson.JSON
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.WebViewActivity
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.util.DensityUtil
import com.syvolin.base.ui.BaseActivity
import com.syvolin.log.AntsLog
import java.lang.reflect.Method
import java.util.Locale
import wendu.dsbridge.DWebView

/**
 * 卡米H5
 */
class KamiH5Activity:BaseActivity() {

    /**
     * Set in onCreate and cleared in onDestroy; every init helper dereferences it with !!, so they
     * may only run while the activity is alive.
     */
    private var dWebView: DWebView? = null
    /**
     * Height in density-independent units. Example: a 2340 px screen, a 72 px status bar and
     * density 3.0 give (2340 - 72) / 3 = 756 for normal pages and 2340 / 3 = 780 for the warn
     * page.
     */
    private var h5_height = 0

    val TAG = KamiH5Activity::class.java.simpleName

    private var mDid: String? = ""
    private var mModel: String? = ""
    /**
     * Stays "" unless the intent carries a non-empty DEVICE_NAME extra.
     */
    private var mName: String? = ""
    /**
     * Makes the init calls run once, even if onProgressChanged reports 100 again later, for
     * example on a reload inside the page.
     */
    private var mFirstLoad = true
    /**
     * Keeps the bind page unless the intent supplies a non-empty page extra.
     */
    private var pagePath = H5_PAGE_N_BIND

    /**
     * 设置 语言
     * 默认英文，只有 中文才显示中文页面（中国、香港、台湾）
     */
    private fun initLang(){
        // Compared without regard to case, so "zh_TW", "zh_HK" and "zh_CN_#Hans" all give "CN",
        // while "en_US" or plain "zh" stay "EN".
        val localeStr: String = Locale.getDefault().toString()
        var lang = "EN"
        if (!TextUtils.isEmpty(localeStr) && (localeStr.contains(
                Locale.TAIWAN.toString(),true) || localeStr.contains(
                Locale("zh", "HK").toString(),true) || localeStr.contains(
                Locale.CHINA.toString(),true))){
            lang = "CN"
        }
        dWebView!!.callHandler(INIT_LANG, arrayOf(lang))
    }

    private fun initPage(page:String?,did: String?,model:String?) {
        // Only the warn page receives a third argument, the nickname; every other page gets the
        // device id and model.
        if (page == H5_PAGE_WARN){
            dWebView!!.callHandler(page, arrayOf(did, model,mName))
        }else{
            dWebView!!.callHandler(page, arrayOf(did, model))
        }
    }

    /**
     * 卡米H5屏幕高度
     */
    private fun initScreen(){
        dWebView!!.callHandler(INIT_HEIGHT, arrayOf(h5_height))
    }

    /**
     * 设置 账号信息
     */
    private fun initUser() {
        val userInstance = UserManager.getInstance().getUser()
        // Sends account, email, token and token secret in this order, so the page's initUser
        // handler must read its arguments in the same order.
        dWebView!!.callHandler(
            INIT_USER,
            arrayOf(
                userInstance.userAccount,
                userInstance.userEmail, userInstance.userToken, userInstance.userTokenSecret
            )
        )
    }

    private fun setFitsSystemWindows(activity: Activity, fitSystemWindows: Boolean) {
        // Turns off fitsSystemWindows on the layout root so the warn page can draw under the
        // status bar, which matches the full-screen height used for it; nothing happens if the
        // content view has no child.
        val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
        val firstChild = contentView.getChildAt(0)
        if (firstChild != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            firstChild.fitsSystemWindows = fitSystemWindows
        }
    }

    /**
     * 提高webView效率
     * @param webSettings
     */
    private fun setRenderPriority(webSettings: WebSettings) {
        // The method is found by reflection, and any exception is printed and swallowed, so web
        // view setup goes on even if the call fails.
        try {
            val m: Method = WebSettings::class.java.getDeclaredMethod(
                "setRenderPriority",
                WebSettings.RenderPriority::class.java
            )
            if (m != null) {
                m.invoke(webSettings, WebSettings.RenderPriority.HIGH)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kami_h5)
        // getStringExtra returns null for a missing extra, and that null is then passed on to the
        // page by initPage.
        mDid = intent.getStringExtra(H5_TAG_DID)
        mModel = intent.getStringExtra(DEVICE_MODEL)
        if (!TextUtils.isEmpty(intent.getStringExtra(H5_TAG_PAGE))){
            pagePath = intent.getStringExtra(H5_TAG_PAGE)!!
        }
        if (intent.hasExtra(DEVICE_NAME) && !TextUtils.isEmpty(intent.getStringExtra(DEVICE_NAME))){
            mName = intent.getStringExtra(DEVICE_NAME)
        }

        // The warn page gets the whole screen height, while other pages get the height minus the
        // status bar.
        if (pagePath == H5_PAGE_WARN){
            setFitsSystemWindows(this, false)
            h5_height = (DensityUtil.screenHeight(this) / DensityUtil.density).toInt()
        }else{
            h5_height = ((DensityUtil.screenHeight(this)  - DensityUtil.statusBarHeight(this) )
                    / DensityUtil.density).toInt()
        }

        AntsLog.d(TAG, mDid)

        dWebView = findView(R.id.dWebview) as DWebView
        dWebView!!.settings.domStorageEnabled = true
        val webSettings = dWebView!!.settings
        setRenderPriority(webSettings)
        dWebView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        //H5基础JS
        dWebView!!.addJavascriptObject(JsApi(), null)
        // The page loads asynchronously, so the chrome client set on the next line still receives
        // its progress callbacks.
        dWebView!!.loadUrl(DEFAULT_URL)
        dWebView!!.setWebChromeClient(object :WebChromeClient(){
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // User and language are sent before the page name, so the page has them before it
                // opens the chosen screen.
                if (mFirstLoad && newProgress == 100){
                    initUser()
                    initLang()
                    initScreen()
                    initPage(pagePath,mDid,mModel)
                    mFirstLoad = false
                }
            }
        })

    }

    /**
     * 给H5页面调用的native 方法
     */
    inner class JsApi() {

        /**
         * 绑定成功
         */
        @JavascriptInterface
        fun cameraBindFinish(arg: Any) {
            // Closes the screen whatever the argument is; under launchForResult no result is set,
            // so the caller sees RESULT_CANCELED.
            this@KamiH5Activity.finish()
        }

        /**
         * H5查询设备的状态等信息
         */
        @JavascriptInterface
        fun queryDeviceInfoByUid(arg: Any): String {
            val devicesManager = DevicesManager.getInstance()
            // The argument must be a String holding the device uid; any other type throws a
            // ClassCastException inside the bridge call.
            val deviceInfo = devicesManager.getDeviceByUid(arg as String)
            return JSON.toJSONString(deviceInfo)
        }

        /**
         * 打开FAQ网页
         */
        @JavascriptInterface
        fun startFAQWebView(arg: Any) {
            // The argument is cast to String and passed as the third parameter of
            // WebViewActivity.launch.
            WebViewActivity.launch(this@KamiH5Activity, null, arg as String)
        }
    }

    override fun onDestroy() {
        // The web view is destroyed and nulled before super.onDestroy, so no later callback can
        // reach the released view.
        dWebView?.destroy()
        dWebView=null
        super.onDestroy()
    }

    companion object {
        private const val INIT_USER = "initUser"
        private const val INIT_LANG = "initLang"
        private const val INIT_HEIGHT = "initHeight"
        private const val DEVICE_MODEL = "DEVICE_MODEL"
        private const val DEVICE_NAME = "DEVICE_NAME"
        private const val H5_TAG_DID = "did"
        private const val H5_TAG_PAGE = "page"
        private const val H5_PAGE_N_BIND = "NDeviceBind"
        private const val H5_PAGE_N_QRCODE = "NDeviceQrcode"
        private const val H5_PAGE_W_BIND = "WDeviceBind"
        private const val H5_PAGE_DETAIL = "DeviceDetail"
        private const val H5_PAGE_WARN = "DeviceWarn"
        private const val H5_PAGE_NOGATEWAY = "NoGateWay"
        private const val H5_PAGE_SCENE = "Scene"
        private const val H5_PAGE_MUCH_W10 = "MuchW10"

        private const val DEFAULT_URL = "file:///android_asset/kami_h5/index.html"

        fun launch(activity: Activity, info: DeviceInfo?, pagePath: String) {
            val intent = Intent(activity, KamiH5Activity::class.java)
            // With no DeviceInfo the extras hold the fixed texts "UID" and "MODEL" and an empty
            // name, so onCreate keeps mName as "".
            intent.putExtra(H5_TAG_DID, if (info == null) "UID" else info?.UID)
            intent.putExtra(DEVICE_MODEL, if (info == null) "MODEL" else info?.model)
            intent.putExtra(DEVICE_NAME, if (info == null) "" else info?.nickName)
            intent.putExtra(H5_TAG_PAGE, pagePath)
            activity.startActivity(intent)
        }

        fun launchForResult(
            activity: Activity, info: DeviceInfo?,
            pagePath: String,
            requestCode: Int
        ) {
            // Same extras as launch, but the result comes back to the caller's onActivityResult
            // under requestCode.
            val intent = Intent(activity, KamiH5Activity::class.java)
            intent.putExtra(H5_TAG_DID, if (info == null) "UID" else info?.UID)
            intent.putExtra(DEVICE_MODEL, if (info == null) "MODEL" else info?.model)
            intent.putExtra(DEVICE_NAME, if (info == null) "" else info?.nickName)
            intent.putExtra(H5_TAG_PAGE, pagePath)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * These accessors let other classes use the same intent keys and page names without making
         * the constants public.
         */
        val initUser: String
            get() = KamiH5Activity.INIT_USER

        fun getInitLang(): String {
            return KamiH5Activity.INIT_LANG
        }

        fun getInitHeight(): String {
            return KamiH5Activity.INIT_HEIGHT
        }

        fun getDeviceModel(): String {
            return KamiH5Activity.DEVICE_MODEL
        }

        fun getDeviceName(): String {
            return KamiH5Activity.DEVICE_NAME
        }

        fun getTagDid(): String {
            return KamiH5Activity.H5_TAG_DID
        }

        fun getTagPage(): String {
            return KamiH5Activity.H5_TAG_PAGE
        }

        fun getPageNBind(): String {
            return KamiH5Activity.H5_PAGE_N_BIND
        }

        fun getPageNQrcode(): String {
            return KamiH5Activity.H5_PAGE_N_QRCODE
        }

        fun getPageWBind(): String {
            return KamiH5Activity.H5_PAGE_W_BIND
        }

        fun getPageDetail(): String {
            return KamiH5Activity.H5_PAGE_DETAIL
        }

        fun getPageWarn(): String {
            return KamiH5Activity.H5_PAGE_WARN
        }

        fun getPageNoGateway(): String {
            return KamiH5Activity.H5_PAGE_NOGATEWAY
        }

        fun getPageScene(): String {
            return KamiH5Activity.H5_PAGE_SCENE
        }

        fun getPageMuchW10(): String {
            return KamiH5Activity.H5_PAGE_MUCH_W10
        }

        fun getDefaultUrl(): String {
            return KamiH5Activity.DEFAULT_URL
        }
    }
}
