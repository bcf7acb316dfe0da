/*
 * Runs a web purchase page and gives its script a bridge object, PurchaseApi, for starting WeChat
 * and Alipay payments, both one-off and auto-renewing. Each pay call stores the order code, a pay
 * type and the page's CompletionHandler in shared fields. It then fetches payment parameters from
 * the cloud service and hands them to the WeChat SDK or an AliPayTask. Results enter onPayResult,
 * either from AliPayTask's callback or from CloudCounter events on RxBus, and are confirmed with
 * the server before the stored handler gets a status JSON or PayResultActivity opens. WeChat
 * renewals are instead checked by polling queryOrder after the activity restarts, and visit and
 * duration statistics are logged on create and destroy.
 */
package com.syvolin.cloud.newCloud.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.Toast

import com.dorvania.yicamera.event.StatusConfig
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uber.autodispose.AutoDispose
import com.syvolin.base.RxBus
import com.syvolin.base.bean.BaseObserver
import com.syvolin.base.common.AppLog
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.http.RetrofitUtil
import com.syvolin.cloud.R
import com.syvolin.cloud.config.ParamsConst
import com.syvolin.base.AppConstants
import com.syvolin.cloud.newCloud.CloudEnv
import com.syvolin.cloud.newCloud.CloudEnvironment
import com.syvolin.cloud.newCloud.bean.WechatPayInfo
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.cloud.newCloud.model.CloudCounter
import com.syvolin.cloud.newCloud.pay.AliPayTask
import com.syvolin.cloud.newCloud.pay.PayResultActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import org.json.JSONObject

import wendu.dsbridge.CompletionHandler

/**
 * Implements AliPayTask.PayResultCallback so that an AliPayTask given this activity reports its
 * state into onPayResult, the same entry point used by RxBus CloudCounter events.
 */
open class ChinaFacePurchaseActivity:InternationalPurchaseActivity(), AliPayTask.PayResultCallback {
    /**
     * One bridge instance is returned from getJsApi on every call; as an inner class it reads and
     * writes this activity's orderCode, payType and method fields directly.
     */
    private val purchaseJsApi = PurchaseApi ()

    /**
     * Order code of the payment in progress. Each pay method and toAppCloudBuyBindDevicePage set
     * it, and onPayResult, onRestart, reQueryOrderStatus and goPayResult read it; while it is
     * null, onPayResult skips server confirmation.
     */
    private var orderCode:String?=null

    /**
     * Holds the creation time in milliseconds; onDestroy subtracts it to get the seconds spent on
     * the page.
     */
    private var diffTime:Long = 0

    /**
     * Retry flag for polling: reQueryOrderStatus sets it, so the second non-30 answer from
     * queryOrder reports 5005 instead of polling again, and the flag is cleared after that report.
     * Polling therefore does at most one retry per round.
     */
    private var orderStatus:Boolean = false

    /**
     * Device uid from the launching intent; toAppCameraPreSetting binds it to the cloud account
     * only when it is non-null.
     */
    private var uid: String? = null

    /**
     * Pay-type tags stored in payType so that onPayResult picks the matching confirmation call and
     * onRestart knows whether to poll.
     */
    private val TYPE_WX = 0
    /** 支付宝支付 */
    private val TYPE_ALI = 1
    /** 微信续费 */
    private val TYPE_WX_RENEW = 2
    /** 支付宝续费 */
    private val TYPE_ALI_RENEW = 3
    /**
     * Each pay method overwrites this before its network call; the default TYPE_WX applies if
     * onPayResult sees an order code set only by toAppCloudBuyBindDevicePage.
     */
    private var payType:Int = TYPE_WX

    /**
     * Handler from the most recent pay call. onPayResult and queryOrder report through it, so a
     * new pay call replaces the earlier one; while it is null, every method?.a call does nothing.
     */
    private var method: CompletionHandler<String>?=null
    /**
     * Subscription to CloudCounter events, bound to the activity scope by AutoDispose and also
     * disposed explicitly in onDestroy.
     */
    var rxSubscription: Disposable?=null


    /**
     * From the isNewBuy extra, default false. When true, successful confirmations open
     * PayResultActivity even if device binding is not complete.
     */
    private var bannerToIsNewBuy:Boolean = false
    /**
     * Read from INTENT_FROM_FACE; FROM_SET selects the camera-setting statistic events, and any
     * other value selects the homepage ones.
     */
    private var fromPage = 0

    /**
     * Created and registered in onCreate and detached in onDestroy; every sendReq in the bridge
     * goes through this instance.
     */
    private lateinit var api: IWXAPI
    private val STATUS = "status"

    private val TAG="ChinaFacePurchaseActivity"

    /**
     * Extra key and its accepted values read in onCreate; a missing extra falls back to FROM_MAIN.
     */
    companion object {
        var FROM_MAIN = 0
        var INTENT_FROM_FACE = "INTENT_FROM_FACE"
        var FROM_SET = 1

    }

    override fun getTAG(): String {
       return TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the keyboard hidden on entry and resizes the window when it opens, so inputs on
        // the web page are not covered.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Subscribes to CloudCounter events on the main thread for as long as this page lives;
        // onDestroy undoes it.
        registerRXBus()
        uid = intent.getStringExtra("uid")
        bannerToIsNewBuy = intent.getBooleanExtra("isNewBuy",false)
        fromPage = intent.getIntExtra(INTENT_FROM_FACE,FROM_MAIN)

        // Builds the WeChat API with the app id and the third argument true, then registers the
        // app id; this must happen before any bridge call reaches api.sendReq.
        api =
            WXAPIFactory.createWXAPI(this, AppConstants.WECHAT_APP_ID, true)
        api.registerApp(AppConstants.WECHAT_APP_ID);
        Log.i("TAG","bannerToIsNewBuy："+bannerToIsNewBuy)

        // Start time for the stay-duration statistic sent in onDestroy.
        diffTime= System.currentTimeMillis()
        if(fromPage == FROM_SET){
            yiStatistic.with(this).event("yiiot_camerasetting_FacedetectionPurchase_visit").commit()
        }else{
            yiStatistic.with(this).event("yiiot_homepage_FacedetectionPurchase_visit").commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unRegisterRXBus()
        api.detach()
        // Whole seconds on the page; integer division truncates, for example 12,900 ms gives 12.
        var time =(System.currentTimeMillis()-diffTime) / 1000
        if(fromPage == FROM_SET){
            yiStatistic.with(this).event("yiiot_camerasetting_FacedetectionPurchase_continue_time").param("time",time.toString()).commit()
        }else{
            yiStatistic.with(this).event("yiiot_homepage_FacedetectionPurchase_continue_time").param("time",time.toString()).commit()
        }

    }



    /**
     * Called by the H5 base activity to get the object exposed to the page's script; always the
     * same PurchaseApi instance.
     */
    override fun getJsApi(): H5Activity.JsApi {
        AppLog.debug(getTAG(), "use china purchase js api")
        return purchaseJsApi
    }
    /**
     * 支付宝是否安装
     */
    private fun isAliPayInstalled(context: Context): Boolean {
        // Asks the package manager whether any activity handles the alipays scheme URI. A null
        // ComponentName means none does, so the user sees a toast and the caller stops before
        // storing any order state.
        val uri: Uri = Uri.parse("alipays://platformapi/startApp")
        val it = Intent(Intent.ACTION_VIEW,uri)
        val componentName: ComponentName? = it.resolveActivity(context.packageManager)
        val result = componentName != null
        if (!result) {
            getHelper().showToast(R.string.payment_buy_no_alipay)
        }
        return result
    }

    /**
     * 微信是否安装
     */
    private fun isWeixinInstalled(context: Context):Boolean{
        // Scans the installed package list for com.tencent.mm; when it is absent, a toast is shown
        // and false is returned, so the caller returns without invoking the page callback.
        val pm = context.packageManager
        val infoList = pm.getInstalledPackages(0)
        val result = infoList.firstOrNull { info -> info.packageName == "com.tencent.mm" } != null
        if (!result) {
            getHelper().showToast(R.string.payment_buy_no_wechat);
        }
        return result
    }

    private fun goPayResult() {
        // Opens PayResultActivity with the current order code, which may be null, and finishes
        // this page, so going back does not return to the purchase page.
        val intent = Intent(this, PayResultActivity::class.java)
        intent.putExtra("orderCode",orderCode)
        startActivity(intent)
        finish()
    }

    override fun onPayResult(state: Int) {
        // The reported JSON is always {"status": state}, for example state 4000 gives
        // {"status":4000}. Only state 5000 with a non-null order code triggers server
        // confirmation.
        val jsonObject  = JSONObject()
        jsonObject.accumulate(STATUS, state)
        AppLog.debug(getTAG(), "on pay result $state")
        if (state == 5000 && orderCode != null){
            showLoading()
            // Branches by payType: TYPE_WX uses setWechatPayResult, TYPE_WX_RENEW uses
            // setWechatRenewPayResult, and every other type, TYPE_ALI and TYPE_ALI_RENEW, falls to
            // setAlipayResult.
            if (payType == TYPE_WX) {
                CloudEnv.getCloudService().setWechatPayResult(orderCode!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : BaseObserver<String>() {

                        override fun onNext(res: String) {
                            dismissLoading()
                            // Routing after confirmation: on the YIHOME platform the page always
                            // gets the status. Otherwise the page gets it when binding is
                            // incomplete and this is not a banner new-buy, and in all other cases
                            // PayResultActivity opens.
                            if(CloudEnvironment.getAppPlatform() == ParamsConst.YIHOME) {
                                method?.a(jsonObject.toString())
                            }else  if (!CloudManager.getInstance().isBindDeviceCompleted && !bannerToIsNewBuy) {
                                method?.a(jsonObject.toString())
                            } else {
                                goPayResult()
                            }

                        }

                        // A failed confirmation still sends the original status object, so the
                        // page receives 5000 here, not an error code.
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            method?.a(jsonObject.toString())
                        }
                    })
            } else if (payType == TYPE_WX_RENEW) {
                CloudEnv.getCloudService().setWechatRenewPayResult(orderCode!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : BaseObserver<String>() {

                        override fun onNext(res: String) {
                            dismissLoading()
                            // Renewal routing has no YIHOME check: it opens the result page when
                            // binding is complete or the page was opened as a banner new-buy, and
                            // otherwise hands the status to the page.
                            if (CloudManager.getInstance().isBindDeviceCompleted ||
                                bannerToIsNewBuy
                            ) {
                                goPayResult()
                            } else {
                                method?.a(jsonObject.toString())
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            method?.a(jsonObject.toString())
                        }
                    })
            } else {
                // Both Alipay types share this confirmation call and the same routing as the
                // one-off WeChat branch above.
                CloudEnv.getCloudService()
                    .setAlipayResult(orderCode!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : BaseObserver<String>() {
                        override fun onNext(res: String) {
                            dismissLoading()
                            if(CloudEnvironment.getAppPlatform() == ParamsConst.YIHOME) {
                                method?.a(jsonObject.toString())
                            }else if (!CloudManager.getInstance().isBindDeviceCompleted && !bannerToIsNewBuy) {
                                method?.a(jsonObject.toString())
                            }else{
                                goPayResult();
                            }
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            method?.a(jsonObject.toString())
                        }
                    })
            }
        } else {
            // Any state other than 5000, or 5000 without an order code, is passed to the handler
            // unchanged and without a server call.
            method?.a(jsonObject.toString())
        }
    }

    private fun registerRXBus() {
        // Every CloudCounter posted on RxBus is treated as a pay result, with its count used as
        // the state. It is observed on the main thread because onPayResult shows and dismisses the
        // loader.
        rxSubscription = RxBus.getDefault().toObservable(
            CloudCounter::class.java
        )
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
            AutoDispose.autoDisposable<CloudCounter>(scopeProvider)
        )
            .subscribe { cloudCounter ->
                this@ChinaFacePurchaseActivity.onPayResult(cloudCounter.count)
            }
    }

    private fun unRegisterRXBus() {
        // Does nothing if registration never ran and the field is still null.
        rxSubscription?.dispose()
    }
    override fun onRestart() {
        super.onRestart()
        // Only WeChat auto-renew orders poll when the activity returns to the foreground: after 3
        // s queryOrder checks the order once, and reQueryOrderStatus may add one more check 5 s
        // later.
        if (payType == TYPE_WX_RENEW) {
            if (!TextUtils.isEmpty(orderCode)) {
                showLoading()
                // Handler() binds to the current thread's looper, here the main thread, so the
                // delayed query and loader calls run there.
                val handler = Handler()
                handler.postDelayed(Runnable {
                    dismissLoading()
                    queryOrder(orderCode!!)
                }, (3 * 1000).toLong())
            }
        }
    }

    /**
     * Fetches the order status string from the server. Only a value of exactly 30 takes the
     * completed branch: result page if binding is complete, otherwise status 5000 to the page. Any
     * other value schedules one retry, or reports 5005 if this was already the retry, and network
     * errors report 5001.
     */
    fun queryOrder(code:String) {
       showLoading()
        // A fresh object per query; each branch adds exactly one status key before reporting.
        val jsonObject = JSONObject()
        CloudEnv.getCloudService().queryOrder(code)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(
                AutoDispose.autoDisposable(scopeProvider)
            )
            .subscribe(object : BaseObserver<String>() {
                override fun onNext(orderStatus: String) {
                    dismissLoading()
                    if (orderStatus.toInt() == 30) {
                        Log.i("TAG", "支付成功!")
                        if (CloudManager.getInstance().isBindDeviceCompleted) {
                            goPayResult()
                        } else {
                            jsonObject.accumulate(STATUS, 5000)
                            method?.a(jsonObject.toString())
                        }
                    } else {
                        // The flag tells the first miss, which schedules a retry, apart from the
                        // second, which gives up with 5005 and clears the flag so the next round
                        // starts fresh.
                        if (this@ChinaFacePurchaseActivity.orderStatus) {
                            jsonObject.accumulate(STATUS, 5005)
                            method?.a(jsonObject.toString())
                            this@ChinaFacePurchaseActivity.orderStatus = false
                        } else {
                            reQueryOrderStatus()
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoading()
                    jsonObject.accumulate(STATUS, 5001)
                    method?.a(jsonObject.toString())
                }
            })
    }

    /**
     * Sets the retry flag first, then reruns queryOrder after 5 s; with an empty order code the
     * flag is still set but nothing is scheduled.
     */
    fun reQueryOrderStatus() {
        orderStatus = true
        if (!TextUtils.isEmpty(orderCode)) {
            showLoading()
            val handler = Handler()
            handler.postDelayed(Runnable {
                dismissLoading()
                queryOrder(orderCode!!)
            }, (5 * 1000).toLong())
        }
    }

    fun updateOrderStatus(code: String) {
        // Acts only for WeChat renewals, sending the given code to the server; the response just
        // dismisses the loader, and other pay types do nothing.
        if (payType == TYPE_WX_RENEW) {
            CloudEnv.getCloudService()
                .setWechatRenewPayResult(code)
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .`as`(
                    AutoDispose.autoDisposable(scopeProvider)
                )
                .subscribe(object : BaseObserver<String>() {
                    override fun onNext(s: String) {
                        dismissLoading()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        dismissLoading()
                    }
                })
        }
    }






    open inner class PurchaseApi : PurchaseJsApi() {
        /**
         * 微信支付
         */
        @JavascriptInterface
        fun wechatPay(
            orderCode: Any,
            callback: CompletionHandler<String>
        ) {
            // The install check runs first, so a missing WeChat ends with a toast and no callback.
            // The order code, pay type and handler are then stored before the network call, so
            // onPayResult can find them when the result arrives later.
            handler.post {
                if (!isWeixinInstalled(this@ChinaFacePurchaseActivity)) {
                    return@post
                }
                this@ChinaFacePurchaseActivity.orderCode = orderCode.toString()
                payType = TYPE_WX
                showLoading()
                method = callback
                // Fetches signed prepay parameters for the order and copies each field into a
                // PayReq, which api.sendReq hands to WeChat. Nothing here reports success; only
                // the fetch error below uses this call's callback directly.
                CloudManager.getInstance()
                    .getWechatPayInfo(orderCode.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : BaseObserver<WechatPayInfo>() {
                        override fun onNext(weixin: WechatPayInfo) {
                            dismissLoading()
                            AppLog.debug("weixin info = $weixin")
                            AppLog.debug("weixin appid = " + AppConstants.WECHAT_APP_ID)
                            val req =
                                PayReq()
                            req.appId = weixin.appid
                            req.nonceStr = weixin.noncestr
                            req.packageValue = weixin.packageValue
                            req.partnerId = weixin.partnerid
                            req.sign = weixin.sign
                            req.prepayId = weixin.prepayid
                            req.timeStamp = weixin.timestamp
                            AppLog
                                .debug("weixin requst prepayId  = " + req.prepayId)
                            api.sendReq(req)
                        }

                        // A fetch failure reports status 5001 straight to this call's callback,
                        // not through the stored method field.
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            AppLog.errorSafe("get wechat pay info error $e")
                            val jsonObject = JSONObject()
                            jsonObject.accumulate(STATUS, 5001)
                            callback.a(jsonObject.toString())
                        }
                    })
            }
        }

        /**
         * 支付宝支付
         */
        @JavascriptInterface
        fun aliPay(
            orderCode: Any,
            callback: CompletionHandler<String>
        ) {
            // Same pattern as wechatPay, except the parameters come back as a string from
            // getAlipayInfo and an AliPayTask performs the payment.
            handler.post {
                if (!isAliPayInstalled(this@ChinaFacePurchaseActivity)) {
                    return@post
                }
                this@ChinaFacePurchaseActivity.orderCode = orderCode.toString()
                payType = TYPE_ALI
                showLoading()
                method = callback
                CloudEnv.getCloudService()
                    .getAlipayInfo(orderCode.toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : BaseObserver<String>() {
                        override fun onNext(s: String) {
                            AppLog.debug(getTAG(), "alipay info $s")
                            dismissLoading()
                            // The task gets this activity as its PayResultCallback, so its outcome
                            // arrives in onPayResult with payType TYPE_ALI.
                            val task = AliPayTask(
                                this@ChinaFacePurchaseActivity,
                                "uid",
                                orderCode.toString(),
                                this@ChinaFacePurchaseActivity
                            )
                            task.execute(s)
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            AppLog.errorSafe("query alipay info error $e")
                            val jsonObject = JSONObject()
                            jsonObject.accumulate(STATUS, 5001)
                            callback.a(jsonObject.toString())
                        }
                    })
            }
        }

        /**
         * 支付宝自动续费支付
         */
        @JavascriptInterface
        fun aliPayAutoRenewPay(
            code: Any,
            callback: CompletionHandler<String>
        ) {
            // Unlike the one-off calls, the install check and JSON parsing run on the bridge
            // thread before posting. The code argument must be a JSON string holding orderCode; if
            // parsing fails or the key is missing, the catch only logs and the callback is never
            // invoked.
            if (!isAliPayInstalled(this@ChinaFacePurchaseActivity)) {
                return
            }
            try {
                val jsonObject = JSONObject(code.toString())
                val orderCode = jsonObject.getString("orderCode")
                AppLog.debug("alipay auto orderCode = $orderCode")
                handler.post {
                    this@ChinaFacePurchaseActivity.orderCode = orderCode
                    payType = TYPE_ALI_RENEW
                    showLoading()
                    method = callback
                    CloudEnv.getCloudService()
                        .getAlipayRenewInfo(orderCode)
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(
                            AutoDispose.autoDisposable(scopeProvider)
                        )
                        .subscribe(object : BaseObserver<String>() {
                            override fun onNext(s: String) {
                                AppLog.debug(getTAG(), "alipay auto info $s")
                                dismissLoading()
                                val task = AliPayTask(
                                    this@ChinaFacePurchaseActivity,
                                    "uid",
                                    orderCode,
                                    this@ChinaFacePurchaseActivity
                                )
                                task.execute(s)
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                dismissLoading()
                                AppLog.errorSafe("alipay auto info error $e")
                                // An APIException with code 60021 shows the
                                // cloud_subscription_alipay_repeat message and returns without
                                // calling back; every other error reports 5001.
                                if (e is RetrofitUtil.APIException) {
                                    AppLog
                                        .errorSafe("alipay auto error " + e.code)
                                    if (e.code == 60021) {
                                        getHelper().showMessage(R.string.cloud_subscription_alipay_repeat)
                                        return
                                    }
                                }
                                val jsonObject = JSONObject()
                                jsonObject.accumulate(STATUS, 5001)
                                callback.a(jsonObject.toString())
                            }
                        })
                }
            } catch (e: Exception) {
                AppLog.debug("alipay auto e = $e")
            }
        }

        /**
         * 微信自动续费支付wechatAutoRenewPay
         */
        @JavascriptInterface
        fun wechatAutoRenewPay(
            code: Any,
            callback: CompletionHandler<String>
        ) {
            Log.i("TAG","续费wechatAutoRenewPay.")
            // The code argument must be JSON with both orderCode and planId, since getString
            // throws when either is missing and the catch below only logs. The app platform picks
            // the flow: YIHOME requests a contract and opens a WeChat business webview, and other
            // platforms get a PayReq as in wechatPay.
            if (!isWeixinInstalled(this@ChinaFacePurchaseActivity)) {
                return
            }
            try {
                val jsonObject = JSONObject(code.toString())
                val orderCode = jsonObject.getString("orderCode")
                val PlanId = jsonObject.getString("planId")
                Log.i("TAG", "wechat auto orderCode = $orderCode planId = $PlanId")
                handler.post {
                    this@ChinaFacePurchaseActivity.orderCode = orderCode
                    payType = TYPE_WX_RENEW
                    showLoading()
                    method = callback
                    // Both branches send the order code, the current user's account and the plan
                    // id, and both treat error code 60021 the same way as aliPayAutoRenewPay.
                    if (CloudEnvironment.getAppPlatform() == ParamsConst.YIHOME) {
                        CloudEnv.getCloudService()
                            .getWechatAutoRenew(
                                orderCode,
                                userDataSource.user.geAccount(),
                                PlanId
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(
                                AutoDispose.autoDisposable(scopeProvider)
                            )
                            .subscribe(object : BaseObserver<String>() {
                                override fun onNext(s: String) {
                                    dismissLoading()
                                    try {
                                        // Brings WeChat forward through its package launch intent
                                        // first; if starting it throws, a toast is shown and the
                                        // request below is still sent.
                                        val intent =
                                            packageManager.getLaunchIntentForPackage("com.tencent.mm")
                                        val intentt =
                                            Intent(Intent.ACTION_MAIN)
                                        intentt.addCategory(Intent.CATEGORY_LAUNCHER)
                                        intentt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        intentt.component = intent?.component
                                        startActivity(intent)
                                    } catch (e: Exception) {
                                        Toast.makeText(
                                            this@ChinaFacePurchaseActivity,
                                            R.string.cloud_order_pay_no_install_weixin,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                    // The server response s is passed as pre_entrustweb_id in a
                                    // WXOpenBusinessWebview request with businessType 12.
                                    val req =
                                        WXOpenBusinessWebview.Req()
                                    req.businessType = 12
                                    val queryInfo = HashMap<String, String>()
                                    queryInfo["pre_entrustweb_id"] = s
                                    req.queryInfo = queryInfo
                                    api.sendReq(req)
                                }

                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    dismissLoading()
                                    AppLog.errorSafe("wechat auto pay info error $e")
                                    if (e is RetrofitUtil.APIException) {
                                        AppLog
                                            .errorSafe("wechat auto error " + e.code)
                                        if (e.code == 60021) {
                                            getHelper().showMessage(R.string.cloud_subscription_wechat_repeat)
                                            return
                                        }
                                    }
                                    val jsonObject = JSONObject()
                                    jsonObject.accumulate(STATUS, 5001)
                                    callback.a(jsonObject.toString())
                                }
                            })
                    } else {
                        Log.i("TAG", "续费wechatAutoRenewPay--IOT")
                        // The result of this PayReq is later checked by the onRestart polling,
                        // because payType is already TYPE_WX_RENEW.
                        CloudEnv.getCloudService()
                            .getWechatRenewPayInfo(
                                orderCode,
                                userDataSource.user.geAccount(),
                                PlanId
                            )
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(
                                AutoDispose.autoDisposable(scopeProvider)
                            )
                            .subscribe(object : BaseObserver<WechatPayInfo>() {
                                override fun onNext(weixin: WechatPayInfo) {
                                    dismissLoading()
                                    AppLog.debug("weixin info = $weixin")
                                    AppLog.debug(
                                        "weixin appid = " + AppConstants.WECHAT_APP_ID
                                    )
                                    val req =
                                        PayReq()
                                    req.appId = weixin.appid
                                    req.nonceStr = weixin.noncestr
                                    req.packageValue = weixin.packageValue
                                    req.partnerId = weixin.partnerid
                                    req.sign = weixin.sign
                                    req.prepayId = weixin.prepayid
                                    req.timeStamp = weixin.timestamp
                                    AppLog
                                        .debug("weixin requst prepayId  = " + req.prepayId)
                                    api.sendReq(req)
                                }

                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    dismissLoading()
                                    AppLog.errorSafe("wechat auto pay info error $e")
                                    if (e is RetrofitUtil.APIException) {
                                        AppLog
                                            .errorSafe("wechat auto error " + e.code)
                                        if (e.code == 60021) {
                                            getHelper().showMessage(R.string.cloud_subscription_wechat_repeat)
                                            return
                                        }
                                    }
                                    val jsonObject = JSONObject()
                                    jsonObject.accumulate(STATUS, 5001)
                                    callback.a(jsonObject.toString())
                                }
                            })
                    }
                }
            } catch (e: Exception) {
                AppLog.debug("wechat auto e = $e")
            }
        }


        @JavascriptInterface
        fun toAppCloudBuyBindDevicePage(mOrderCode: Any) {
            Log.i("TAG","orderCode："+mOrderCode)
            // Overwrites the current order code with the page's value, even while another payment
            // is in flight.
            this@ChinaFacePurchaseActivity.orderCode = mOrderCode.toString()
            // toString on a non-null argument never gives null, so only an empty string skips the
            // result page; otherwise this page finishes.
            if (!this@ChinaFacePurchaseActivity.orderCode.isNullOrEmpty()) {
                goPayResult();
            }
        }

        /**
         * bindOrderSuccess and bindOrderFail only write to the log.
         */
        @JavascriptInterface
        fun bindOrderSuccess() {
            Log.d(getTAG(), "-----------------bindOrderSuccess----------------")
        }

        @JavascriptInterface
        fun bindOrderFail(orderCode: Any) {
            Log.d(getTAG(), "-----------------bindOrderFail----------------" + orderCode)
        }

        @JavascriptInterface
        override fun copyString(data: Any): String {
            // Copies the text as plain text with no label; any exception is logged and swallowed.
            try {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText(null, data.toString())
                clipboard.setPrimaryClip(clipData)
            } catch (e: Exception) {
                AppLog.error(getTAG(), "copy string error $e")
            }
            // Returns "1" whether or not the copy succeeded.
            return "1"

        }

        @JavascriptInterface
        override fun startNewPage(any: Any) {
            // Opens another instance of this activity with the page's value under "path". That
            // intent carries no uid, isNewBuy or INTENT_FROM_FACE, so the new page uses the
            // defaults null, false and FROM_MAIN.
            runOnUiThread {
                val intent = Intent(this@ChinaFacePurchaseActivity,ChinaFacePurchaseActivity::class.java)
                intent.putExtra("path",any.toString())
                this@ChinaFacePurchaseActivity.startActivity(intent)
            }
        }

        /**
         * Starts ChargeCodeActivity directly from the bridge thread and always returns true.
         */
        @JavascriptInterface
        fun startChargeCard(message: Any): Boolean {
                startActivity(Intent(this@ChinaFacePurchaseActivity, ChargeCodeActivity::class.java))
            return true
        }

        /**
         * 领取权益成功
         */
        @JavascriptInterface
        fun receiveRightsSuccess(any: Any){
            // Posts a StatusConfig event for other RxBus listeners; this page only subscribes to
            // CloudCounter, so it does not react to it.
            RxBus.getDefault().post(StatusConfig())
        }

        /**
         * Returns true for any argument, as does isSupportWechatAutoRenew below.
         */
        @JavascriptInterface
        fun isSupportAliPayAutoRenew(orderCode: Any):Boolean{
            AppLog.debug("isSupportAliPayAutoRenew " + true)
            return true
        }


        @JavascriptInterface
        fun isSupportWechatAutoRenew(orderCode: Any):Boolean{
            AppLog.debug("isSupportWechatAutoRenew " + true)
            return true
        }


        @JavascriptInterface
        fun toAppCameraPreSetting(any: Any){
            // Passes back the original launching intent with result code 10.
            var intent = getIntent()
            var result = 10


            // Binds the device only when a uid came with the launch intent, and does so before the
            // result is set and the page finishes.
            uid?.let {
                CloudManager.getInstance().bindDevice(it)
            }
            setResult(result, intent)
            this@ChinaFacePurchaseActivity.finish()
        }


    }



}
