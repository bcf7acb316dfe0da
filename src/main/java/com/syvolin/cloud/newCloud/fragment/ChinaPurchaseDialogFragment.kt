/*
 * Shows a bottom dialog that hosts a web page for buying and renewing cloud plans, and connects
 * that page's JavaScript calls to native WeChat and Alipay payment flows. onCreate builds the page
 * URL from the fragment arguments and the device's current cloud info, and registers the WeChat
 * API. onViewCreated then attaches the PurchaseApi bridge object and loads the URL. A payment call
 * from the page stores orderCode, payType and its CompletionHandler in `method`, fetches signed
 * payment data from the server and passes it to the payment app. Results come back through
 * onPayResult (from AliPayTask or a CloudCounter event on RxBus), or for WeChat renewals through
 * polling started in onResume, and are reported by completing `method` with a JSON object holding
 * a status code.
 */
package com.syvolin.cloud.newCloud.fragment

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvania.yicamera.event.StatusConfig
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uber.autodispose.AutoDispose
import com.syvolin.base.AppConstants
import com.syvolin.base.BaseApplication
import com.syvolin.base.RxBus
import com.syvolin.base.bean.BaseObserver
import com.syvolin.base.event.DeviceListEvent
import com.syvolin.base.common.AppLog
import com.syvolin.base.listener.IJavascriptListener
import com.syvolin.base.di.AppParams
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.http.RetrofitUtil
import com.syvolin.base.jsapi.JsBridgeApi
import com.syvolin.base.ui.BaseDialogFragment
import com.syvolin.base.util.ScreenUtil2
import com.syvolin.base.view.YIWebView
import com.syvolin.cloud.R
import com.syvolin.cloud.config.ParamsConst
import com.syvolin.cloud.model.AccessToken2
import com.syvolin.cloud.newCloud.CloudActivityHelper
import com.syvolin.cloud.newCloud.CloudEnv
import com.syvolin.cloud.newCloud.CloudEnvironment
import com.syvolin.cloud.newCloud.activity.ChargeCodeActivity
import com.syvolin.cloud.newCloud.activity.CloudManagementActivity
import com.syvolin.cloud.newCloud.bean.WechatPayInfo
import com.syvolin.cloud.newCloud.manager.BannerUpgradeManager
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.cloud.newCloud.model.CloudCounter
import com.syvolin.cloud.newCloud.pay.AliPayTask
import com.syvolin.cloud.newCloud.pay.PayResultActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.URLEncoder
import java.util.HashMap
import javax.inject.Inject
import kotlin.math.ceil
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler

/**
 * Open, so subclasses can override the bridge's open methods and goCloudFlutterActivity. It
 * implements AliPayTask.PayResultCallback so that an AliPayTask started here reports its state
 * back through onPayResult.
 */
open class ChinaPurchaseDialogFragment : BaseDialogFragment(), AliPayTask.PayResultCallback {
    /**
     * Filled by CloudActivityHelper.inject in onCreate, which has to run before buildUrl is called
     * on it.
     */
    @Inject
    lateinit var appParams: AppParams

    val TAG = "H5DialogFragment"
    /**
     * Created and registered in onCreate and detached in onDestroy; both payment paths send their
     * requests through it.
     */
    private lateinit var api: IWXAPI
    /**
     * These payType values decide which server call onPayResult, onResume and updateOrderStatus
     * make. The two Alipay values behave the same in onPayResult.
     */
    private val TYPE_WX = 0
    private val TYPE_ALI = 1
    private val TYPE_WX_RENEW = 2
    private val TYPE_ALI_RENEW = 3
    /**
     * Each pay method sets this before sending its request; it stays at the last value until
     * another pay call changes it.
     */
    private var payType = TYPE_WX
    /**
     * JSON key under which every result code is sent back to the page.
     */
    private val STATUS = "status"
    /**
     * Built in onCreate and loaded with `!!` in onViewCreated, so it has to be set by then.
     */
    private var path: String? = ""
    /**
     * Order being paid, set by the pay methods or by the page through set4GServiceOrderCode or
     * toAppCloudBuyBindDevicePage. When it is null, onPayResult completes right away without
     * asking the server.
     */
    private var orderCode: String? = null
    /**
     * Handler of the most recent pay call. A newer call replaces it, so only the latest page
     * request receives a later result.
     */
    private var method: CompletionHandler<String>? = null

    override fun inflaterView(): Int {
        return R.layout.fragment_dialog_h5
    }

    override fun layoutGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun layoutAnimation(): Int {
        return R.style.BottomDialogAnimation
    }

    /**
     * Half of the screen's longer side; for example, a 1920×1080 screen gives a height of 960
     * pixels.
     */
    override fun getHeight(): Int {
        return ScreenUtil2.getLongSide(requireActivity()) / 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come before the appParams.buildUrl call below.
        CloudActivityHelper.inject(this)
        // The subscription is tied to scopeProvider, so CloudCounter events stop reaching
        // onPayResult once that scope ends.
        registerRXBus()
        val uid = arguments?.getString("uid") ?: ""
        val cloudId = arguments?.getString("cloud_id") ?: ""
        // For cloud_id "c1" and uid "u9" this gives the base URL plus "?cloud_id=c1&uid=u9".
        // Missing arguments become empty strings, so the keys are still sent, with empty values.
        path =
            appParams.buildUrl(ParamsConst.CLOUD_WILL_EXPIRE) + "?cloud_id=${cloudId}&uid=${uid}"
        val info = CloudManager.getInstance().getDeviceCloudInfo(uid)
        if (info != null) {
            var now = System.currentTimeMillis();
            // Remaining days, rounded up. An end time 1.5 days ahead gives ceil(1.5) = 2.0, and
            // since this is a Double the URL gets "remainDays=2.0". An end time already passed
            // gives zero or a negative value.
            val day = ceil((info.endTime - now) / (3600*24*1000.0))
            path += "&orderCode=${info.orderCode}&remainDays=${day}"
        }
        var type = arguments?.getString("type") ?: ""
        if (!TextUtils.isEmpty(type)) {
            // Only the three-argument getInstance puts "type" in the arguments, so the
            // two-argument one never adds businessTypes.
            path += "&businessTypes=${type}"
        }
        // The third argument turns on signature checking. Registering with the app id is needed
        // before sendReq can reach WeChat.
        api = WXAPIFactory.createWXAPI(requireActivity(), AppConstants.WECHAT_APP_ID, true)
        api.registerApp(AppConstants.WECHAT_APP_ID)
    }

    companion object {
        /**
         * Puts uid and cloud_id in the arguments for onCreate to read; a null argument becomes an
         * empty string there.
         */
        fun getInstance(cloud_id: String?, uid: String?): ChinaPurchaseDialogFragment {
            var fragment = ChinaPurchaseDialogFragment()
            val bundle = Bundle()
            bundle.putString("uid", uid)
            bundle.putString("cloud_id", cloud_id)
            fragment.arguments = bundle
            return fragment
        }

        fun getInstance(
            cloud_id: String?, uid: String?, type: String?
        ): ChinaPurchaseDialogFragment {
            var fragment = ChinaPurchaseDialogFragment()
            val bundle = Bundle()
            bundle.putString("uid", uid)
            bundle.putString("cloud_id", cloud_id)
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WeChat API handle, then posts an AccessToken2 event so RxBus subscribers
        // learn that the dialog has gone away.
        api.detach()
        RxBus.getInstance().post(AccessToken2())
    }

    /**
     * Wraps state as {"status": state}. When an orderCode is set and state is 5000, it first
     * reports to the server with the call that matches payType and completes afterwards. Otherwise
     * it completes at once. For example, with TYPE_ALI_RENEW and state 5000 it calls
     * queryOrder(orderCode) and then sends {"status":5000}.
     */
    override fun onPayResult(state: Int) {
        val b = JSONObject()
        b.accumulate(STATUS, state)
        AppLog.logger.debug(TAG, "on pay result $state")

        orderCode?.let {
            if (state == 5000) {
                //查询支付状态
                showLoading()
                // TYPE_ALI and TYPE_ALI_RENEW both fall through to queryOrder.
                val ob = when (payType) {
                    TYPE_WX -> CloudEnv.getCloudService().setWechatPayResult(it)
                    TYPE_WX_RENEW -> CloudEnv.getCloudService().setWechatRenewPayResult(it)
                    else -> CloudEnv.getCloudService().queryOrder(it)
                }
                // Observing on the main thread keeps dismissLoading and the page callback on the
                // UI thread. AutoDispose drops the result if the scope ends first.
                ob.observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : BaseObserver<String>() {
                        override fun onNext(t: String) {
                            dismissLoading()
                            // The server's answer t is not used; the page gets the original state
                            // whether the call succeeds or fails.
                            method?.complete(b.toString())
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            method?.complete(b.toString())
                        }

                    })
            } else {
                method?.complete(b.toString())
            }
        } ?: run {
            // No order is known, so there is nothing to check on the server.
            method?.complete(b.toString())
        }
    }

    /**
     * Read only in onStart, so setCloseOnTouchOutside must be called before the dialog starts to
     * have any effect.
     */
    private var closeOnTouchOutside = false

    fun setCloseOnTouchOutside(closeOnTouchOutside: Boolean) {
        this.closeOnTouchOutside = closeOnTouchOutside
    }

    override fun onStart() {
        super.onStart()
        // The dialog can be null, in which case the setting is skipped.
        dialog?.setCanceledOnTouchOutside(closeOnTouchOutside)
    }

    override fun onResume() {
        super.onResume()
        // While a WeChat renewal is pending, each return to this screen waits 3 seconds and then
        // checks the order. queryOrder may then retry once through reQueryOrderStatus.
        if (payType == TYPE_WX_RENEW) {
            orderCode?.let { if(it.isNotEmpty()) {
                showLoading()
                Handler().postDelayed({
                    dismissLoading()
                    // Reads the orderCode field when the delay ends, not the value checked before
                    // it.
                    queryOrder(orderCode!!)
                }, 3000)
            }}
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers the same PurchaseApi instance that getJsApi returns, so the listener set next
        // applies to the object the page calls.
        getView()!!.findViewById<YIWebView>(R.id.dWebview)?.addJavascriptObject(getJsApi(), null)
        // Only onClose, onLoadingStart and onLoadingEnd act; the other callbacks return an empty
        // string or do nothing.
        getJsApi().setListener(object : IJavascriptListener {
            override fun onAsyncCall(data: Any, handler: CompletionHandler<String>) {

            }

            override fun onSyncRequest(data: Any): String {
                return ""
            }

            override fun onSyncCall(data: Any): String {
                return ""
            }

            override fun onClose() {
                // Allowing state loss lets the page close the dialog even after the activity has
                // saved its state.
                dismissAllowingStateLoss()
            }

            override fun onLoadingEnd(data: Any) {
                // Bridge callbacks arrive on the WebView's JavaScript bridge thread, so the
                // loading UI is switched to the main thread.
                this@ChinaPurchaseDialogFragment.runOnUiThread {
                    dismissLoading()
                }
            }

            override fun onAsyncRequest(data: Any, handler: CompletionHandler<String>) {
            }

            override fun onText(data: String) {
            }

            override fun onLoadingStart(data: Any) {
                this@ChinaPurchaseDialogFragment.runOnUiThread {
                    showLoading()
                }
            }

            override fun onBack() {
            }

            override fun onOpenApp(webView: WebView?, pckName: String?) {
            }

            override fun onQueryPackage(pckName: String): String {
                return ""
            }

            override fun onShowFileChooser(callback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?) {
            }

            override fun onError(errMsg: String) {
            }

            override fun onEvent(data: Any) {
            }

            override fun onProgressChanged(arg: Int) {
            }

            override fun onMessage(data: String?) {
            }
        })
        // Loaded only after the bridge is attached, so the page can call native methods as soon as
        // it runs.
        getView()!!.findViewById<YIWebView>(R.id.dWebview)?.loadUrl(path!!)
    }


    /**
     * One bridge instance per fragment; getJsApi always returns this same object.
     */
    private val purchaseJsApi = PurchaseApi()

    /**
     * Logs each time it is called; onViewCreated calls it twice.
     */
    fun getJsApi(): PurchaseApi {
        AppLog.logger.debug(TAG, "use china purchase js api")
        return purchaseJsApi
    }

    open inner class PurchaseApi : JsBridgeApi() {
        @JavascriptInterface
        override fun startNewPage(value: Any) {
            // `activity?.` skips the page switch if the fragment is no longer attached.
            activity?.runOnUiThread {
                val intent = Intent(requireActivity(), H5Activity::class.java)
                intent.putExtra("path", value.toString())
                startActivity(intent)
            }
        }

        @JavascriptInterface
        fun toAppDeviceListPage(data: Any) {
            // Only posts a DeviceListEvent; whatever handles it decides what to show.
            RxBus.getInstance().post(DeviceListEvent())
        }

        @JavascriptInterface
        open fun taskGoCloudManager(data: Any) {
            // Acts only when the argument's text contains "vlog"; any other value is ignored.
            if (data.toString().isNotEmpty() && data.toString().contains("vlog")){
                activity?.runOnUiThread {
                    ARouter.getInstance().build("/system/china_purchase").withString("path", "decodedPath").navigation()
                }
            }
        }

        @JavascriptInterface
        fun copyString(data: Any): String {
            // Returns "1" to the page without reading data.
            return "1"
        }

        @JavascriptInterface
        fun set4GServiceOrderCode(orderCode: Any) {
            // Values that are not strings are ignored and leave the current orderCode as it is.
            if (orderCode is String)this@ChinaPurchaseDialogFragment.orderCode = orderCode.toString()
        }

        @JavascriptInterface
        fun get4GServiceOrderCode(data: Any): String {
            // Empty string when no order is set, so the page never receives null.
            return this@ChinaPurchaseDialogFragment.orderCode?:""
        }

        @JavascriptInterface
        open fun rebind(data: Any) {
            ARouter.getInstance().build("/camera/type_select").navigation()
        }

        @JavascriptInterface
        open fun feedbackProblems(data: Any) {
            ARouter.getInstance().build("/app/feedback2").withString("feedback_question_id", "10000")
                .navigation()
        }

        @JavascriptInterface
        fun openCloudManage(data: Any) {
            CloudManager.getInstance().openCloudManagement()
        }

        @JavascriptInterface
        open fun openWifiRequirements(data: Any) {
            ARouter.getInstance().build("/app/web/view")
                .withString("path", "http://www.camera-help.example/home_faq/result/luyouqishezhi")
                .navigation()
        }

        @JavascriptInterface
        fun paymentSuccess(data: Any) {
            activity?.runOnUiThread {
                // The first branch applies when CloudEnvironment reports the platform compared
                // here; it navigates and closes the dialog.
                if (CloudEnvironment.getAppPlatform() == "yihome") {
                    ARouter.getInstance().build("/system/china_purchase").withString("path", "decodedPath").navigation()
                    dismissAllowingStateLoss()
                }else{
                    // With an existing subscription, CloudManager opens management itself.
                    // Otherwise CloudManagementActivity is started with CLEAR_TOP, so an existing
                    // instance in the task is reused and the activities above it are cleared. It
                    // also receives CloudManager's isNewPayment flag.
                    if(CloudManager.getInstance().hasCloudSubscription()){
                        CloudManager.getInstance().openCloudManagement()
                    }else {
                        val intent = Intent(requireActivity(), CloudManagementActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        AppLog.logger.errorSafe("payment success new flag = " + CloudManager.getInstance().isNewPayment)
                        intent.putExtra("NEW_PAYMENT", CloudManager.getInstance().isNewPayment)
                        startActivity(intent)
                    }
                }
            }
        }

        @JavascriptInterface
        open fun orderPayAndBindSuccess(uid: Any) {
            val callback = CloudEnv.AppConfig.getBindCallback()
            // A uid that is not a string is passed on as "", and nothing happens when no bind
            // callback is set.
            callback?.onBound(uid as? String ?: "")
        }

        @JavascriptInterface
        fun startChargeCard(data: Any): Boolean {
            val intent = Intent(requireActivity(), ChargeCodeActivity::class.java)
            intent.putExtra("uid", data.toString())
            AppLog.logger.debug(TAG, "charge uid = $data")
            startActivity(intent)
            // Returns true to the page as soon as the activity start has been requested.
            return true
        }

        @JavascriptInterface
        fun isAppleTestAccount(data: Any): Int {
            var hasUpgrade = BannerUpgradeManager.getInstance().hasUpgrade()
            // The page gets 1 when BannerUpgradeManager reports an upgrade and 0 otherwise.
            return (if (hasUpgrade) 1 else 0)
        }

        @JavascriptInterface
        fun toAppCloudBuyBindDevicePage(orderCode: Any) {
            Log.i("TAG", "orderCode：" + orderCode)
            // The value is always stored. PayResultActivity opens only for a non-empty code, and
            // goPayResult also closes this dialog.
            this@ChinaPurchaseDialogFragment.orderCode = orderCode.toString()
            if (!this@ChinaPurchaseDialogFragment.orderCode.isNullOrEmpty()) {
                goPayResult()
            }
        }

        @JavascriptInterface
        fun toAppCameraPreSetting(data: Any) {

        }

        /**
         * 微信自动续费
         */
        @JavascriptInterface
        fun wechatAutoRenewPay(data: Any, handler: CompletionHandler<String>) {
            // Expects JSON with "orderCode" and "planId". If WeChat is missing, or the JSON is
            // malformed or lacks a key, the method returns or logs without completing handler.
            Log.i("TAG", "续费wechatAutoRenewPay.")
            if (!isWeixinInstalled(requireActivity())) {
                return
            }
            try {
                val json = JSONObject(data.toString())
                val orderCode = json.getString("orderCode")
                val planId = json.getString("planId")
                Log.i("TAG", "wechat auto orderCode = " + orderCode + " planId = " + planId)
                // The order state and handler are stored on the UI thread, right before the
                // request that depends on them.
                doInUI {
                    this@ChinaPurchaseDialogFragment.orderCode = orderCode
                    this@ChinaPurchaseDialogFragment.payType = TYPE_WX_RENEW
                    showLoading()
                    method = handler
                    // The server is asked with the order, the signed-in account and the plan, and
                    // returns the id that the signing request below needs.
                    CloudEnv.getCloudService().getWechatAutoRenew(orderCode, BaseApplication.getInstance().appComponent.userDataSource.userInfo.geAccount(), planId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(object : BaseObserver<String>() {
                            override fun onNext(t: String) {
                                dismissLoading()
                                try {
                                    // Brings WeChat to the front first; if launching fails, a
                                    // toast says WeChat is not installed and the request below is
                                    // still sent.
                                    val launchIntent = requireActivity().packageManager
                                        .getLaunchIntentForPackage("com.tencent.mm")
                                    val intent = Intent(Intent.ACTION_MAIN)
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER)
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent.component = launchIntent?.component
                                    startActivity(launchIntent)
                                } catch (e: Exception) {
                                    Toast.makeText(
                                        requireActivity(),
                                        R.string.cloud_order_pay_no_install_weixin,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                                // The server-returned id is sent as pre_entrustweb_id in an
                                // open-business request, using the businessType value set here.
                                val req: WXOpenBusinessWebview.Req = WXOpenBusinessWebview.Req()
                                req.businessType = 12
                                val queryInfo: HashMap<String, String> =
                                    HashMap<String, String>()
                                queryInfo["pre_entrustweb_id"] = t
                                req.queryInfo = queryInfo
                                // After this, returning to the app triggers onResume's delayed
                                // queryOrder, because payType is now TYPE_WX_RENEW.
                                api.sendReq(req)
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                dismissLoading()
                                AppLog.logger.errorSafe("wechat auto pay info error $e")
                                if (e is RetrofitUtil.APIException) {
                                    AppLog.logger.errorSafe("wechat auto error " + e.code)
                                    e.code?.let {
                                        // For error code 60021 an alert is shown and onError
                                        // returns without completing handler. Every other error
                                        // sends {"status":5001}.
                                        if (it == 60021) {
                                            getHelper()?.showAlert(com.syvolin.cloud.R.string.cloud_subscription_wechat_repeat)
                                            return
                                        }
                                    }
                                }
                                val json = JSONObject()
                                json.accumulate(STATUS, 5001)
                                handler.complete(json.toString())
                            }
                        })
                }
            } catch (e: Exception) {
                AppLog.logger.debug("wechat auto e = $e")
            }
        }

        @JavascriptInterface
        fun wechatPay(orderCode: Any, handler: CompletionHandler<String>) {
            // Everything runs in doInUI, including the install check, so the message for a missing
            // WeChat is shown on the UI thread.
            doInUI {
                if (!isWeixinInstalled(requireActivity())) {
                    return@doInUI
                }
                this@ChinaPurchaseDialogFragment.orderCode = orderCode.toString()
                this@ChinaPurchaseDialogFragment.payType = TYPE_WX
                showLoading()
                method = handler
                CloudManager.getInstance().getWechatPayInfo(orderCode.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : BaseObserver<WechatPayInfo>() {
                        override fun onNext(t: WechatPayInfo) {
                            dismissLoading()
                            AppLog.logger.debug("weixin info = $t")
                            AppLog.logger.debug("weixin appid = ${AppConstants.WECHAT_APP_ID}")
                            // The PayReq is filled field by field from the server's WechatPayInfo.
                            // This class gets the outcome only through onPayResult, from
                            // CloudCounter events.
                            val req: PayReq = PayReq()
                            req.appId = t.appid
                            req.nonceStr = t.noncestr
                            req.packageValue = t.packageValue
                            req.partnerId = t.partnerid
                            req.sign = t.sign
                            req.prepayId = t.prepayid
                            req.timeStamp = t.timestamp
                            AppLog.logger.debug("weixin requst prepayId  = ${req.prepayId}")
                            api.sendReq(req)
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            AppLog.logger.errorSafe("get wechat pay info error $e")
                            // An error with the payment info completes the page call with
                            // {"status":5001}; no payment app is opened.
                            val json = JSONObject()
                            json.accumulate(STATUS, 5001)
                            handler.complete(json.toString())
                        }
                    })
            }
        }

        /**
         * ali自动续费支付
         */
        @JavascriptInterface
        fun aliPayAutoRenewPay(data: Any, handler: CompletionHandler<String>) {
            // Unlike aliPay, the install check runs on the bridge thread before doInUI. When it
            // fails, handler is never completed.
            if (!isAliPayInstalled(requireActivity())) {
                return
            }
            try {
                val json = JSONObject(data.toString())
                val orderCode = json.getString("orderCode")
                AppLog.logger.debug("---------alipay auto orderCode = $orderCode")
                doInUI {
                    this@ChinaPurchaseDialogFragment.orderCode = orderCode
                    this@ChinaPurchaseDialogFragment.payType = TYPE_ALI_RENEW
                    showLoading()
                    method = handler
                    CloudEnv.getCloudService().getAlipayRenewInfo(orderCode)
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(object : BaseObserver<String>() {
                            override fun onNext(t: String) {
                                AppLog.logger.debug(TAG, "---------alipay auto info $t")
                                dismissLoading()
                                // AliPayTask reports back through onPayResult. With payType
                                // TYPE_ALI_RENEW, a state of 5000 leads to queryOrder before the
                                // page is answered.
                                AliPayTask(requireActivity(), "uid", orderCode, this@ChinaPurchaseDialogFragment).execute(t)
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                dismissLoading()
                                AppLog.logger.errorSafe("alipay auto info error $e")
                                if (e is RetrofitUtil.APIException) {
                                    AppLog.logger.errorSafe("alipay auto error " + e.code)
                                    e.code?.let {
                                        if (it == 60021) {
                                            getHelper()?.showAlert(com.syvolin.cloud.R.string.cloud_subscription_alipay_repeat)
                                            return
                                        }
                                    }
                                }
                                val json = JSONObject()
                                json.accumulate(STATUS, 5001)
                                handler.complete(json.toString())
                            }
                        })
                }
            } catch (e: Exception) {
                AppLog.logger.debug("alipay auto e = $e")
            }
        }

        @JavascriptInterface
        fun aliPayAutoRenewPay2(data: Any, handler: CompletionHandler<String>) {
            if (!isAliPayInstalled(requireActivity())) {
                return
            }
            try {
                val json = JSONObject(data.toString())
                val orderCode = json.getString("orderCode")
                AppLog.logger.debug("--------aliPayAutoRenewPay2 ： -alipay auto orderCode = $orderCode")
                doInUI {
                    this@ChinaPurchaseDialogFragment.orderCode = orderCode
                    this@ChinaPurchaseDialogFragment.payType = TYPE_ALI_RENEW
                    showLoading()
                    method = handler
                    val preSign = "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params="
                    CloudEnv.getCloudService().getAlipayRenewInfo2(orderCode).observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(object : BaseObserver<String>() {
                            override fun onNext(t: String) {
                                AppLog.logger.error(TAG, "---------alipay auto info $t")
                                // URL-encoding keeps the signed string as one query value; for
                                // example, "a=1&b=2" becomes "a%3D1%26b%3D2".
                                var url = preSign + URLEncoder.encode(t, "UTF-8")
                                AppLog.logger.error(TAG, "---------alipay auto info $url")
                                val alipayUrl = Uri.parse(url)
                                val intent = Intent(Intent.ACTION_VIEW, alipayUrl)
                                // isAliPayInstalled already checked that an activity resolves the
                                // alipays scheme before this start.
                                startActivity(intent)

                                dismissLoading()
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                dismissLoading()
                                AppLog.logger.errorSafe("alipay auto info error $e")
                                if (e is RetrofitUtil.APIException) {
                                    AppLog.logger.errorSafe("alipay auto error " + e.code)
                                    e.code?.let {
                                        if (it == 60021) {
                                            getHelper()?.showAlert(com.syvolin.cloud.R.string.cloud_subscription_alipay_repeat)
                                            return
                                        }
                                    }
                                }
                                val json = JSONObject()
                                json.accumulate(STATUS, 5001)
                                handler.complete(json.toString())
                            }
                        })
                }
            } catch (e: Exception) {
                AppLog.logger.debug("alipay auto e = $e")
            }
        }


        /**
         * ali支付
         */
        @JavascriptInterface
        fun aliPay(orderCode: Any, handler: CompletionHandler<String>) {
            // The whole flow runs in doInUI. It stores the order as TYPE_ALI and hands the
            // server's payment string to AliPayTask, which calls onPayResult when done.
            doInUI {
                if (!isAliPayInstalled(requireActivity())) {
                    return@doInUI
                }
                this@ChinaPurchaseDialogFragment.orderCode = orderCode.toString()
                this@ChinaPurchaseDialogFragment.payType = TYPE_ALI
                showLoading()
                method = handler

                CloudEnv.getCloudService().getAlipayInfo(orderCode.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : BaseObserver<String>() {
                        override fun onNext(t: String) {
                            AppLog.logger.debug(TAG, "alipay info $t")
                            dismissLoading()
                            AliPayTask(requireActivity(), "uid", orderCode.toString(), this@ChinaPurchaseDialogFragment).execute(t)
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            AppLog.logger.errorSafe("query alipay info error $e")
                            val json = JSONObject()
                            json.accumulate(STATUS, 5001)
                            handler.complete(json.toString())
                        }
                    })
            }
        }

        @JavascriptInterface
        fun isSupportWechatAutoRenew(orderCode: Any): Boolean {
            AppLog.logger.debug("isSupportWechatAutoRenew ${true}")
            return true
        }

        @JavascriptInterface
        fun isSupportAliPayAutoRenew(orderCode: Any): Boolean {
            AppLog.logger.debug("isSupportAliPayAutoRenew ${true}")
            return true
        }

        @JavascriptInterface
        fun receiveRightsSuccess(data: Any) {
            // Posts a StatusConfig event for RxBus subscribers; nothing is returned to the page.
            RxBus.getInstance().post(StatusConfig())
        }

    }

    fun queryOrder(code: String) {
        // 订单状态为30表示支付成功；否则延时重查一次，仍未成功则返回5005
        showLoading()
        // A new JSON object is made for each query, so each call sends exactly one status key.
        var b = JSONObject()
        CloudEnv.getCloudService().queryOrder(code).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<String>() {
                override fun onNext(data: String) {
                    dismissLoading()
                    // The order status string is parsed to an int; only 30 counts as success.
                    if (data!!.toInt() === 30) {
                        Log.i("TAG", "支付成功!")
                        b.accumulate(STATUS, 5000)
                        method?.complete(b.toString())
                    } else {
                        if (orderStatus) {
                            b.accumulate(STATUS, 5005)
                            method?.complete(b.toString())
                            // orderStatus is reset only on this final branch. The success and
                            // error branches leave it as it is.
                            orderStatus = false
                        } else {
                            reQueryOrderStatus()
                        }
                    }
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    dismissLoading()
                    // A failed query sends {"status":5001}, whatever the earlier retry state was.
                    b.accumulate(STATUS, 5001)
                    method?.complete(b.toString())
                }
            })
    }

    /**
     * True means the next unsuccessful query result is final and will send 5005 instead of
     * retrying.
     */
    private var orderStatus = false

    fun reQueryOrderStatus() {
        // 标记为重查，延时5秒后再次查询订单
        orderStatus = true
        // Retries with the orderCode field, not the code passed to queryOrder. Nothing happens
        // when that field is null or empty, so `method` then stays uncompleted.
        orderCode?.let{
            if(it.isNotEmpty()) {
                showLoading()
                Handler().postDelayed({
                    dismissLoading()
                    queryOrder(orderCode!!)
                }, 5000)
            }
        }
    }

    /**
     * Reports the renewal result for code to the server only when payType is TYPE_WX_RENEW. Either
     * way it only hides the loading UI and never completes `method`.
     */
    fun updateOrderStatus(code: String) {
        if (payType == TYPE_WX_RENEW) {
            CloudEnv.getCloudService().setWechatRenewPayResult(code)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<String>() {
                    override fun onNext(data: String) {
                        dismissLoading()
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        dismissLoading()
                    }
                })
        }
    }

    /**
     * Sends the current orderCode to PayResultActivity, then closes this dialog, which ends this
     * page's bridge session.
     */
    private fun goPayResult() {
        val intent = Intent(requireActivity(), PayResultActivity::class.java)
        //直接传递订单号过去
        intent.putExtra("orderCode", orderCode)
        startActivity(intent)
        dismissAllowingStateLoss()
    }

    /**
     * Does nothing here; open so subclasses can override it.
     */
    open fun goCloudFlutterActivity() {
    }

    /**
     * Searches the installed package list for the WeChat package name. When it is absent, it shows
     * a message and returns false, which makes the callers return without completing their
     * handler.
     */
    private fun isWeixinInstalled(context: Context): Boolean {
        val pm: PackageManager = context.packageManager
        val pinfo: List<PackageInfo> = pm.getInstalledPackages(0)
        val match = pinfo.firstOrNull { it.packageName == "com.tencent.mm" }
        if (match == null) {
            getHelper()?.showMessage(com.syvolin.cloud.R.string.payment_buy_no_wechat)
            return false
        }
        return true
    }

    /**
     * Checks whether any activity can handle the alipays scheme instead of looking up a package
     * name. When none can, it shows a message.
     */
    private fun isAliPayInstalled(context: Context): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(context.packageManager)
        val state = componentName != null
        if (!state) {
            getHelper()?.showMessage(com.syvolin.cloud.R.string.payment_buy_no_alipay)
        }
        return state
    }

    /**
     * Each CloudCounter event is handled on the main thread and passes its count to onPayResult as
     * the payment state. This is how results that do not come from AliPayTask reach the page.
     */
    private fun registerRXBus() {
        RxBus.getInstance().toObservable(CloudCounter::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe {
                this.onPayResult(it.count)
            }
    }

}
