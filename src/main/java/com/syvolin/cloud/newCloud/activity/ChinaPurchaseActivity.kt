/*
 * Supplies the script bridge for the purchase web page shown by the parent activity, and carries
 * out one-off and auto-renew payments through WeChat Pay and Alipay for that page. Each payment
 * call from the page goes through PurchaseApi. It stores the order code, a payType tag and the
 * page's CompletionHandler in shared fields, then asks the cloud service for payment data and
 * hands it to the WeChat SDK, AliPayTask or an Alipay deep link. Outcomes come back through
 * onPayResult (from AliPayTask or a CloudCounter bus event) or through queryOrder polling, and
 * both end by passing a {"status": n} JSON string to the stored handler. Because orderCode,
 * payType and method are single shared fields, a newer payment call replaces the state of an
 * earlier one.
 */
package com.syvolin.cloud.newCloud.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvania.yicamera.event.StatusConfig
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.uber.autodispose.AutoDispose
import com.syvolin.base.RxBus
import com.syvolin.base.event.DeviceListEvent
import com.syvolin.base.bean.BaseObserver
import com.syvolin.base.common.AppLog
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.http.RetrofitUtil
import com.syvolin.cloud.R
import com.syvolin.cloud.model.AccessToken2
import com.syvolin.base.AppConstants
import com.syvolin.cloud.newCloud.CloudEnv
import com.syvolin.cloud.newCloud.CloudEnvironment
import com.syvolin.cloud.newCloud.bean.WechatPayInfo
import com.syvolin.cloud.newCloud.manager.BannerUpgradeManager
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.cloud.newCloud.model.CloudCounter
import com.syvolin.cloud.newCloud.model.CloudSettings
import com.syvolin.cloud.newCloud.pay.AliPayTask
import com.syvolin.cloud.newCloud.pay.PayResultActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler
import java.net.URLEncoder

/**
 * Extends InternationalPurchaseActivity and is itself the AliPayTask.PayResultCallback. It passes
 * itself to each AliPayTask it creates, so those outcomes re-enter through onPayResult.
 */
open class ChinaPurchaseActivity : InternationalPurchaseActivity(), AliPayTask.PayResultCallback {
    /**
     * JSON key of every status object built in this class, e.g. {"status":5001}.
     */
    private val STATUS = "status"
    /**
     * One PurchaseApi per activity, returned by getJsApi on every call, so all of the page's
     * bridge methods read and write this activity's shared fields.
     */
    private val purchaseJsApi = PurchaseApi()
    override fun getJsApi(): H5Activity.JsApi {
        AppLog.debug(TAG, "use china purchase js api")
        return purchaseJsApi
    }

    private val TAG = "ChinaPurchaseActivity"

    /**
     * Assigned in onCreate; sendReq in the WeChat flows and detach in onDestroy assume onCreate
     * has already run.
     */
    private lateinit var api: IWXAPI

    /**
     * Tags recorded by each payment entry point. onPayResult picks its server report by them, with
     * TYPE_ALI and TYPE_ALI_RENEW sharing the Alipay branch. onRestart and updateOrderStatus act
     * only on TYPE_WX_RENEW.
     */
    private val TYPE_WX = 0
    private val TYPE_ALI = 1
    private val TYPE_WX_RENEW = 2
    private val TYPE_ALI_RENEW = 3
    /**
     * Starts as TYPE_WX. So if orderCode was set through set4GServiceOrderCode and a 5000 arrives
     * before any payment call, it is reported with setWechatPayResult.
     */
    private var payType = TYPE_WX

    /**
     * Set when queryOrder schedules its single retry; the next reply that is not 30 then reports
     * 5005 instead of polling again and clears it.
     */
    private var orderStatus = false
    /**
     * Device uid from the launching intent; toAppCameraPreSetting binds it when present.
     */
    private var uid: String? = null
    /**
     * Read from the isNewBuy extra in onCreate, false when absent.
     */
    private var bannerToIsNewBuy: Boolean = false

    /**
     * Empty open hook that subclasses may override.
     */
    open fun goCloudFlutterActivity() {
    }

    /**
     * Opens PayResultActivity with the current orderCode as the orderCode extra and finishes, so
     * back navigation from the result screen skips this page.
     */
    private fun goPayResult() {
        val intent = Intent(this, PayResultActivity::class.java)
        intent.putExtra("orderCode", orderCode)
        startActivity(intent)
        finish()
    }

    /**
     * Asks the package manager whether any activity resolves a VIEW intent for the Alipay scheme
     * URI. When none does, it shows the no-Alipay toast and returns false, so callers only need to
     * return.
     */
    private fun isAliPayInstalled(context: Context): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(context.packageManager)
        if (componentName == null) {
            helper.showToast(R.string.payment_buy_no_alipay)
            return false
        }
        return true
    }

    /**
     * Linear scan of the installed package list for the WeChat package name. A null list or no
     * match shows the no-WeChat toast and returns false.
     */
    private fun isWeixinInstalled(context: Context): Boolean {
        val packageInfo = context.packageManager.getInstalledPackages(0)
        var flag = false
        if (packageInfo != null) {
            for (i in packageInfo.indices) {
                val pn = packageInfo[i].packageName
                if (pn == "com.tencent.mm") {
                    flag = true
                    break
                }
            }
        }
        if (!flag) {
            helper.showToast(R.string.payment_buy_no_wechat)
            return false
        }

        return true
    }


    /**
     * Handler from the most recent payment call. onPayResult and queryOrder report to it, and each
     * new payment call overwrites it, so only the latest page request receives a status.
     */
    private var method: CompletionHandler<String>? = null
    /**
     * Holds only the CloudCounter subscription; the CloudSettings subscription below is not stored
     * and is bounded by the AutoDispose scope alone.
     */
    var rxSubscription: Disposable? = null
    private fun registerRXBus() {

        // A CloudCounter event's count is fed straight into onPayResult as the payment state.
        rxSubscription = RxBus.getDefault().toObservable(CloudCounter::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(Consumer {
                onPayResult(it.count)
            })
        // A CloudSettings event starts an order-status poll; with no orderCode yet, the empty
        // string is queried.
        RxBus.getDefault().toObservable(CloudSettings::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(Consumer {
                queryOrder(orderCode ?: "")
            })

    }

    /**
     * Disposes the stored CloudCounter subscription if one exists.
     */
    private fun unRegisterRXBus() {
        if (rxSubscription != null) {
            rxSubscription?.dispose()
        }
    }


    /**
     * Order in progress, shared by all flows. It is written by each payment call,
     * set4GServiceOrderCode and toAppCloudBuyBindDevicePage. It is read by onPayResult, the
     * polling code, goPayResult and get4GServiceOrderCode.
     */
    private var orderCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Registered once per activity instance; onDestroy ends the CloudCounter subscription
        // through unRegisterRXBus.
        registerRXBus()
        uid = intent.getStringExtra("uid")

        bannerToIsNewBuy = intent.getBooleanExtra("isNewBuy", false)

        // Builds the WeChat API handle for the app id and registers that id; sendReq in wechatPay
        // and wechatAutoRenewPay depends on this registration.
        api = WXAPIFactory.createWXAPI(this, AppConstants.WECHAT_APP_ID, true)
        api!!.registerApp(AppConstants.WECHAT_APP_ID)
        Log.i("TAG", "bannerToIsNewBuy：" + bannerToIsNewBuy)

    }

    /**
     * After the parent's teardown, ends the CloudCounter subscription, detaches the WeChat API and
     * posts a new AccessToken2 on the bus.
     */
    override fun onDestroy() {
        super.onDestroy()
        unRegisterRXBus()
        api.detach()
        val token = AccessToken2()
        RxBus.getDefault().post(token)
    }

    /**
     * Receives an outcome code from AliPayTask or a CloudCounter event and always ends by passing
     * {"status": state} to method. For state 5000 with a known orderCode, it first reports the
     * order to the server and waits. The reply's content is ignored, and success and error both
     * forward the same JSON. Example: state 5000, payType TYPE_ALI_RENEW and orderCode "A1" give
     * setAlipayResult("A1") and then {"status":5000}. State 5001 gives {"status":5001} at once.
     */
    override fun onPayResult(state: Int) {
        val b = JSONObject()
        b.accumulate(STATUS, state)
        AppLog.debug(TAG, "on pay result $state")
        // 5000 is the only state that triggers a server report, and only once an order code
        // exists; without one, even 5000 goes straight to the page.
        if (state == 5000 && orderCode != null) {
            showLoading()
            // TYPE_WX and TYPE_WX_RENEW each have their own report call; the else branch covers
            // both Alipay tags.
            when (payType) {
                TYPE_WX -> {
                    // The !! relies on the non-null check above; no code in this class assigns
                    // null to orderCode.
                    CloudEnv.getCloudService().setWechatPayResult(orderCode!!)
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(object : BaseObserver<String>() {
                            override fun onSuccess(msg: String) {
                                dismissLoading()
                                method?.a(b.toString())
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                dismissLoading()
                                method?.a(b.toString())
                            }
                        })
                }
                TYPE_WX_RENEW -> {
                    CloudEnv.getCloudService().setWechatRenewPayResult(orderCode!!)
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(object : BaseObserver<String>() {
                            override fun onSuccess(msg: String) {
                                dismissLoading()
                                method?.a(b.toString())
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                dismissLoading()
                                method?.a(b.toString())
                            }
                        })
                }
                else -> {
                    CloudEnv.getCloudService().setAlipayResult(orderCode!!)
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(object : BaseObserver<String>() {
                            override fun onSuccess(msg: String) {
                                dismissLoading()
                                method?.a(b.toString())
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                dismissLoading()
                                method?.a(b.toString())
                            }
                        })
                }
            }
        } else {
            method?.a(b.toString())
        }
    }

    /**
     * Acts only after a WeChat auto-renew call: on coming back to this activity it shows loading
     * and polls the order after 3 s. payType is not reset afterwards, so every later restart polls
     * the same order again.
     */
    override fun onRestart() {
        super.onRestart()
        if (payType == TYPE_WX_RENEW) {
            if (orderCode.isNullOrEmpty()){
                return
            }
            showLoading()
            Handler().postDelayed({
                dismissLoading()
                queryOrder(orderCode!!)
            }, 3000)
        }
    }


    open inner class PurchaseApi : PurchaseJsApi() {
        @JavascriptInterface
        override fun startNewPage(any: Any) {
            this@ChinaPurchaseActivity.runOnUiThread {
                val intent = Intent(this@ChinaPurchaseActivity, ChinaPurchaseActivity::class.java)
                intent.putExtra("path", any.toString())
                startActivity(intent)
            }
        }

        /**
         * Chooses where to go after a payment. For the platform string checked here, it routes to
         * /system/china_purchase and finishes. For a logged-in user, it opens cloud management
         * through CloudManager. Otherwise it starts CloudManagementActivity with
         * FLAG_ACTIVITY_CLEAR_TOP and the NEW_PAYMENT flag from CloudManager. The argument is not
         * read.
         */
        @JavascriptInterface
        override fun paymentSuccess(any: Any) {
            this@ChinaPurchaseActivity.runOnUiThread {
                if (CloudEnvironment.getAppPlatform() == "yihome") {
                    ARouter.getInstance()
                        .build("/system/china_purchase")
                        .withString("path", "decodedPath")
                        .navigation()
                    finish()
                } else if (userDataSource.isLoggedIn) {
                    CloudManager.getInstance().openCloudManagement()
                } else {
                    val intent = Intent(this@ChinaPurchaseActivity,CloudManagementActivity::class.java)
                    intent.flags  = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    AppLog.errorSafe("payment success new flag = ${CloudManager.getInstance().isNewPayment()}")
                    intent.putExtra("NEW_PAYMENT",CloudManager.getInstance().isNewPayment())
                    startActivity(intent)
                }
            }
        }

        /**
         * Opens cloud management through CloudManager; the argument is not read.
         */
        @JavascriptInterface
        fun openCloudManage(data: Any) {
            CloudManager.getInstance().openCloudManagement()
        }

        /**
         * Routes to the camera type selection screen whatever the argument; open so subclasses can
         * change the target.
         */
        @JavascriptInterface
        open fun rebind(uids: Any) {
            ARouter.getInstance().build("/camera/type_select").navigation()
        }

        /**
         * Posts a new StatusConfig on RxBus; the argument is not read.
         */
        @JavascriptInterface
        fun receiveRightsSuccess(any: Any) {
            RxBus.getDefault().post(StatusConfig())
        }

        /**
         * Routes only when the argument text contains "vlog"; any other value, including an empty
         * one, does nothing.
         */
        @JavascriptInterface
        open fun taskGoCloudManager(any: Any) {
            if (any.toString().isNotEmpty() && any.toString().contains("vlog")) {
                this@ChinaPurchaseActivity.runOnUiThread {
                    ARouter.getInstance()
                        .build("/system/china_purchase")
                        .withString("path", "decodedPath")
                        .navigation()
                }
            }
        }

        /**
         * Starts an Alipay auto-renew payment through AliPayTask. The argument must be JSON with
         * an orderCode string; bad JSON or a missing key is caught and logged, and callback is
         * never called. The install check runs on the bridge thread. The rest is posted to the
         * main thread, where orderCode, TYPE_ALI_RENEW and callback are recorded before the
         * renew-info request, so a later onPayResult reports through setAlipayResult.
         */
        @JavascriptInterface
        fun aliPayAutoRenewPay(code: Any, callback: CompletionHandler<String>) {
            if (!isAliPayInstalled(this@ChinaPurchaseActivity)) {
                return
            }
            try {
                val jsonObject = JSONObject(code.toString())
                val order = jsonObject.getString("orderCode")
                AppLog.debug("---------alipay auto orderCode = $order")
                handler.post {
                    this@ChinaPurchaseActivity.orderCode = order
                    payType = TYPE_ALI_RENEW
                    showLoading()
                    this@ChinaPurchaseActivity.method = callback
                    CloudEnv.getCloudService()
                        .getAlipayRenewInfo(order)
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(object : BaseObserver<String>() {
                            override fun onSuccess(msg: String) {
                                AppLog.debug(TAG, "---------alipay auto info $msg")
                                dismissLoading()
                                // This activity is AliPayTask's PayResultCallback, so its outcome
                                // is expected in onPayResult, which uses the order and tag
                                // recorded above.
                                AliPayTask(this@ChinaPurchaseActivity, "uid", order, this@ChinaPurchaseActivity).execute(msg)
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                dismissLoading()
                                AppLog.errorSafe("alipay auto info error $e")
                                // Error code 60021 only shows the Alipay repeat-subscription
                                // message and returns, leaving callback unanswered; any other
                                // error answers the page with 5001.
                                if (e is RetrofitUtil.APIException) {
                                    AppLog.errorSafe("alipay auto error " + e.code)
                                    if (e.code == 60021){
                                        helper.showMessage(R.string.cloud_subscription_alipay_repeat)
                                        return
                                    }
                                }
                                val json = JSONObject()
                                json.accumulate(STATUS, 5001)
                                callback.a(json.toString())
                            }
                        })
                }
            } catch (e: Exception) {
                AppLog.debug("alipay auto e = $e")
            }
        }

        /**
         * Same input, install check and error handling as aliPayAutoRenewPay, but it opens Alipay
         * by deep link instead of AliPayTask. On success nothing is passed to callback; the
         * callback stays in method for a later onPayResult or queryOrder.
         */
        @JavascriptInterface
        fun aliPayAutoRenewPay2(code: Any, callback: CompletionHandler<String>) {
            if (!isAliPayInstalled(this@ChinaPurchaseActivity)) {
                return
            }
            try {
                val jsonObject = JSONObject(code.toString())
                val order = jsonObject.getString("orderCode")
                AppLog.debug("--------aliPayAutoRenewPay2 ： -alipay auto orderCode = $order")
                handler.post {
                    this@ChinaPurchaseActivity.orderCode = order
                    payType = TYPE_ALI_RENEW
                    showLoading()
                    this@ChinaPurchaseActivity.method = callback
                    val aliUrl = "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params="
                    CloudEnv.getCloudService()
                        .getAlipayRenewInfo2(order)
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(object : BaseObserver<String>() {
                            override fun onSuccess(msg: String) {
                                AppLog.error(TAG, "---------alipay auto info $msg")
                                val result = msg
                                // URL-encodes the whole server reply in UTF-8 and appends it as
                                // the value of sign_params at the end of the prefix; for example,
                                // a reply a=b&c becomes a%3Db%26c.
                                val aliPayInfo = aliUrl + URLEncoder.encode(result, "UTF-8")
                                AppLog.error(TAG, "---------alipay auto info $aliPayInfo")
                                // The VIEW intent hands control to whichever app resolves the
                                // Alipay scheme, which isAliPayInstalled confirmed before the
                                // request.
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(aliPayInfo))
                                startActivity(intent)
                                dismissLoading()
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                dismissLoading()
                                AppLog.errorSafe("alipay auto info error $e")
                                if (e is RetrofitUtil.APIException) {
                                    AppLog.errorSafe("alipay auto error " + e.code)
                                    if (e.code == 60021){
                                        helper.showMessage(R.string.cloud_subscription_alipay_repeat)
                                        return
                                    }
                                }
                                val json = JSONObject()
                                json.accumulate(STATUS, 5001)
                                callback.a(json.toString())
                            }
                        })
                }
            } catch (e: Exception) {
                AppLog.debug("alipay auto e = $e")
            }
        }

        /**
         * One-off Alipay payment. Unlike the renew calls, the install check runs inside the posted
         * block, and the order code is the raw argument text rather than a JSON field. A failed
         * info request answers 5001 directly, with no 60021 case.
         */
        @JavascriptInterface
        fun aliPay(orderCode: Any, callback: CompletionHandler<String>) {
            handler.post {
                if (!isAliPayInstalled(this@ChinaPurchaseActivity)) {
                    return@post
                }
                this@ChinaPurchaseActivity.orderCode = orderCode.toString() + ""
                payType = TYPE_ALI
                showLoading()
                this@ChinaPurchaseActivity.method = callback
                CloudEnv.getCloudService().getAlipayInfo(orderCode.toString() + "")
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : BaseObserver<String>() {
                        override fun onSuccess(msg: String) {
                            AppLog.debug(TAG, "alipay info $msg")
                            dismissLoading()
                            // With this activity as callback, the outcome lands in onPayResult,
                            // where TYPE_ALI falls into the Alipay report branch.
                            AliPayTask(
                                this@ChinaPurchaseActivity,
                                "uid",
                                orderCode.toString() + "",
                                this@ChinaPurchaseActivity
                            ).execute(msg)
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            AppLog.errorSafe("query alipay info error $e")
                            val json = JSONObject()
                            json.accumulate(STATUS, 5001)
                            callback.a(json.toString())
                        }
                    })
            }
        }

        /**
         * Starts a WeChat auto-renew contract. The argument must be JSON with orderCode and planId
         * strings; bad JSON is logged and callback is never called. The posted block records
         * TYPE_WX_RENEW, then requests the contract data from the cloud service, sending the value
         * from userInfo.geAccount() as openId.
         */
        @JavascriptInterface
        fun wechatAutoRenewPay(code: Any, callback: CompletionHandler<String>) {
            Log.i("TAG", "续费wechatAutoRenewPay.")
            if (!isWeixinInstalled(this@ChinaPurchaseActivity)) {
                return
            }
            try {
                val jsonObject = JSONObject(code.toString())
                val order = jsonObject.getString("orderCode")
                val planId = jsonObject.getString("planId")
                Log.i("TAG", "wechat auto orderCode = $order planId = $planId")
                handler.post {
                    this@ChinaPurchaseActivity.orderCode = order
                    payType = TYPE_WX_RENEW
                    showLoading()
                    this@ChinaPurchaseActivity.method = callback
                    var openId = userDataSource.userInfo.geAccount()
                    CloudEnv.getCloudService()
                        .getWechatAutoRenew(order,openId,planId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe(object : BaseObserver<String>() {
                            // Brings WeChat forward with its launch intent, showing the
                            // not-installed toast if that start throws. It then sends a
                            // WXOpenBusinessWebview request whose queryInfo carries the server
                            // reply as pre_entrustweb_id. No status is passed to callback here;
                            // onRestart polls the order when the user returns.
                            override fun onSuccess(msg: String) {
                                dismissLoading()
                                try {
                                    //打开app
                                    val intent = this@ChinaPurchaseActivity.packageManager.getLaunchIntentForPackage("com.tencent.mm")
                                    val intent_ = Intent(Intent.ACTION_MAIN)
                                    intent_.addCategory(Intent.CATEGORY_LAUNCHER)
                                    intent_.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    intent_.component = intent?.component
                                    this@ChinaPurchaseActivity.startActivity(intent)
                                } catch ( e : Exception){
                                   Toast.makeText(this@ChinaPurchaseActivity,R.string.cloud_order_pay_no_install_weixin
                                   ,Toast.LENGTH_SHORT).show()
                                }

                                val req = WXOpenBusinessWebview.Req()
                                req.businessType = 12
                                val query = HashMap<String,String>()
                                query["pre_entrustweb_id"] = msg
                                req.queryInfo = query
                                api.sendReq(req)
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                dismissLoading()
                                AppLog.errorSafe("wechat auto pay info error $e")
                                // As in the Alipay renew flow, 60021 only shows the WeChat repeat
                                // message and leaves callback unanswered; other errors answer
                                // 5001.
                                if (e is RetrofitUtil.APIException) {
                                    AppLog.errorSafe("wechat auto error " + e.code)
                                    if (e.code == 60021){
                                        helper.showMessage(R.string.cloud_subscription_wechat_repeat)
                                        return
                                    }
                                }
                                val json = JSONObject()
                                json.accumulate(STATUS, 5001)
                                callback.a(json.toString())
                            }
                        })
                }
            } catch (e: Exception) {
                AppLog.debug("wechat auto e = $e")
            }
        }

        /**
         * One-off WeChat Pay: fetches signed order data from CloudManager, copies it into a PayReq
         * and sends it through api. Nothing is passed to callback on success; it waits in method
         * for onPayResult, where TYPE_WX selects setWechatPayResult.
         */
        @JavascriptInterface
        fun wechatPay(orderCode: Any, callback: CompletionHandler<String>) {
            handler.post {
                if (!isWeixinInstalled(this@ChinaPurchaseActivity)) {
                    return@post
                }
                this@ChinaPurchaseActivity.orderCode = orderCode.toString() + ""
                payType = TYPE_WX
                showLoading()
                this@ChinaPurchaseActivity.method = callback
                CloudManager.getInstance().getWechatPayInfo(orderCode.toString() + "")
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : BaseObserver<WechatPayInfo>() {
                        override fun onSuccess(t: WechatPayInfo) {
                            dismissLoading()
                            AppLog.debug("weixin info = $t")
                            AppLog.debug("weixin appid = " + AppConstants.WECHAT_APP_ID)

                            // Field-for-field copy from WechatPayInfo; the sign value was computed
                            // by the server over the other fields, so they are passed unchanged.
                            val req = PayReq()
                            req.appId = t.appid
                            req.nonceStr = t.noncestr
                            req.packageValue = t.packageValue
                            req.partnerId = t.partnerid
                            req.sign = t.sign
                            req.prepayId = t.prepayid
                            req.timeStamp = t.timestamp
                            AppLog.debug("weixin requst prepayId  = " + req.prepayId)
                            api.sendReq(req)
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            AppLog.errorSafe("get wechat pay info error $e")
                            val json = JSONObject()
                            json.accumulate(STATUS, 5001)
                            callback.a(json.toString())
                        }
                    })
            }
        }

        /**
         * Lets the page set orderCode directly; arguments that are not a String are ignored.
         */
        @JavascriptInterface
        fun set4GServiceOrderCode(any: Any) {
            if (any is String) {
                orderCode = any
            }
        }

        /**
         * Returns the current orderCode, or an empty string when none is set; the argument is not
         * read.
         */
        @JavascriptInterface
        fun get4GServiceOrderCode(any: Any): String {
            return this@ChinaPurchaseActivity.orderCode ?: ""
        }

        /**
         * Returns the fixed text "1" without reading data.
         */
        @JavascriptInterface
        override fun copyString(data: Any): String {
            return "1"
        }

        /**
         * Opens the service detail screen from JSON carrying uid, orderCode, skuId and
         * businessTypes strings. An empty argument is skipped, and bad JSON or a missing key is
         * logged with nothing opened.
         */
        @JavascriptInterface
        fun goFlutterServiceDetailActivity(any: Any) {
            if (any.toString().isNotEmpty()) {
                try {
                    val jsonObject = JSONObject(any.toString())
                    val uid = jsonObject.getString("uid")
                    // This local orderCode shadows the activity field, which stays unchanged.
                    val orderCode = jsonObject.getString("orderCode")
                    val skuId = jsonObject.getString("skuId")
                    val businessTypes = jsonObject.getString("businessTypes")
                    Log.i("TAG", "service detail uid = $uid orderCode = $orderCode skuId = $skuId businessTypes = $businessTypes")
                    this@ChinaPurchaseActivity.runOnUiThread {
                        ARouter.getInstance()
                                .build("/system/flutter_service_detail")
                                .withString("uid", uid)
                                .withString("orderCode", orderCode)
                                .withString("skuId", skuId)
                                .withString("businessTypes", businessTypes)
                                .navigation()
                    }
                } catch (e: Exception) {
                    AppLog.debug("service detail e = $e")
                }
            }
        }

        /**
         * Posts a new DeviceListEvent on RxBus; the argument is not read.
         */
        @JavascriptInterface
        override fun toAppDeviceListPage(data: Any) {
            RxBus.getDefault().post(DeviceListEvent())
        }

        /**
         * Returns 1 when BannerUpgradeManager reports an upgrade and 0 otherwise; the argument is
         * not read.
         */
        @JavascriptInterface
        fun isAppleTestAccount(any: Any): Int {
            val flag = BannerUpgradeManager.getInstance().hasUpgrade()
            return if (flag) 1 else 0
        }

        /**
         * Opens ChargeCodeActivity with the argument text as the uid extra and returns true to the
         * page.
         */
        @JavascriptInterface
        fun startChargeCard(message: Any): Boolean {
            val mIntent = Intent(this@ChinaPurchaseActivity, ChargeCodeActivity::class.java)
            mIntent.putExtra("uid", message.toString())
            AppLog.debug(TAG, "charge uid = $message")
            startActivity(mIntent)
            return true
        }

        /**
         * Opens feedback with the fixed question id 10000; the argument is not read.
         */
        @JavascriptInterface
        open fun feedbackProblems(uids: Any) {
            ARouter.getInstance()
                .build("/app/feedback2")
                .withString("feedback_question_id","10000")
                .navigation()
        }

        /**
         * Forwards the uids to the configured bind callback when one is set; an argument that is
         * not a String is sent as an empty string.
         */
        @JavascriptInterface
        open fun orderPayAndBindSuccess(uids: Any) {
            val bindCallback = CloudEnv.AppConfig.getBindCallback()
            if (bindCallback != null) {
                bindCallback.onBound(if (uids is String) uids else "")
            }
        }

        /**
         * Stores the argument text as orderCode and, when it is non-empty, moves to
         * PayResultActivity and finishes.
         */
        @JavascriptInterface
        fun toAppCloudBuyBindDevicePage(mOrderCode: Any) {
            Log.i("TAG", "orderCode：$mOrderCode")
            this@ChinaPurchaseActivity.orderCode = mOrderCode.toString()
            if (!this@ChinaPurchaseActivity.orderCode.isNullOrEmpty()) {
                goPayResult()
            }
        }

        /**
         * Binds the uid from the launching intent when one was given, sets result code 10 with
         * this activity's own intent, and finishes.
         */
        @JavascriptInterface
        fun toAppCameraPreSetting(any: Any) {
            val intent = intent
            if (uid != null) {
                CloudManager.getInstance().bindDevice(uid!!)
            }
            setResult(10, intent)
            finish()
        }

        /**
         * Routes the in-app web view to a fixed help page; the argument is not read.
         */
        @JavascriptInterface
        open fun openWifiRequirements(uids: Any) {
            ARouter.getInstance()
                .build("/app/web/view")
                .withString("path", "http://www.camera-help.example/home_faq/result/luyouqishezhi")
                .navigation()
        }

        /**
         * Returns true for every input; the argument is not read.
         */
        @JavascriptInterface
        fun isSupportAliPayAutoRenew(orderCode: Any): Boolean {
            AppLog.debug("isSupportAliPayAutoRenew " + true)
            return true
        }

        /**
         * Returns true for every input; the argument is not read.
         */
        @JavascriptInterface
        fun isSupportWechatAutoRenew(orderCode: Any): Boolean {
            AppLog.debug("isSupportWechatAutoRenew " + true)
            return true
        }
    }

     /**
      * Polls the server once for the state of code. A reply of 30 answers the page with 5000. Any
      * other reply allows at most one retry: the first time, reQueryOrderStatus sets orderStatus
      * and polls again in 5 s; if the retry is still not 30, the page gets 5005 and the flag is
      * cleared. Errors answer 5001 and leave orderStatus unchanged. Example: replies 20 then 30
      * give {"status":5000}; replies 20 then 20 give {"status":5005}.
      */
     fun queryOrder(code: String) {
        showLoading()
        val b = JSONObject()
        CloudEnv.getCloudService().queryOrder(code)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<String>() {
                override fun onSuccess(msg: String) {
                    dismissLoading()
                    when(msg.toInt()){
                        30 -> {
                            Log.i("TAG", "支付成功!")
                            b.accumulate(STATUS, 5000)
                            method?.a(b.toString())
                        }
                        else -> {
                            if(orderStatus){
                                b.accumulate(STATUS, 5005)
                                method?.a(b.toString())
                                orderStatus = false
                            } else {
                                reQueryOrderStatus()
                            }
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoading()
                    b.accumulate(STATUS, 5001)
                    method?.a(b.toString())
                }
            })
    }

    /**
     * Marks the retry and schedules another queryOrder on the current orderCode after 5 s, with
     * loading shown. The flag is set even when orderCode is empty and no retry runs, so the next
     * reply that is not 30 from a later query reports 5005 at once.
     */
    fun reQueryOrderStatus(){
        orderStatus =  true
        if (orderCode.isNullOrEmpty()){
            return
        }
        showLoading()
        // Handler() binds to the calling thread's looper; the callers here run on the main thread,
        // so the delayed query starts there too.
        Handler().postDelayed({
            dismissLoading()
            queryOrder(orderCode!!)
        }, 5000)
    }

    /**
     * Reports a WeChat renew result for code only when the last payment call was a WeChat
     * auto-renew, and does nothing otherwise. The reply is ignored and callback is not answered.
     * Loading is dismissed on both outcomes without being shown here first.
     */
    fun updateOrderStatus(code:String){
        if (payType == TYPE_WX_RENEW) {
            CloudEnv.getCloudService().setWechatRenewPayResult(code)
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<String>() {
                    override fun onSuccess(msg: String) {
                        dismissLoading()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        dismissLoading()
                    }
                })
        }
    }

}
