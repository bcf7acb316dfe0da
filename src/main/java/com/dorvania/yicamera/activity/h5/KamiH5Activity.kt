/*
 * Hosts a DSBridge web view that shows a bundled H5 page and links it with native device, user and
 * navigation features. start() packs the device id, model, name and page name into the intent.
 * onCreate reads those extras, works out a column count from the screen size, sets up the web
 * view, registers JsBridge and loads the asset page. When the page first reaches full progress, it
 * pushes user info, locale, column count and the page event to the web side. After that, JS calls
 * into JsBridge to scan codes, refresh devices, show dialogs or loading, record statistics and end
 * bind flows, and a scan result returns through onActivityResult to the page.
 */
package com.dorvania.yicamera.activity.h5

import android.Manifest
import android.app.Activity
import android.content.Intent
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
import com.dorvania.yicamera.activity.MainActivity
import com.dorvania.yicamera.activity.WebViewActivity
import com.dorvania.yicamera.activity.camera.connection.AppVersionQRCodeScanActivity
import com.dorvania.yicamera.activity.camera.connection.CameraBindSuccessActivity
import com.dorvania.yicamera.activity.h5.ajax.AjaxBridgeImpl
import com.dorvania.yicamera.activity.h5.bridge.KamiJsApi
import com.dorvania.yicamera.activity.n10.bind.GatewayBindTutorialActivity
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.DeviceSimpleInfo
import com.dorvania.yicamera.bean.YiEvent
import com.dorvania.yicamera.device.DeviceManager
import com.syvolin.base.RxBus
import com.dorvania.yicamera.event.bean.CloudOrderEvent
import com.dorvania.yicamera.event.bean.RefreshDeviceEvent
import com.dorvania.yicamera.util.DensityUtil
import com.syvolin.base.permission.PermissionCallback
import com.syvolin.base.permission.PermissionHelper
import com.syvolin.base.ui.BaseActivity
import com.syvolin.cloud.R as CloudR
import com.syvolin.log.AntsLog
import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DWebView
import java.io.UnsupportedEncodingException
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

class KamiH5Activity : BaseActivity() {
    companion object {
        private val TAG = KamiH5Activity::class.java.simpleName
        private const val SCENE = "Scene"
        private var EXTRA_DID = "did"
        private var EXTRA_DEVICE_MODEL = "DEVICE_MODEL"
        private var EXTRA_DEVICE_NAME = "DEVICE_NAME"
        private var EXTRA_PAGE = "page"
        private var PAGE_DEVICE_BIND = "NDeviceBind"
        private var PAGE_DEVICE_QRCODE = "NDeviceQrcode"
        private var PAGE_W_DEVICE_BIND = "WDeviceBind"
        private var PAGE_DEVICE_DETAIL = "DeviceDetail"
        private var PAGE_DEVICE_WARN = "DeviceWarn"
        private var PAGE_NO_GATEWAY = "NoGateWay"
        private var PAGE_MUCH_W10 = "MuchW10"
        private var INDEX_URL = "file:///android_asset/kami_h5/index.html"

        fun getDeviceModelKey(): String {
            return EXTRA_DEVICE_MODEL
        }

        fun getDeviceNameKey(): String {
            return EXTRA_DEVICE_NAME
        }

        fun getDidKey(): String {
            return EXTRA_DID
        }

        fun getPageKey(): String {
            return EXTRA_PAGE
        }

        fun getBindPage(): String {
            return PAGE_DEVICE_BIND
        }

        fun getQrcodePage(): String {
            return PAGE_DEVICE_QRCODE
        }

        fun getWDeviceBindPage(): String {
            return PAGE_W_DEVICE_BIND
        }

        fun getDeviceDetailPage(): String {
            return PAGE_DEVICE_DETAIL
        }

        fun getNoGatewayPage(): String {
            return PAGE_NO_GATEWAY
        }

        fun getMuchW10Page(): String {
            return PAGE_MUCH_W10
        }


        /**
         * A null info writes the literal strings "UID" and "MODEL" and an empty name, so onCreate
         * always finds a did and a model but leaves deviceName at "" because the name is empty.
         */
        fun start(activity: Activity, info: DeviceInfo?, pagePath: String) {
            val intent = Intent(activity, KamiH5Activity::class.java)
            intent.putExtra(EXTRA_DID, if (info == null) "UID" else info.UID)
            intent.putExtra(EXTRA_DEVICE_MODEL, if (info == null) "MODEL" else info.model)
            intent.putExtra(EXTRA_DEVICE_NAME, if (info == null) "" else info.nickName)
            intent.putExtra(EXTRA_PAGE, pagePath)
            activity.startActivity(intent)
        }
    }

    inner class JsBridge : KamiJsApi {


        @JavascriptInterface
        fun scanQrCode(args: Any) {
            // Asks for the camera permission with request code 103; only a grant, through
            // permissionCallback, opens the scanner, and a denial does nothing.
            PermissionHelper.with(this@KamiH5Activity as Activity)
                .requestPermissions(
                    this,
                    103,
                    permissionCallback,
                    Manifest.permission.CAMERA
                )
        }

        @JavascriptInterface
        fun refreshDevice(model: Any) {
            AntsLog.d(TAG, "-----model.toString()$model.toString()")
            // Maps the model string to the event: "n10" gives (true, 1), "n20" and "n30" give
            // (true, 2), "w10" gives (true, 0), and any other value gives (false, 2).
            when (model.toString()) {
                "n10" -> {
                    RxBus.getInstance().post(RefreshDeviceEvent(true, 1))
                }
                "n20", "n30" -> {
                    RxBus.getInstance().post(RefreshDeviceEvent(true, 2))
                }
                "w10" -> {
                    RxBus.getInstance().post(RefreshDeviceEvent(true, 0))
                }
                else -> {
                    RxBus.getInstance().post(RefreshDeviceEvent(false, 2))
                }
            }
        }

        @JavascriptInterface
        fun queryDeviceInfoByUid(uid: Any): String {
            // The argument must be a String or the cast throws. If no gateway sub-device matches,
            // the returned JSON has only the uid filled in.
            return JSON.toJSONString(findDeviceSimpleInfo(uid as String))
        }

        @JavascriptInterface
        fun startFAQWebView(url: Any) {
            url as String
            WebViewActivity.start(this@KamiH5Activity as Activity, null, url)
        }

        @JavascriptInterface
        fun selectCameraType(camera: Any) {
            getHelper().showMessage(camera as String)
        }

        @JavascriptInterface
        fun cameraAlreadyBind(uid: Any) {
            // Shows a fixed Chinese message saying the device is already bound, then closes this
            // page.
            getHelper().showMessage("设备已经被绑定")
            this@KamiH5Activity.finish()
        }

        @JavascriptInterface
        fun countStatistic2(key: Any, value: Any) {
            StatisticHelper.onCountEventWithValue(
                applicationContext,
                key as String,
                value as String
            )
        }

        @JavascriptInterface
        fun showDeviceTipDialog(msg: Any, callback: CompletionHandler<Boolean>) {
            // The dialog must be built on the UI thread. DialogCallback later gives the JS
            // callback false for the left button and true for the right button.
            runOnUiThread {
                showDeleteHintDialog(callback)
            }
        }

        @JavascriptInterface
        fun showLoading(show: Any) {
            doInUI {
                // The JS argument must arrive as a Boolean, or the cast throws inside the UI task.
                if (show as Boolean) {
                    this@KamiH5Activity.showLoading()
                } else {
                    dismissLoading()
                }
            }
        }

        @JavascriptInterface
        fun countStatistic(key: Any) {
            StatisticHelper.onCountEvent(
                applicationContext,
                key as String
            )
        }

        @JavascriptInterface
        fun showMessage(msg: Any) {
            getHelper().showMessage(msg.toString())
        }

        @JavascriptInterface
        fun activeCloud(uid: Any) {
            // Posts the cloud order event, opens the bind-success screen with the uid, then marks
            // this activity RESULT_OK before it closes.
            RxBus.getInstance().post(CloudOrderEvent())
            val intent = Intent(this@KamiH5Activity, CameraBindSuccessActivity::class.java)
            intent.putExtra("uid", uid as String)
            startActivity(intent)
            this@KamiH5Activity.setResult(Activity.RESULT_OK)
            this@KamiH5Activity.finish()
        }

        /**
         * 绑定流程处理
         */
        @JavascriptInterface
        fun cameraBindFinish(finish: Any) {
            AntsLog.d(getTag(), "cameraBindFinish$finish")
            // The result is set before the branch, so the caller gets RESULT_OK whether finish is
            // true or false.
            this@KamiH5Activity.setResult(Activity.RESULT_OK)
            if (finish as Boolean) {
                RxBus.getInstance().post(CloudOrderEvent())
                RxBus.getInstance().post(RefreshDeviceEvent())
                val intent = Intent(this@KamiH5Activity, MainActivity::class.java)
                // With CLEAR_TOP and SINGLE_TOP together, an existing MainActivity in the task is
                // brought forward and the activities above it are closed, instead of a new
                // instance being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
            }
            this@KamiH5Activity.finish()
        }

        /**
         * 需要绑定网关则跳转绑定网关流程
         */
        @JavascriptInterface
        fun cameraBindGateway(active: Any) {
            toActivity(GatewayBindTutorialActivity::class.java)
            this@KamiH5Activity.finish()
        }

        @JavascriptInterface
        @Throws(UnsupportedEncodingException::class, JSONException::class)
        fun onAjaxRequest(requestData: Any, handler: CompletionHandler<Any>) {
            AntsLog.d(getTag(), requestData.toString())
            // The request must be an org.json JSONObject. The handler is passed on so that
            // AjaxBridgeImpl answers the JS call itself.
            AjaxBridgeImpl.onAjaxRequest(requestData as JSONObject, handler)
        }
    }


    /**
     * Launches the QR scanner only after the camera permission from scanQrCode is granted.
     */
    private val permissionCallback = object : PermissionCallback {
        override fun onPermissionsGranted(requestCode: Int) {
            val intent =
                Intent(this@KamiH5Activity, AppVersionQRCodeScanActivity::class.java)
            intent.putExtra("INTENT_FROM", 2)
            // Request code 2026 must match the check in onActivityResult, which reads the scanned
            // device from the result.
            startActivityForResult(intent, 2026)
            StatisticHelper.onEvent(this@KamiH5Activity, YiEvent.BindTypeQRCodeScan)
        }

        override fun onPermissionsDenied(requestCode: Int, deniedList: List<String>) {
            // nothing to do when the camera permission is denied
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy; the !! uses elsewhere rely on being called between
     * those two.
     */
    private var dWebView: DWebView? = null

    private var deviceUid: String = ""

    private var deviceModel: String = ""

    private var deviceName: String = ""

    /**
     * Screen width divided by density, truncated; sent to the page once after the first full load.
     */
    private var columnCount: Int = 0

    /**
     * Guards the initial pushes so they run once, because onProgressChanged can reach 100 again on
     * later loads.
     */
    private var firstLoad: Boolean = true

    /**
     * Stays NDeviceBind when the page extra is missing or empty.
     */
    private var pagePath: String = PAGE_DEVICE_BIND

    fun getTag(): String {
        return TAG
    }

    /**
     * Searches only the sub-device lists of gateway devices, not top-level devices. If more than
     * one gateway lists the uid, the last match overwrites the fields.
     */
    private fun findDeviceSimpleInfo(uid: String): DeviceSimpleInfo {
        val deviceSimpleInfo = DeviceSimpleInfo()
        deviceSimpleInfo.uid = uid
        val devices = DeviceManager.getInstance().getDeviceList()
        if (devices.isNotEmpty()) {
            val devicesGateway = ArrayList<DeviceInfo>()
            for (device in devices) {
                if (device.isGateway()) {
                    devicesGateway.add(device)
                }
            }
            if (devicesGateway.isNotEmpty()) {
                for (gateway in devicesGateway) {
                    val deviceSubs = gateway.getSubList()
                    if (deviceSubs.isNotEmpty()) {
                        deviceSubs.firstOrNull { it.UID == uid }?.let {
                            // Writes onto the sub-device object from getSubList: it counts as
                            // online only if its gateway is online too. For example, if the
                            // gateway is offline and the sub-device is online, it is stored and
                            // reported as offline.
                            it.online = gateway.online && it.online
                            deviceSimpleInfo.name = it.nickName
                            deviceSimpleInfo.did = it.did
                            deviceSimpleInfo.signal_quality = it.signalQuality
                            deviceSimpleInfo.battery = it.battery
                            deviceSimpleInfo.online = it.online
                        }
                    }
                }
            }
        }
        AntsLog.d(TAG, "deviceSimpleInfo-----model.toString()=" + JSON.toJSONString(deviceSimpleInfo))
        return deviceSimpleInfo
    }

    private fun setContentFitsSystemWindows(activity: Activity, fits: Boolean) {
        // The first child of android.R.id.content is the layout from setContentView. Setting
        // fitsSystemWindows to false on it lets the content draw under the status bar.
        val decorView = activity.findViewById<View>(android.R.id.content) as ViewGroup
        val rootView = decorView.getChildAt(0)
        if (rootView != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rootView.fitsSystemWindows = fits
        }
    }

    /**
     * 设置webview加载网页的优先级为高
     */
    private fun setRenderPriorityHigh(settings: WebSettings) {
        try {
            // The method is looked up by reflection. Any exception is printed and ignored, so a
            // missing method does not stop onCreate.
            val method = WebSettings::class.java
                .getDeclaredMethod("setRenderPriority", WebSettings.RenderPriority::class.java)
            method?.invoke(settings, WebSettings.RenderPriority.HIGH)
        } catch (e1: Exception) {
            e1.printStackTrace()
        }
    }

    private fun dispatchToWeb(eventType: String, uid: String, model: String) {
        when (eventType) {
            PAGE_DEVICE_WARN -> {
                // The DeviceWarn handler also gets deviceName as a third argument. Every other
                // page name is called as a JS handler with only the uid and model.
                dWebView!!.callHandler(eventType, arrayOf(uid, model, deviceName))
            }
            else -> {
                dWebView!!.callHandler(eventType, arrayOf(uid, model))
            }
        }
    }

    private fun showDeleteHintDialog(callback: CompletionHandler<Boolean>) {
        // On confirm or cancel, DialogCallback feeds the user's choice back to the waiting JS
        // call.
        getHelper()?.showConfirmDialog(R.string.system_deleteHint, DialogCallback(callback))
    }


    private fun sendUserInfo() {
        val user = UserManager.getInstance().getUser()
        // The arguments are positional, so the page receives account, email, token and token
        // secret in exactly this order.
        dWebView!!.callHandler(
            KamiJsApi.getUserInfoMethod(),
            arrayOf(user.userAccount, user.userEmail, user.userToken, user.userTokenSecret)
        )
    }

    private fun sendLocale() {
        // Locale strings look like "zh_CN" or "zh_TW_#Hant", and matching ignores case.
        // Traditional and simplified Chinese regions all map to "CN", while a bare "zh" or "en_US"
        // maps to "EN".
        val locale = Locale.getDefault().toString()
        val localeString = when {
            TextUtils.isEmpty(locale) -> "EN"
            locale.contains("zh_TW", true) -> "CN"
            locale.contains("zh_HK", true) -> "CN"
            locale.contains("zh_CN", true) -> "CN"
            else -> "EN"
        }
        dWebView!!.callHandler(KamiJsApi.getLanguageMethod(), arrayOf(localeString))
    }

    private fun sendColumnCount() {
        dWebView!!.callHandler(KamiJsApi.getColumnCountMethod(), arrayOf(columnCount))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kami_h5)

        // A missing extra gives null here, and the field then keeps its empty default. Callers
        // should go through start(), which always sets these extras.
        intent.getStringExtra(EXTRA_DID)?.let {
            deviceUid = it
        }

        intent.getStringExtra(EXTRA_DEVICE_MODEL)?.let {
            deviceModel = it
        }

        // An empty page extra keeps the default bind page instead of sending an empty handler
        // name.
        if (!TextUtils.isEmpty(intent.getStringExtra(EXTRA_PAGE))) {
            pagePath = intent.getStringExtra(EXTRA_PAGE)!!
        }

        // An empty name, as start() writes for a null DeviceInfo, leaves deviceName as "".
        if (intent.hasExtra(EXTRA_DEVICE_NAME) && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_DEVICE_NAME))) {
            deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME)!!
        }
        // The warn page draws under the status bar and uses the full width; other pages subtract
        // the status bar height. For example, with a width of 1080, a status bar of 72 and a
        // density of 3, the column count is 360 for DeviceWarn and (1080-72)/3 = 336 otherwise.
        val screenWidth: Float = if (pagePath == PAGE_DEVICE_WARN) {
            setContentFitsSystemWindows(this@KamiH5Activity, false)
            DensityUtil.getScreenWidth(this@KamiH5Activity)
        } else {
            (DensityUtil.getScreenWidth(this@KamiH5Activity) - DensityUtil.getStatusBarHeight(this@KamiH5Activity))
        }
        columnCount = (screenWidth / DensityUtil.density).toInt()
        AntsLog.d(getTag(), deviceUid)

        dWebView = findView(CloudR.id.dWebview) as DWebView
        // The H5 page can use localStorage and sessionStorage only with DOM storage enabled.
        dWebView!!.settings.domStorageEnabled = true
        val settings = dWebView!!.settings
        setRenderPriorityHigh(settings)
        dWebView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // The bridge is added before loadUrl so the page can call native methods as soon as its
        // scripts run.
        dWebView!!.addJavascriptObject(JsBridge(), null)
        dWebView!!.loadUrl(INDEX_URL)
        dWebView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(p0: WebView?, p1: Int) {
                super.onProgressChanged(p0, p1)
                // Progress 100 means the page has finished loading. User info, locale and column
                // count go out before the page event, so the page has them when it handles that
                // event.
                if (firstLoad && p1 == 100) {
                    sendUserInfo()
                    sendLocale()
                    sendColumnCount()
                    dispatchToWeb(pagePath, deviceUid, deviceModel)
                    firstLoad = false
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the scanner launched with 2026, with data attached, is
        // handled. The scanned DeviceInfo is read from the "DeviceInfo" extra.
        if (requestCode == 2026 && resultCode == Activity.RESULT_OK && data != null) {
            val device = data.getSerializableExtra("DeviceInfo") as DeviceInfo
            // Devices that are neither Kami devices nor Kami sub-devices are ignored, and the page
            // is not told about them.
            if (device.isKamiDevice() || device.isKamiSubDevice()) {
                dispatchToWeb(PAGE_DEVICE_BIND, device.UID, device.model)
            }
        }
    }

    override fun onDestroy() {
        // The web view is destroyed before super.onDestroy, and the field is cleared so the
        // activity no longer holds it.
        dWebView?.destroy()
        dWebView = null
        super.onDestroy()
    }

}
