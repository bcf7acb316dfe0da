/*
 * Hosts a web purchase page and bridges its JavaScript calls to native billing, E911 and
 * post-payment navigation. One PurchaseJsApi instance serves both as the parent's JS API and as
 * the "subscription" interface, and its methods hand UI work to the main thread. Activity state
 * links the bridge to the lifecycle: a Custom Tab callback is stored on launch and completed on
 * the next onResume, and a probe after the first page load decides whether back presses first ask
 * the page to show a redeem dialog. Payment results either go to E911 setup or to one of several
 * post-payment destinations, chosen by plan-event config, package name, login state and platform.
 */
package com.syvolin.cloud.newCloud.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import androidx.browser.customtabs.CustomTabsIntent
import com.alibaba.android.arouter.launcher.ARouter
import com.dorvania.yicamera.event.StatusConfig
import com.uber.autodispose.AutoDispose
import com.syvolin.base.RxBus
import com.syvolin.base.bean.CommonObserver
import com.syvolin.base.common.AppLog
import com.syvolin.base.event.DeviceListEvent
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.util.KeyBoardListener
import com.syvolin.cloud.R
import com.syvolin.cloud.config.ParamsConst
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.e911.activity.EmergencyResponseActivity
import com.syvolin.cloud.e911.activity.EnterAddressActivity
import com.syvolin.cloud.e911.status.E911Placeholder
import com.syvolin.cloud.google_billing.BillingManager
import com.syvolin.cloud.model.PlanStatus
import com.syvolin.cloud.newCloud.bean.CloudDeviceInfo
import com.syvolin.cloud.newCloud.bean.E911Info
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo
import com.syvolin.cloud.newCloud.bean.ServiceInfo
import com.syvolin.cloud.newCloud.CloudEnv
import com.syvolin.cloud.newCloud.CloudEnvironment
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.cloud.newCloud.pay.PayResultActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.OnReturnValue

/**
 * Open so subclasses can reuse the bridge. The redeem-dialog back handling applies only when the
 * runtime simple class name is this class or ChinaPurchaseActivity.
 */
open class InternationalPurchaseActivity : H5Activity() {

    /**
     * Set when a Custom Tab is launched from JS. onResume reads and clears it, so the stored
     * callback completes once per launch.
     */
    private var startCustomTab = false
    /**
     * onPause compares pageId with this value and PAGE_MAIN_ADS_CARD_TOP to pick which duration
     * event to report. With the default 0, neither matches.
     */
    val PAGE_SERVICE_CHOOSE = 1
    val PAGE_MAIN_ADS_CARD_TOP = 2
    val PAGE_MAIN_PROMOTION_ACTIVITY = 3
    private var pageId: Int = 0
    private var isFreeUse = false
    private var price: Double = 0.toDouble()
    private val TAG = "InternationalPurchaseActivity"
    /**
     * JS callback stored by startCustomTab, completed in onResume and dropped in onDestroy.
     */
    private var method: CompletionHandler<String>? = null
    private val NOONLIGHT_TYPE = 3
    /**
     * Compared with the toString of the paymentSuccess payload. A match routes to the E911 flow
     * instead of the normal post-payment handling.
     */
    private val E911_SUCESSS_BUY = "3"
    /**
     * Read in onPause. While false, a page opened with a "path" extra reports a failure duration.
     */
    private var isPayment: Boolean = false
    private var uids = ""
    private var currency = ""
    /**
     * The same instance is returned by getJsApi and registered in init, so both bridge routes
     * share its state.
     */
    private var purchaseJsApi = PurchaseJsApi()
    /**
     * Latest callback handed to BillingManager.launchBillingFlow. Each call replaces the one
     * before.
     */
    private var billingMethod: CompletionHandler<String>? = null
    /**
     * Makes the redeem-method probe run after the first onPageFinished only.
     */
    private var firstLoadFinish = true
    /**
     * Result of that probe. It stays false until the asynchronous answer arrives.
     */
    private var hasJSMethod = false
    /**
     * Read from the FORBIDDEN_BACK intent extra. When true, onBackPressed does nothing and the
     * navigation icon is hidden.
     */
    private var forbiddenBack = false

    /**
     * For product type 3, only 1 or 12 months map to a label and any other duration gives "".
     * Other types join three parts with spaces: e.g. time 12, subtype 7, all-day gives "<12-month
     * text> 7 <storage-day label>".
     */
    private fun getSubscriptionService(productType: Int, cloudServiceTime: Int, productSubtype: Int, isSupportAllDay: Boolean): String {
        return when (productType) {
            NOONLIGHT_TYPE -> when (cloudServiceTime) {
                1 -> getString(R.string.e911_noonlight_one_month_service)
                12 -> getString(R.string.e911_noonlight_one_year_service)
                else -> ""
            }
            else -> {
                val periodStr =
                    CloudManager.getServiceTimeText(this, cloudServiceTime) + " " + productSubtype + " " + if (isSupportAllDay) getString(R.string.cloud_storage_day) else getString(
                        R.string.cloud_motionDetected_day
                    )
                periodStr
            }
        }
    }

    /**
     * Opens E911 info with null extras and 0 as the last argument.
     */
    private fun jumpE911() {
        E911Manager.instance.jumpE911Info(this, null, null, 0)
    }


    /**
     * Logs on every call and returns the shared bridge rather than a new one.
     */
    override fun getJsApi(): H5Activity.JsApi {
        AppLog.logger.errorSafe("use e911 js api")
        return purchaseJsApi
    }

    /**
     * Registers the shared bridge under "subscription" after the parent init. If dWebView is null,
     * nothing is registered.
     */
    override fun init() {
        super.init()
        dWebView?.addJavascriptInterface(purchaseJsApi, "subscription")
    }

    /**
     * Order matters here: forbiddenBack wins first, then web history. Only after that does the
     * redeem-dialog check run before closing.
     */
    override fun onBackPressed() {
        if (forbiddenBack){
            AppLog.logger.debug(TAG, "forbidden back")
            return
        }
        // The !! assertion throws if the web view was never created.
        if (dWebView!!.canGoBack()) {
            dWebView?.goBack()
        } else {
            if (javaClass.simpleName == InternationalPurchaseActivity::class.java.simpleName || javaClass.simpleName == ChinaPurchaseActivity::class.java.simpleName) {
                if (hasJSMethod) {
                    // Fallback: if the page has not answered within 500 ms, the activity finishes
                    // anyway.
                    handler?.postDelayed(finishRunable, 500)
                    dWebView?.hasJavascriptMethod("showRedeemDialog") {
                        if (it) {
                            dWebView?.callHandler("showRedeemDialog", object : OnReturnValue<Boolean> {
                                override fun onValue(retValue: Boolean?) {
                                    // Any reply, whatever its value, cancels the pending finish so
                                    // the dialog can stay open.
                                    handler?.removeCallbacks(finishRunable)
                                }
                            })
                        } else {
                            // The page has no such method, so the fallback is cancelled and the
                            // activity closes at once.
                            handler?.removeCallbacks(finishRunable)
                            finish()
                        }
                    }
                } else {
                    finish()
                }
            } else {
                finish()
            }
        }
    }

    /**
     * A single Runnable instance, so removeCallbacks matches exactly what was posted.
     */
    private var finishRunable = Runnable { finish() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ends any earlier listener before replacing it, so two listeners are never left attached.
        keyBoardListener?.onDestroy()
        keyBoardListener = KeyBoardListener(this)
        if (intent.getBooleanExtra("skip", false)) {
            // The added text menu closes the page through onMenuItemClick.
            addTextMenu(R.string.system_skip, R.string.system_skip, 20f)
        }
        forbiddenBack = intent.getBooleanExtra(FORBIDDEN_BACK, false)
        if (forbiddenBack){
            titleBar?.findViewById<View>(R.id.ivNavigation)?.visibility = View.GONE
        }
        // Registers this activity for purchase updates under the current user's account.
        BillingManager.instance.setOnPurchaseUpdateEvent(this, userDataSource.getUser().geAccount())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the Custom Tab callback and cancels a pending delayed finish, so neither runs
        // after destruction.
        method = null
        keyBoardListener?.onDestroy()
        handler?.removeCallbacks(finishRunable)
    }

    override fun onMenuItemClick(item: View?) {
        super.onMenuItemClick(item)
        // Every menu item, the skip item included, closes the page.
        finish()
    }

    /**
     * Routes the navigation icon through the same back logic, forbiddenBack included.
     */
    override fun onNavigationIconClick(v: View?) {
        onBackPressed()
    }

    override fun onPageFinished() {
        if (firstLoadFinish) {
            firstLoadFinish = false
            // Waits 500 ms and then asks the page whether showRedeemDialog exists. A back press
            // before the answer arrives sees false and finishes directly.
            handler?.postDelayed({
                dWebView?.hasJavascriptMethod("showRedeemDialog") {
                    hasJSMethod = it
                }
            }, 500L)
        }
    }

    override fun onPause() {
        super.onPause()
        val path = intent.getStringExtra("path")
        if (pageId == PAGE_SERVICE_CHOOSE || pageId == PAGE_MAIN_ADS_CARD_TOP) {
            // pageDuration comes from the parent and measures time spent on the page.
            yiStatistic.from(this).event("PageCloudIntroductionH5").reportDuration(pageDuration)
        } else {
            if (!isPayment && !TextUtils.isEmpty(path))
                yiStatistic.from(this).event("PaypalSubscribeFailureTime").reportDuration(pageDuration)
        }
        if (packageName == "com.dorvania.yicamera.yilife") {
            // For one package only, refreshes the cached service and device data in the
            // background. Results are discarded, errors are only logged, and AutoDispose ties both
            // calls to scopeProvider.
            CloudManager.getInstance().queryServiceInfo().subscribeOn(Schedulers.io()).`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe({
                // only refreshes the cached service list
            }, { AppLog.logger.errorSafe("query service info error $it") })
            CloudManager.getInstance().queryCloudDeviceInfo().subscribeOn(Schedulers.io()).`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : CommonObserver<List<CloudDeviceInfo>>() {
                    override fun onNext(value: List<CloudDeviceInfo>) {
                        // only refreshes the cached device list
                    }

                })
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning from the Custom Tab completes the JS callback without a value. The flag is
        // then reset, so later resumes do nothing.
        if (startCustomTab) {
            method?.complete()
            AppLog.logger.error(TAG, "trigger callback $method")
            startCustomTab = false
        }
    }


    /**
     * JavascriptInterface methods are called off the main thread, so UI work here goes through
     * handler.post or runOnUiThread.
     */
    open inner class PurchaseJsApi : JsApi() {


        @JavascriptInterface
        override fun sendEvent(message: Any) {
            // Two messages are recognised. Any other message is ignored.
            if ("CloudPaymentSuccess" == message.toString()) {
                handler.post {
                    refreshServiceList()
                }
            } else if ("DeviceActiveSuccess" == message.toString()) {
                handler.post {
                    bindActivatedDevices()
                }
            }
        }


        @JavascriptInterface
        fun getDeviceOnlineStatus(method: Any): String {
            val jsonObject = JSONObject()
            deviceDataSource.getAllDevices().forEach {
                jsonObject.put(it.did, it.isOnline)
            }
            return jsonObject.toString()
        }

        @JavascriptInterface
        open fun toAppDeviceListPage(data: Any) {
            RxBus.getInstance().post(StatusConfig())
            RxBus.getInstance().post(DeviceListEvent())
        }

        /**
         * Scene type is chosen in this order: the first package check, then the NEUTRAL and
         * YISMART platforms, then the second package check. If none match, it stays YIHOME.
         */
        private fun loadServiceList(): Observable<List<ServiceInfo>> {
            var sceneType = ParamsConst.YIHOME
            if (packageName == "com.yitechnology.kamihome") {
                sceneType = ParamsConst.KAMI
            } else if (CloudEnvironment.getAppPlatform() == ParamsConst.NEUTRAL) {
                sceneType = ParamsConst.NEUTRAL
            } else if (CloudEnvironment.getAppPlatform() == ParamsConst.YISMART) {
                sceneType = ParamsConst.YISMART
            } else if (packageName == "com.dorvania.yicamera.yilife") {
                sceneType = ParamsConst.YILIFE
            }
            // zipWith waits for both queries and emits only the service list, discarding the
            // products flag. If either query fails, the whole result fails.
            return CloudManager.getInstance().queryProducts(sceneType).zipWith(
                CloudManager.getInstance().queryServiceInfo(),
                BiFunction<Boolean, List<ServiceInfo>, List<ServiceInfo>> { _, services -> services }
            )
        }

        @JavascriptInterface
        fun e911AuthSuccess(json: Any) {
            // Hops to the UI thread because queryE911AndOpen shows loading and starts activities.
            runOnUiThread {
                queryE911AndOpen()
            }
        }

        @JavascriptInterface
        fun e911AuthFail(json: Any) {
            // A failed authorisation simply closes the page.
            finish()
        }


        private fun refreshServiceList() {
            showLoading()
            // A zero-delay timer moves the query off the calling thread onto RxJava's default
            // timer scheduler. The loading indicator is dismissed on success and on error alike.
            Observable.timer(0, TimeUnit.SECONDS)
                .flatMap {
                    loadServiceList()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : CommonObserver<List<ServiceInfo>>() {
                    override fun onNext(serviceInfoList: List<ServiceInfo>) {
                        dismissLoading()
                    }

                    override fun onError(e1: Throwable) {
                        super.onError(e1)
                        dismissLoading()
                    }
                })
        }

        /**
         * Joins the device uids with commas, e.g. A and B give "A,B," trimmed to "A,B". An empty
         * device list returns before any network call.
         */
        private fun bindActivatedDevices() {
            showLoading()
            val craterPeriodObservable: Observable<Long> = Observable.timer(0, TimeUnit.SECONDS)
            val activateDevice = StringBuilder()
            for (deviceInfo in deviceDataSource.getDeviceList()) {
                activateDevice.append(deviceInfo.uid).append(",")
            }
            if (activateDevice.isEmpty()) {
                dismissLoading()
                return
            }
            activateDevice.deleteCharAt(activateDevice.lastIndex)
            craterPeriodObservable.flatMap {
                CloudEnv.getCloudService().getActiveInfo(activateDevice.toString())
            }
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : CommonObserver<List<FreeCloudInfo>>() {
                    override fun onNext(freeCloudInfoList: List<FreeCloudInfo>) {
                        dismissLoading()
                    }

                    override fun onError(e1: Throwable) {
                        dismissLoading()
                    }
                })
        }

        @JavascriptInterface
        fun isSupportGooglePlay(json: Any): Boolean {
            return true
        }

        @JavascriptInterface
        fun isSupportLocalPay(json: Any): Boolean {
            return true
        }

        /**
         * True only when the Play Store package exists and its label equals the exact English
         * text. A missing package is caught and gives false.
         */
        private fun isGooglePlayStoreInstalled(context: Context): Boolean {
            val packageManager = context.packageManager
            return try {
                val info = packageManager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES)
                val label = info.applicationInfo.loadLabel(packageManager)
                (label as String) == "Google Play Store"
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }

        }

        @JavascriptInterface
        fun startGooglePlayBilling(json: Any, callback: CompletionHandler<String>) {
            if (json.toString().isNotEmpty()) {
                AppLog.logger.debug(json.toString())
                billingMethod = callback
                BillingManager.instance.launchBillingFlow(
                    this@InternationalPurchaseActivity,
                    json.toString(),
                    billingMethod!!
                )
            }
        }

        @JavascriptInterface
        fun getGooglePrices(json: Any): String? {
            // Reads locally cached price info and may return null.
            return BillingManager.instance.queryPriceInfoFromLocal()
        }

        @JavascriptInterface
        fun getGooglePlayBilling(json: Any): String {
            if (json.toString().isEmpty()) {
                return ""
            }
            AppLog.logger.debug(json.toString())
            return BillingManager.instance.querySkuOriginalJsonInfoFormLocal(json.toString())
        }

        @JavascriptInterface
        open fun copyString(data: Any): String {
            return "1"
        }

        @JavascriptInterface
        open fun paymentSuccess(json: Any) {
            if (E911_SUCESSS_BUY == json.toString()) {
                runOnUiThread {
                    openE911Flow()
                }
            } else {
                CloudManager.getInstance().setNeedRefresh(true)
                if (CloudEnv.AppConfig.isPlanEventEnabled()) {
                    RxBus.getInstance().post(PlanStatus())
                } else if (this@InternationalPurchaseActivity.packageName == "com.dorvania.yicamera.yilife" || this@InternationalPurchaseActivity.packageName == "com.yitechnology.kamihome") {
                    CloudManager.getInstance().returnAfterPayment()
                } else {
                    if (userDataSource.isLoggedIn() || CloudEnvironment.getAppPlatform() != "yihome") {
                        // Tracing both checks: logged in on another platform refreshes. Logged out
                        // on another platform opens cloud management. Logged out on yihome returns
                        // after payment. Logged in on yihome does nothing further.
                        if (!userDataSource.isLoggedIn() || CloudEnvironment.getAppPlatform() != "yihome") {
                            if (userDataSource.isLoggedIn()) {
                                CloudManager.getInstance().refreshAfterPayment()
                            } else {
                                val intent =
                                    Intent(
                                        this@InternationalPurchaseActivity,
                                        CloudManagementActivity::class.java
                                    )
                                // CLEAR_TOP reuses an existing CloudManagementActivity and clears
                                // the activities above it.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                AppLog.logger.errorSafe("payment success new flag = ${CloudManager.getInstance().isNewPayment()}")
                                intent.putExtra("NEW_PAYMENT", CloudManager.getInstance().isNewPayment())
                                startActivity(intent)
                            }
                        }
                    } else {
                        CloudManager.getInstance().returnAfterPayment()
                    }
                }
                finish()
            }
        }

        @JavascriptInterface
        fun paymentFail(json: Any) {
            finish()
        }

        @JavascriptInterface
        fun paymentSuccess() {
            val intent = Intent()
            intent.putExtra("finish_parent_activity", true)
            setResult(Activity.RESULT_OK, intent)
            finish()
            yiStatistic.from(this@InternationalPurchaseActivity)
                .event("SubscribeSuccessPageClickBack").param("result", "success").report()
        }

        @JavascriptInterface
        fun toAppBindDevice(orderCode: Any) {
            val cloud = CloudManager.getInstance()
            cloud.setNeedRefresh(true)
            if (CloudEnv.AppConfig.isPlanEventEnabled()) {
                if (!CloudManager.getInstance().isShowPayResult() || orderCode.toString().isEmpty()) {
                    RxBus.getInstance().post(PlanStatus())
                } else {
                    goPayResult(orderCode.toString())
                    finish()
                    return
                }
            } else if (this@InternationalPurchaseActivity.packageName == "com.dorvania.yicamera.yilife" || this@InternationalPurchaseActivity.packageName == "com.yitechnology.kamihome") {
                CloudManager.getInstance().returnAfterPayment()
            } else {
                if (userDataSource.isLoggedIn() || CloudEnvironment.getAppPlatform() != "yihome") {
                    if (userDataSource.isLoggedIn()) {
                        CloudManager.getInstance().refreshAfterPayment()
                    } else {
                        val intent =
                            Intent(this@InternationalPurchaseActivity, CloudManagementActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        AppLog.logger.errorSafe("payment success new flag = ${CloudManager.getInstance().isNewPayment()}")
                        intent.putExtra("NEW_PAYMENT", CloudManager.getInstance().isNewPayment())
                        startActivity(intent)
                    }
                } else {
                    CloudManager.getInstance().returnAfterPayment()
                }
            }
            finish()
        }

        /**
         * 去付款结果页
         */
        private fun goPayResult(mOrderCode: String) {
            // The order code travels as the "orderCode" extra.
            val intent = Intent(this@InternationalPurchaseActivity, PayResultActivity::class.java)
            intent.putExtra("orderCode", mOrderCode)
            startActivity(intent)
            finish()
        }

        @JavascriptInterface
        fun startCustomTab(json: Any, callback: CompletionHandler<String>) {
            // Callback and flag are stored before the launch so that onResume sees them. A second
            // launch before resuming replaces the earlier callback.
            this@InternationalPurchaseActivity.method = callback
            startCustomTab = true
            val build = CustomTabsIntent.Builder().build()
            // The payload's toString is parsed as the URL to open.
            build.launchUrl(this@InternationalPurchaseActivity, Uri.parse(json.toString()))
        }

        @JavascriptInterface
        override fun startNewPage(any: Any) {
            // Activity start moved to the UI thread.
            runOnUiThread {
                startNewPageHelper(any)
            }
        }

        private fun startNewPageHelper(any: Any) {
            // Always opens this base class, even from a subclass, passing the page path as "path".
            // The current page stays in the back stack.
            val internationalPurchaseIntent =
                Intent(this@InternationalPurchaseActivity, InternationalPurchaseActivity::class.java)
            internationalPurchaseIntent.putExtra("path", any.toString())
            startActivity(internationalPurchaseIntent)
        }

        @JavascriptInterface
        fun toAppE911ServiceList(json: Any) {
            // Runs on the UI thread because checkE911Info shows loading.
            runOnUiThread {
                checkE911Info()
            }
        }

        @JavascriptInterface
        fun toAppBabyServiceList(json: Any) {
            // Navigates by route path through ARouter. The page stays open.
            ARouter.getInstance().build("/baby/service").navigation()
        }

        /**
         * Success opens E911 info whatever the returned data holds. On failure, a network error
         * message is shown and the page stays.
         */
        private fun checkE911Info() {
            showLoading()
            E911Manager.instance.queryE911Info().observeOn(AndroidSchedulers.mainThread()).`as`(
                AutoDispose.autoDisposable(scopeProvider)
            ).subscribe(object : CommonObserver<E911Info>() {
                override fun onNext(e911Info: E911Info) {
                    dismissLoading()
                    jumpE911()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoading()
                    AppLog.logger.errorSafe("discover get e911 info error $e")
                    helper.showMessage(R.string.network_failed_request)
                }
            })
        }

        /**
         * On success, posts the placeholder event, opens E911 info and sets the need-finish flag,
         * but neither dismisses loading nor finishes this page. On error, the page closes.
         */
        private fun openE911Flow() {
            showLoading()
            E911Manager.instance.queryE911Info().observeOn(AndroidSchedulers.mainThread()).`as`(
                AutoDispose.autoDisposable(scopeProvider)
            ).subscribe(object : CommonObserver<E911Info>() {
                override fun onNext(e911Info: E911Info) {
                    RxBus.getInstance().post(E911Placeholder())
                    E911Manager.instance.jumpE911Info(this@InternationalPurchaseActivity, null, null, 0)
                    E911Manager.instance.setNeedFinish(true)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoading()
                    finish()
                }
            })
        }

        /**
         * On success, opens E911 info and closes. On error, starts two activities at once:
         * EnterAddressActivity on top with NEW_PAYMENT true, and EmergencyResponseActivity beneath
         * it, then closes.
         */
        private fun queryE911AndOpen() {
            showLoading()
            E911Manager.instance.queryE911Info().observeOn(AndroidSchedulers.mainThread()).`as`(
                AutoDispose.autoDisposable(scopeProvider)
            ).subscribe(object : CommonObserver<E911Info>() {
                override fun onNext(e911Info: E911Info) {
                    dismissLoading()
                    E911Manager.instance.jumpE911Info(this@InternationalPurchaseActivity, null, null, 0)
                    finish()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoading()
                    val emergencyResponseIntent = Intent(this@InternationalPurchaseActivity, EmergencyResponseActivity::class.java)
                    val enterAddressIntent = Intent(this@InternationalPurchaseActivity, EnterAddressActivity::class.java).putExtra(
                        "NEW_PAYMENT",
                        true
                    )
                    startActivities(
                        arrayOf(
                            emergencyResponseIntent,
                            enterAddressIntent
                        )
                    )
                    finish()
                }
            })
        }
    }

    companion object {
        /**
         * Intent extra key read in onCreate to set forbiddenBack.
         */
        val FORBIDDEN_BACK = "FORBIDDEN_BACK"
    }
}
