/*
 * Hosts a web page in a YIWebView and links it to native features such as file picking, WeChat
 * binding, QR scanning and device data. onCreate injects dependencies, reads the page path and
 * options from the intent, and builds one listener that both the JS bridge object and the web view
 * call. It then loads the URL, calls the init hook and registers receivers. Requests from the page
 * for WeChat binding or scanning store a CompletionHandler, which is completed later by a local
 * broadcast or an RxBus ScanResultEvent. File picks hold the web view's ValueCallback until
 * onActivityResult delivers the chosen URIs, and subclasses customise the page through getJsApi,
 * init, onPageFinished and shouldOverrideUrlLoading.
 */
package com.syvolin.base.h5

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alibaba.android.arouter.launcher.ARouter
import com.uber.autodispose.AutoDispose
import com.syvolin.base.BaseApplication
import com.syvolin.base.R
import com.syvolin.base.event.BindWechatEvent
import com.syvolin.base.event.ScanResultEvent
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.listener.IJavascriptListener
import com.syvolin.base.di.HttpEngine
import com.syvolin.base.di.inject
import com.syvolin.base.permission2.PermissionCallback
import com.syvolin.base.permission2.PermissionHelper
import com.syvolin.base.common.AppLog
import com.syvolin.base.RxBus
import com.syvolin.base.jsapi.JsBridgeApi
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.util.KeyBoardListener
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.base.view.YIWebView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler

open class H5Activity : SimpleBarRootActivity() {

    @Inject lateinit var httpEngine: HttpEngine

    @Inject lateinit var yiStatistic: IYiStatistic

    @Inject lateinit var deviceDataSource: IDeviceDataSource

    @Inject lateinit var userDataSource: IUserDataSource

    private val TAG = H5Activity::class.java.simpleName
    /**
     * Used both when starting the chooser and when filtering results in onActivityResult, so the
     * two must match.
     */
    private val FILE_CHOOSER_RESULT_CODE = 10000
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Holds the callback from onShowFileChooser until a picker result arrives, and is cleared
     * after delivery so each pick is reported only once.
     */
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    private var mFirstLoad = true
    /**
     * The URL that was loaded; onUrlChanged compares it with the web view's current URL to decide
     * whether the skip menu is shown.
     */
    protected var pagePath = ""
    private var h5_height = 0

    /**
     * Only the camera permission is requested, before the scanner is opened.
     */
    private val permissionArray = arrayOf(Manifest.permission.CAMERA)
    private var jsApi = JsApi()
    private var uid: String? = null
    private var showSkip = false
    private var mDeviceInfo: IDeviceInfo? = null
    /**
     * Pending handler from bindWechat, completed by the broadcast receiver with the received code.
     */
    private var wechatCallback: CompletionHandler<String>? = null
    private var scanCodeCallback: CompletionHandler<String>? = null
    var dWebView: YIWebView? = null

    protected var keyBoardListener: KeyBoardListener? = null

    private var scanSubscription: Disposable? = null

    /**
     * On API 21 to 25, the override is dropped when the activity's uiMode equals the
     * application's; on every other version, or when the modes differ, it is passed to super.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.N_MR1) {
            val uiMode = resources.configuration.uiMode
            val uiModeStart = applicationContext.resources.configuration.uiMode
            if (uiMode == uiModeStart) {
                return
            }
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Turns a picker result into a Uri array: clip data gives one entry per item, and a non-null
     * data string replaces that with a one-element array. For example, three clip items and no
     * data string give three URIs. A cancelled pick or a null intent passes null, which cancels
     * the request in the page.
     */
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) {
            return
        }
        var results: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK && intent != null) {
            val dataString = intent.dataString
            val clipData = intent.clipData
            if (clipData != null) {
                val itemCount = clipData.itemCount
                results = Array(itemCount) {
                    val item = clipData.getItemAt(it)
                    item.uri
                }
            }
            if (dataString != null) {
                results = arrayOf(Uri.parse(dataString))
            }
        }
        uploadMessageAboveL?.onReceiveValue(results)
        uploadMessageAboveL = null
    }

    /**
     * CATEGORY_OPENABLE limits the picker to content that can be opened as a stream, and type is
     * the MIME filter chosen in onShowFileChooser.
     */
    private fun openFileChoose(type: String) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = type
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), FILE_CHOOSER_RESULT_CODE)
    }

    /**
     * Listens for the local broadcast registered in registerRx and passes only a non-empty "code"
     * extra to the pending bindWechat handler.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                val code = it.getStringExtra("code")
                AppLog.debugSafe("=oReceiver =$code")
                if (!TextUtils.isEmpty(code)) {
                    wechatCallback?.complete(code)
                }
            }
        }
    }

    /**
     * When the permission is granted it opens the scanner route and records a statistic, and the
     * scan result comes back as a ScanResultEvent. When it is denied nothing happens, so the
     * page's scan handler is never completed.
     */
    private val permissionRequestListener: PermissionCallback = object : PermissionCallback {
        override fun onGranted(requestCode: Int) {
            ARouter.getInstance().build("/app/scan/code")
                    .withInt("INTENT_FROM", 4)
                    .navigation()
            BaseApplication.getInstance().appComponent.yiStatistic.with(this@H5Activity).event("BindTypeQRCodeScan").submit()
        }

        override fun onDenied(requestCode: Int, perms: List<String>) {

        }
    }

    /**
     * Paired with unregisterRx in onDestroy. The scan subscription is bound to scopeProvider
     * through AutoDispose and is also disposed explicitly there.
     */
    private fun registerRx() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.weixin.detile")
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)

        scanSubscription = RxBus.getDefault()
                .toObservable(ScanResultEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {
                    // Runs on the main thread because of observeOn, and completes whichever scan
                    // handler the page stored last.
                    scanCodeCallback?.complete(it.result)
                    AppLog.debugSafe("---------------------- it.result = ${it.result}")
                }
    }

    private fun unregisterRx() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)

        scanSubscription?.dispose()
    }

    /**
     * Open so subclasses can change the tag used for the load-URL log.
     */
    open fun getTAG(): String {
        return TAG
    }

    private fun setFitsSystemWindows(activity: Activity, fitsSystemWindows: Boolean) {
        val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
        val mContentChild = contentView.getChildAt(0)
        if (mContentChild != null) {
            // 然后在获取contentFrameLayout里面的孩子，去掉contentFrameLayout的Padding就行了
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mContentChild.fitsSystemWindows = fitsSystemWindows
            }
        }
    }

    /**
     * Injection runs before super.onCreate, so the injected fields are set before device info is
     * looked up below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (application as BaseApplication).appComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_h5)
        if (intent.hasExtra("uid")) {
            uid = intent.getStringExtra("uid")
        }

        showSkip = intent.getBooleanExtra("skip", false)
        // Device info is looked up only when a uid extra was given; otherwise it stays null and
        // getDeviceInfo returns an empty JSON object.
        mDeviceInfo = uid?.let { deviceDataSource.getDeviceInfo(it) }
        pagePath = intent?.getStringExtra("path") ?: ""

        // When a custom base URL is stored, each known host prefix in pagePath is replaced with
        // it; an empty stored value leaves the path unchanged.
        PreferenceHelper.getInstance().getString("CUSTOM_H5_URL").let {
            if (!TextUtils.isEmpty(it)) {
                pagePath = pagePath.replace("https://h5.vendor.example", it)
                pagePath = pagePath.replace("https://sh-test-h5.vendor.example", it)
                pagePath = pagePath.replace("http://h5.vendor.example", it)
                pagePath = pagePath.replace("http://sh-test-h5.vendor.example", it)
            }
        }

        // 仅 noonlight页面需要监听键盘
        if (pagePath.contains("noonlight")) {
            // Any earlier listener is released before a new one is created, so at most one is
            // active.
            keyBoardListener?.onDestroy()
            keyBoardListener = KeyBoardListener(this)
        } else {
            keyBoardListener?.onDestroy()
        }

        AppLog.error(getTAG(), "load url = $pagePath")

        dWebView = findView<YIWebView>(R.id.dWebview)
        // The same object returned by getJsApi is registered with no namespace and later gets the
        // listener.
        dWebView?.addJavascriptObject(getJsApi(), null)

        // One listener serves both the bridge calls from the page and the web view's own events.
        val javascriptListener = object : IJavascriptListener {

            override fun onClose() {
                finish()
            }

            // Any progress report hides the loading shown in onCreate, and 100 percent also calls
            // the onPageFinished hook.
            override fun onProgressChanged(progress: Int) {
                dismissLoading(1)
                if (progress == 100) {
                    onPageFinished()
                }
            }

            override fun onReceivedTitle(title: String?) {
                AppLog.errorSafe("H5Activity onReceivedTitle title = $title")
                if (!TextUtils.isEmpty(title)) {
                    AppLog.errorSafe("H5Activity onReceivedTitle title = $title")
                    setTitle(title)
                }
            }

            override fun onOverrideUrlLoading(webview: WebView?, url: String?) {
                shouldOverrideUrlLoading(webview, url)
            }

            override fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?) {
                AppLog.debug("choose file")
                uploadMessageAboveL = filePathCallback
                var acceptTypes = "*/*"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val types = fileChooserParams?.acceptTypes

                    if (!types.isNullOrEmpty() && !TextUtils.isEmpty(types[0])) {
                        acceptTypes = types[0]
                    }
                }
                openFileChoose(acceptTypes)
            }

            // Returns did, uid and nickname as JSON, or "{}" when no device info was found.
            override fun getDeviceInfo(jsonData: Any): String {
                return JSONObject().apply {
                    mDeviceInfo?.let {
                        accumulate("did", it.did)
                        accumulate("uid", it.uid)
                        accumulate("nickname", it.nickName)
                    }
                }.toString()
            }

            // Reads the companion field, which every instance shares, so a page can set a value
            // that a page opened later reads; null becomes "".
            override fun getParams(jsonData: Any): String {
                return H5Activity.params ?: ""
            }

            override fun setParams(data: String) {
                H5Activity.params = data
            }

            // Posts an event for the native binding flow; the result returns through the broadcast
            // receiver.
            override fun bindWechat(jsonData: Any, handler: CompletionHandler<String>) {
                wechatCallback = handler
                RxBus.getDefault().post(BindWechatEvent())
            }

            // Request code 103 goes to PermissionHelper, and permissionRequestListener opens the
            // scanner once the permission is granted.
            override fun scanCode(jsonData: Any, handler: CompletionHandler<String>) {
                scanCodeCallback = handler
                PermissionHelper.of(this@H5Activity)
                        .requestPermissions(this, 103, permissionRequestListener, *permissionArray)
            }

            // The skip item is removed once the web view leaves the initial URL; back on that URL
            // with showSkip set, the menu is reset to a single skip item.
            override fun onUrlChanged() {
                if (pagePath != dWebView?.url) {
                    AppLog.debug(getTAG(), "remove skip")
                    removeMenu(R.string.system_skip)
                } else if (showSkip) {
                    removeAllMenu()
                    addTextMenu(R.string.system_skip, R.string.system_skip, 20f)
                }
            }

            // Posted to the UI thread because bridge calls can arrive off the main thread.
            override fun dismissLoading(jsonData: Any) {
                runOnUiThread {
                    dismissAllLoading()
                }
            }

            override fun showLoading(jsonData: Any) {
                runOnUiThread {
                    this@H5Activity.showLoading()
                }
            }

            override fun isSupport(method: String): String {
                return this@H5Activity.isSupport(method)
            }

            override fun onError(errMsg: String) {}

            // The new page gets only a path extra, so it has no device info and shows no skip
            // menu.
            override fun openPage(url: Any) {
                runOnUiThread {
                    val intent = Intent(this@H5Activity, H5Activity::class.java).apply {
                        putExtra("path", url.toString())
                    }
                    startActivity(intent)
                }
            }
        }
        val jsApi = getJsApi()
        jsApi.setListener(javascriptListener)
        dWebView?.setIJavascriptListener(javascriptListener)

        // Stays visible until the first progress report or a dismissLoading call from the page.
        showLoading(1)

        dWebView?.loadUrl(pagePath)

        // The init hook runs after the load starts and before the receivers are registered.
        init()

        registerRx()
    }

    open fun onPageFinished() {}

    protected open fun init() {}

    /**
     * Receivers are removed before the web view is destroyed, and dWebView is nulled so later safe
     * calls do nothing.
     */
    override fun onDestroy() {
        unregisterRx()
        keyBoardListener?.onDestroy()
        dWebView?.destroy()
        dWebView = null
        super.onDestroy()
    }

    override fun onNavigationIconClick(v: View?) {
        onBackPressed()
    }

    /**
     * Handles only chooser results that have a pending callback: the array callback goes to
     * onActivityResultAboveL, while the single-Uri callback gets the intent data, or null on
     * cancel.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode != FILE_CHOOSER_RESULT_CODE || (uploadMessage == null && uploadMessageAboveL == null))
            return
        val result = if (intent == null || resultCode != Activity.RESULT_OK) null else intent.data
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent)
        } else if (uploadMessage != null) {
            uploadMessage?.onReceiveValue(result)
            uploadMessage = null
        }
    }

    /**
     * Back steps through the web view's history first and closes the activity only when no history
     * is left.
     */
    override fun onBackPressed() {
        if (dWebView!!.canGoBack() && dWebView != null) {
            dWebView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * getJsApi is called several times in onCreate and again in isSupport, so an override that
     * returns a new object each time would register one bridge but attach the listener to another.
     */
    protected open fun getJsApi(): JsBridgeApi {
        AppLog.errorSafe("use origin js api")
        return jsApi
    }

    fun getYIWebView(): YIWebView? {
        return dWebView
    }

    /**
     * Inner and open so subclasses can add bridge methods that reach the activity.
     */
    open inner class JsApi : JsBridgeApi() {

    }

    protected open fun shouldOverrideUrlLoading(view: WebView?, url: String?) {}

    /**
     * Returns "1" if any public method of the bridge class, inherited ones included, has the given
     * name, so "toString" also gives "1". It returns "0" when no method matches or reflection
     * throws.
     */
    fun isSupport(method: String): String {
        try {
            val supportMethod = getJsApi().javaClass.methods.firstOrNull() {
                it.name == method
            }
            if (supportMethod != null) {
                return "1"
            }
        } catch (e: Exception) {
            AppLog.errorNoTag("reflect error $e")
            return "0"
        }
        return "0"
    }

    companion object {

        /**
         * A static field shared by all instances, starting as an empty string.
         */
        var params: String? = ""

        /**
         * Starts the activity with only a path extra, so uid and skip keep their defaults.
         */
        @JvmStatic
        fun launch(activity: Activity, url: String) {
            val intent = Intent(activity, H5Activity::class.java).apply {
                putExtra("path", url)
            }
            activity.startActivity(intent)
        }
    }
}
