/*
 * Caches E911 service details and a list of addresses, and sends a user from an activity to the
 * purchase, authorization, address entry, emergency-response or alert step that the cached service
 * state and progress call for. The singleton gets its services through field injection, so
 * inject() has to run before queryE911Info or jumpE911Info use them. queryE911Info fills e911Info,
 * which the state checks and jumpE911Info read. For an in-service device, jumpE911Info passes
 * control to the alert path. That path finds the device's address in the cached addressList, or,
 * when the list is empty, through two server calls, and then either shows E911DialogFragment or
 * sends the alert and reports back through E911AlertListener.
 */
package com.syvolin.cloud.e911

import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.base.bean.CommonObserver
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.common.AppLog
import com.syvolin.base.di.AppParams
import com.syvolin.base.ui.BaseActivity
import com.syvolin.cloud.R
import com.syvolin.cloud.config.ParamsConst
import com.syvolin.cloud.e911.bean.AddressInfo
import com.syvolin.cloud.e911.fragment.E911DialogFragment
import com.syvolin.cloud.e911.service.E911Service
import com.syvolin.cloud.newCloud.CloudEnvironment
import com.syvolin.cloud.newCloud.bean.E911AuthInfo
import com.syvolin.cloud.newCloud.bean.E911Info
import com.syvolin.cloud.newCloud.manager.CloudManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * The constructor is private, so the only instance is SingletonHolder.holder. The JVM creates it
 * the first time the holder object is accessed, and it is exposed as the static field instance.
 */
class E911Manager private constructor() {
    @Inject
    lateinit var e911Service: E911Service

    @Inject
    lateinit var deviceDataSource: IDeviceDataSource

    @Inject
    lateinit var yiStatistic: IYiStatistic

    @Inject
    lateinit var appParams: AppParams

    @Inject
    lateinit var user: IUserDataSource

    @Inject
    lateinit var platform: String

    /**
     * Holder-object idiom: the instance is built lazily, and JVM class initialization makes that
     * creation happen once.
     */
    private object SingletonHolder {
        val holder = E911Manager()
    }

    /**
     * Used once, in the auth-URL success path: it is cleared there and the calling activity is
     * finished before the auth page opens.
     */
    private var needFinish = false
    /**
     * Read and then reset to false in the state 0/10 branch of jumpE911Info, so a single
     * setFromBanner(true) affects only the next purchase navigation.
     */
    private var fromBanner = false
    private var e911Info: E911Info? = null
    /**
     * Address cache filled by the server path of the four-argument sendAlert. While it is
     * non-empty, that method resolves addresses locally and makes no network calls.
     */
    private var addressList: MutableList<AddressInfo> = mutableListOf()

    companion object {
        @JvmField
        val instance = SingletonHolder.holder
    }

    fun inject() {
        E911ModuleManager.e911Component.inject(this)
    }

    fun setFromBanner(flag: Boolean) {
        fromBanner = flag
    }

    fun setNeedFinish(needFinish: Boolean) {
        this.needFinish = needFinish
    }

    fun getE911Info(): E911Info? {
        return e911Info
    }

    /**
     * Returns the cache list itself rather than a copy, so callers see later appends and
     * replacements.
     */
    fun getAddressList(): List<AddressInfo> {
        return addressList
    }

    fun updateAddressList(addressInfo: AddressInfo) {
        this.addressList.add(addressInfo)
    }

    /**
     * Replaces the contents in place. The elements are copied into the existing list, so the
     * argument list and the cache stay separate objects.
     */
    fun updateAddressList(addressInfoList: List<AddressInfo>) {
        this.addressList.clear()
        this.addressList.addAll(addressInfoList)
    }

    fun updateE911Info(e911Info: E911Info?) {
        this.e911Info = e911Info
    }

    /**
     * True only when service info is cached and its state is 20. With no cached info it returns
     * false.
     */
    fun isInService(): Boolean {
        e911Info?.let {
            return it.service.state == 20
        }
        return false
    }

    /**
     * True for any cached state other than 10 and 20. For example, state 0 gives true, state 10
     * gives false, and missing info gives false.
     */
    fun shouldShowE911(): Boolean {
        e911Info?.let {
            return it.service.state != 10
                    && it.service.state != 20
        }
        return false
    }

    /**
     * Progress 2 suppresses the tip. Otherwise the result matches isInService; for example, state
     * 20 with progress 1 gives true.
     */
    fun shouldShowTip(): Boolean {
        e911Info?.let {
            if (it.progress == 2) {
                return false
            } else {
                return isInService()
            }
        }
        return false
    }

    fun isExpired(): Boolean {
        return false
    }

    /**
     * The cache is updated as a side effect in map, so e911Info changes only once a subscriber
     * receives an item. Because of observeOn(io), both that write and the downstream consumers run
     * on an io thread unless the subscriber switches.
     */
    fun queryE911Info(): Observable<E911Info> {
        return e911Service.getE911Info()
            .observeOn(Schedulers.io())
            .map {
                e911Info = it
                return@map it
            }
    }

    private fun showLoading(activity: BaseActivity) {
        activity.showLoading()
    }

    private fun dismissLoading(activity: BaseActivity) {
        activity.dismissLoading()
    }

    private fun showMessage(activity: BaseActivity, messageId: Int) {
        activity.helper.showToast(messageId)
    }

    /**
     * Expects a non-null deviceId and throws at the !! otherwise. The AutoDispose binding ends the
     * subscription with the activity's lifecycle, after which neither callback nor dismissLoading
     * runs.
     */
    private fun sendAlert(activity: BaseActivity, deviceId: String?, addressInfo: AddressInfo, callBack: E911AlertListener?) {
        e911Service.sendE911Alert(deviceId!!, addressInfo.addressId)
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
            .subscribe(object : CommonObserver<String>() {
                override fun onNext(t: String) {
                    AppLog.logger.debug("send e911 alert result $t")
                    callBack?.alertSuccess()
                    dismissLoading(activity)
                }

                override fun onError(e: Throwable) {
                    // The base observer's error handling runs first, then the listener is told the
                    // alert failed.
                    super.onError(e)
                    AppLog.logger.error("send e911 alert error $e")
                    callBack?.alertFail()
                    dismissLoading(activity)
                }
            })
    }

    /**
     * Finds which address the device belongs to, then either shows the address dialog or sends the
     * alert. fromAlarm follows the same 1/2 meaning as in jumpE911Info.
     */
    private fun sendAlert(activity: BaseActivity, deviceId: String?, callBack: E911AlertListener?, fromAlarm: Int) {
        if (addressList.isEmpty()) {
            showLoading(activity)

            // Captured by both lambdas below: flatMap stores the address list here, and map later
            // adds owned devices to it once the device lists arrive.
            var queryE911AddressResult = mutableListOf<AddressInfo>()

            e911Service.queryE911Address().flatMap {
                queryE911AddressResult.clear()
                queryE911AddressResult.addAll(it)
                return@flatMap e911Service.getAddressDeviceList()
            }
                .observeOn(Schedulers.io())
                .map { res ->

                    queryE911AddressResult.forEach { queryE911Address ->

                        res.forEach { deviceList ->
                            if (queryE911Address.addressId == deviceList.addressId) {
                                // A null device list is swapped for an empty one, so forEach can
                                // run over it.
                                if (deviceList.devices == null) {
                                    deviceList.devices = mutableListOf()
                                }
                                // The labelled return moves on to the next device rather than
                                // leaving the loop, so every device that is known locally and
                                // owned is added to the matching address.
                                deviceList.devices.forEach deviceForEach@{ device ->

                                    deviceDataSource.getDevice(device.uid)?.let {
                                        if (it.isMyDevice()) {
                                            queryE911Address.deviceList.add(device)
                                            return@deviceForEach
                                        }
                                    }
                                }

                            }
                        }
                    }
                    // The cache is replaced with the freshly built list. Later calls take the
                    // local branch until the list is emptied again.
                    updateAddressList(queryE911AddressResult)

                    addressList.forEach { addressInfo ->
                        addressInfo.deviceList.forEach { deviceInfo ->
                            if (deviceInfo.uid == deviceId) {
                                // Returns from the map lambda with the first cached address whose
                                // devices include deviceId; searching stops there.
                                return@map addressInfo
                            }
                        }
                    }
                    return@map AddressInfo()
                }.observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                .subscribe(object : CommonObserver<AddressInfo>() {
                    override fun onNext(t: AddressInfo) {
                        // onNext treats an addressId of 0 as no address found for the device, and
                        // offers a dialog carrying only the uid so the user can pick one.
                        if (t.addressId == 0) {
                            dismissLoading(activity)
                            AppLog.logger.debug("get from server and no address")

                            if (fromAlarm == 2) {
                                yiStatistic.builder(activity)
                                        .event("e911_select_address_from_live")
                                        .report()
                            } else if (fromAlarm == 1) {
                                yiStatistic.builder(activity)
                                        .event("e911_select_address_from_alarm")
                                        .report()
                            }

                            val b = Bundle()
                            b.putString("uid", deviceId)
                            E911DialogFragment.newInstance().setListener(callBack)
                                    .setBundle(b)
                                    .show(activity.supportFragmentManager)
                        } else {
                            AppLog.logger.debug("get from server and found address ${t.addressId}")

                            // From live view, the found address goes into the dialog under
                            // GOOGLE_ADDRESS for confirmation. From other sources, the alert is
                            // sent at once, and the loading shown earlier stays up until the alert
                            // observer dismisses it.
                            if (fromAlarm == 2) {

                                dismissLoading(activity)

                                val b = Bundle()
                                b.putString("uid", deviceId)
                                b.putSerializable("GOOGLE_ADDRESS", t)
                                E911DialogFragment.newInstance().setListener(callBack)
                                    .setBundle(b)
                                    .show(activity.supportFragmentManager)

                            } else {
                                sendAlert(activity, deviceId, t, callBack)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        dismissLoading(activity)
                        AppLog.logger.error("get address failed ${e}")
                        showMessage(activity, R.string.network_failed_request)
                    }
                })
        } else {
            // Local lookup: the first address containing deviceId wins, and either branch returns
            // from sendAlert so the fallback dialog below is skipped.
            addressList.forEach { addressInfo ->
                addressInfo.deviceList.forEach { deviceInfo ->
                    if (deviceInfo.uid == deviceId) {
                        AppLog.logger.debug("get local server and found address ${addressInfo.addressId}")

                        if (fromAlarm == 2) {
                            dismissLoading(activity)

                            val b = Bundle()
                            b.putString("uid", deviceId)
                            b.putSerializable("GOOGLE_ADDRESS", addressInfo)
                            E911DialogFragment.newInstance().setListener(callBack)
                                .setBundle(b)
                                .show(activity.supportFragmentManager)

                            return
                        } else {
                            // Loading is shown here because, unlike the server branch, nothing
                            // above has shown it yet; the alert observer dismisses it.
                            showLoading(activity)
                            sendAlert(activity, deviceId, addressInfo, callBack)
                            return
                        }
                    }
                }
            }

            // Reached only when no cached address lists the device. The dialog opens without
            // GOOGLE_ADDRESS, as in the server no-match case.
            if (fromAlarm == 1) {
                yiStatistic.builder(activity)
                        .event("e911_select_address_from_alarm")
                        .report()
            } else if (fromAlarm == 2) {
                yiStatistic.builder(activity)
                        .event("e911_select_address_from_live")
                        .report()
            }

            val b = Bundle()
            b.putString("uid", deviceId)
            E911DialogFragment.newInstance().setListener(callBack)
                    .setBundle(b)
                    .show(activity.supportFragmentManager)
        }
    }

    // fromAlarm: 1 when opened from an alarm, 2 when opened from the live view
    fun jumpE911Info(activity: BaseActivity, deviceId: String?, callBack: E911AlertListener?, fromAlarm: Int) {
        // Requires e911Info to have been loaded through queryE911Info or set through
        // updateE911Info; otherwise the call does nothing.
        if (e911Info == null) {
            AppLog.logger.debug("no e911 info, return directly")
            return
        }

        when (e911Info!!.service.state) {
            0, 10 -> {
                AppLog.logger.info("e911 state to buy")
                // The URL is passed on only in the web-view branch below; the native purchase
                // branch ignores it.
                var path = appParams.buildUrl(ParamsConst.E911_BUY_URL)

                if (fromBanner) {
                    // The test query flag is added only outside the test environment, as
                    // written.
                    path = "https://app.cloudvendor.example/#/toE911Buy${if (!user.isTestEnvironment()) "?test=false" else ""}"

                }
                fromBanner = false

                // Native purchase is chosen only when CloudManager does not ask for the E911 buy
                // page, the platform is not KAMI, and the flavor is neither NEUTRAL nor
                // NEUTRAL_APE. If any of these fails, the E911 buy web view opens instead.
                if (!CloudManager.getInstance().useE911BuyPage() &&
                    platform != ParamsConst.KAMI &&
                    (CloudEnvironment.getAppFlavor() != ParamsConst.NEUTRAL &&
                            CloudEnvironment.getAppFlavor() != ParamsConst.NEUTRAL_APE)
                ) {
                    AppLog.logger.info("e911 go to buy")
                    CloudManager.getInstance().openCloudPurchase(null, null)
                } else {
                    AppLog.logger.info("e911 go to e911 buy")
                    ARouter.getInstance().build("/e911/webview")
                        .withString("path", path)
                        .navigation()
                }

                // 埋点 从哪个页面过来
                if (fromAlarm == 1) {
                    yiStatistic.builder(activity)
                            .event("pay_page_from_alarm")
                            .report()
                } else if (fromAlarm == 2) {
                    yiStatistic.builder(activity)
                            .event("pay_page_from_live")
                            .report()
                }
            }

            20 -> {
                AppLog.logger.info("e911 state inusing")
                // Within state 20, progress picks the step: 0 fetches an authorization URL, 1
                // opens address entry, and any other value sends an alert if a device is given.
                when (e911Info!!.progress) {
                    0 -> {
                        showLoading(activity)
                        e911Service.getE911AuthUrl()
                            .observeOn(AndroidSchedulers.mainThread())
                            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(activity)))
                            .subscribe(object : CommonObserver<E911AuthInfo>() {
                                override fun onNext(t: E911AuthInfo) {
                                    dismissLoading(activity)
                                    AppLog.logger.info("e911 to auth page")

                                    if (needFinish) {
                                        needFinish = false
                                        activity.finish()
                                    }

                                    ARouter.getInstance().build("/e911/webview")
                                        .withString("path", t.authorizeUrl)
                                        .navigation()

                                    // 授权页面
                                }
                                override fun onError(e: Throwable) {
                                    super.onError(e)
                                    dismissLoading(activity)
                                    AppLog.logger.error("get e911 auth url error ${e}")
                                    showMessage(activity, R.string.network_failed_request)
                                    // On failure the activity is finished whatever needFinish
                                    // holds.
                                    activity.finish()
                                }
                            })
                    }

                    1 -> {
                        AppLog.logger.info("e911 state enter address")
                        // Both routes are opened one after the other, emergencyResponse first and
                        // then enterAddress with NEW_PAYMENT set.
                        ARouter.getInstance().build("/e911/emergencyResponse")
                            .navigation()
                        ARouter.getInstance().build("/e911/enterAddress")
                            .withBoolean("NEW_PAYMENT", true)
                            .navigation()
                    }

                    else -> {


                        // Without a device id there is nothing to alert for, so the user is sent
                        // to the emergency-response page instead.
                        if (!deviceId.isNullOrEmpty()) {
                            AppLog.logger.info("e911 state send alert")
                            if (fromAlarm == 1) {
                                yiStatistic.builder(activity)
                                        .event("pay_page_from_alarm")
                                        .report()
                            } else if (fromAlarm == 2) {
                                yiStatistic.builder(activity)
                                        .event("pay_page_from_live")
                                        .report()
                            }
                            sendAlert(activity, deviceId, callBack, fromAlarm)
                        } else {
                            AppLog.logger.info("e911 state to main page")
                            ARouter.getInstance().build("/e911/emergencyResponse")
                                .navigation()
                        }
                    }
                }
            }

            else -> {
                // Any state other than 0, 10 or 20 leads straight to the emergency-response page.
                ARouter.getInstance().build("/e911/emergencyResponse")
                    .navigation()
            }
        }
    }

    /**
     * Result callbacks for an alert: the two-argument sendAlert calls alertSuccess from onNext and
     * alertFail from onError. The same listener is handed to E911DialogFragment.
     */
    interface E911AlertListener {
        fun alertSuccess()
        fun alertFail()
    }
}
