/*
 * Gathers the data for the device list screen and publishes it through BehaviorSubjects that the
 * screen subscribes to. requestData starts a full refresh. getDeviceList runs its per-device
 * follow-ups only when the list loads: firmware checks, showDid lookup, cloud status, AP binding,
 * online status and a daily count report. Bus events, handled on the main thread, are either
 * forwarded into deviceSubject or trigger a partial reload. Firmware checks for AP devices run one
 * device at a time through modelList and modelIndex, and the chain ends by publishing a
 * DeviceStatusEvent. Every Rx subscription here is bound to this ViewModel's lifetime through
 * AutoDispose.
 */
package com.dorvania.yicamera.viewmodel

import android.os.Bundle
import android.text.TextUtils
import com.dorvania.yicamera.AntsApplication
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.alert.AlertRepo
import com.dorvania.yicamera.base.AutoDisposeViewModel
import com.dorvania.yicamera.base.DeviceShareManager
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.base.UserManager
import com.syvolin.cloud.newCloud.bean.AppUpgradeInfoBean
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.SimInfo
import com.dorvania.yicamera.bean.User
import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee
import com.dorvania.yicamera.config.AppConfig
import com.dorvania.yicamera.config.AppSettings
import com.dorvania.yicamera.http.v2.HttpClient
import com.dorvania.yicamera.http.v2.HttpClientCallback
import com.dorvania.yicamera.db.DevicesDbManager
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.listener.SimpleCallback
import com.dorvania.yicamera.bus.event.ApDeviceChangedEvent
import com.dorvania.yicamera.bus.event.DeviceInfoUpdatedEvent
import com.dorvania.yicamera.bus.event.DeviceListRefreshedEvent
import com.dorvania.yicamera.bus.event.DeviceSettingChangedEvent
import com.dorvania.yicamera.bus.event.DeviceStateChangedEvent
import com.dorvania.yicamera.bus.event.DeviceListLoadedEvent
import com.dorvania.yicamera.event.StatusConfig
import com.dorvania.yicamera.bus.event.DeviceStatusEvent
import com.dorvania.yicamera.bus.event.SimInfoUpdatedEvent
import com.dorvania.yicamera.util.AppDateUtil
import com.dorvania.yicamera.util.CameraUtil
import com.dorvania.yicamera.util.FileUtils2
import com.dorvania.yicamera.util.PackageUtil
import com.google.gson.Gson
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import com.syvolin.base.RxBus
import com.syvolin.base.bean.CommonObserver
import com.dorvania.yicamera.bean.DeviceUpdateInfo
import com.syvolin.base.util.PreferenceHelper
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.event.CloudDeviceListUpdatedEvent
import com.syvolin.cloud.event.CloudServiceChangedEvent
import com.syvolin.cloud.event.NearbyCloudRefreshEvent
import com.syvolin.cloud.google_billing.BillingManager
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo
import com.syvolin.cloud.newCloud.bean.CloudDeviceInfo
import com.syvolin.cloud.newCloud.bean.E911Info
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean
import com.syvolin.cloud.newCloud.bean.ServiceInfo
import com.syvolin.cloud.newCloud.manager.BannerUpgradeManager
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.cloud.newCloud.util.ResultCallback
import com.syvolin.log.AntsLog
import com.syvolin.yiplayer.ad.AdBannerCache
import com.syvolin.yiplayer.ad.CloudAlarmCache
import com.syvolin.yiplayer.ad.VipStatus
import com.syvolin.yiplayer.ad.LiveAdTitleHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONObject

class DeviceListViewModel : AutoDisposeViewModel() {

    /**
     * Log tag for the log calls below that pass no tag of their own; getTAG returns the same
     * string.
     */
    private val TAG = "DeviceListFragment"

    /**
     * Carries objects of many kinds: DeviceStatusEvent, DeviceListLoadedEvent, forwarded bus
     * events, AppUpgradeInfoBean, BannerDetailInfo and E911Info. Subscribers must tell them apart
     * by type, and a new subscriber first receives whichever one came last.
     */
    private val deviceSubject = BehaviorSubject.create<Any>()
    /**
     * Receives E911Info only when requestE911 is called with isJump true; otherwise the info goes
     * into deviceSubject.
     */
    private val jumpE911Subject = BehaviorSubject.create<E911Info>()
    /**
     * Gets a value after every getInviteList response: either the filtered invitations or an empty
     * list.
     */
    private val inviteSubject = BehaviorSubject.create<List<InvitationInfoInvitee>>()
    /**
     * Gets a list only when syncAlert2 returns a non-empty one, so a new subscriber sees the last
     * non-empty list.
     */
    private val alertSubject = BehaviorSubject.create<List<Alert>>()
    /**
     * Emits each seven-day cloud result from requestNearByBean after it has been stored in
     * CloudManager.
     */
    private val cloudSubject = BehaviorSubject.create<NearlysevendayBean>()
    /**
     * Emits the raw cloud device list after updateDevicesList has written the cloud fields to the
     * database.
     */
    private val cloudRedDotSubject = BehaviorSubject.create<Any>()

    /**
     * Each subscription below switches to the main thread before it touches a subject or starts a
     * request, and AutoDispose ends it together with this ViewModel.
     */
    init {
        // bus events that refresh the device list
        RxBus.getDefault().toObservable(DeviceStatusEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                AntsLog.d(TAG, "rxbus call DeviceStatusEvent")
                // The event object itself is forwarded, so subscribers see the concrete event
                // type.
                deviceSubject.onNext(it)
            }
        RxBus.getDefault().toObservable(StatusConfig::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                // A StatusConfig reloads everything, not just the device list.
                requestData()
            }
        RxBus.getDefault().toObservable(ApDeviceChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                deviceSubject.onNext(it)
            }
        RxBus.getDefault().toObservable(NearbyCloudRefreshEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                // Only the seven-day cloud summary is reloaded; the device list is not.
                requestNearByBean()
            }
        RxBus.getDefault().toObservable(DeviceSettingChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                deviceSubject.onNext(it)
            }
        RxBus.getDefault().toObservable(DeviceStateChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                deviceSubject.onNext(it)
            }
        RxBus.getDefault().toObservable(DeviceInfoUpdatedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                deviceSubject.onNext(it)
            }
        RxBus.getDefault().toObservable(SimInfoUpdatedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                // A SIM change only re-queries SIM info for 4G devices; the device list is not
                // reloaded.
                get4GCardNewContent()
            }
        RxBus.getDefault().toObservable(CloudServiceChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                // Unlike the call in getDeviceList, this updateCloudInfo call is not gated by
                // AppSettings.featureCloud.
                updateCloudInfo()
                updateCloudAlarmStatus()
            }
        RxBus.getDefault().toObservable(DeviceListRefreshedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe {
                // Only republishes the event; it does not call getDeviceList.
                deviceSubject.onNext(it)
            }
    }

    /**
     * Returns the subject itself, and BehaviorSubject replays its latest value to each new
     * subscriber.
     */
    fun getDeviceSubject(): BehaviorSubject<Any> {
        return deviceSubject
    }

    fun getJumpE911Subject(): BehaviorSubject<E911Info> {
        return jumpE911Subject
    }

    fun getInviteSubject(): BehaviorSubject<List<InvitationInfoInvitee>> {
        return inviteSubject
    }

    fun getCloudSubject(): BehaviorSubject<NearlysevendayBean> {
        return cloudSubject
    }

    fun getAlertSubject(): BehaviorSubject<List<Alert>> {
        return alertSubject
    }

    fun getCloudRedDotSubject(): BehaviorSubject<Any> {
        return cloudRedDotSubject
    }


    fun getTAG(): String {
        return TAG
    }


    /**
     * Starts each refresh in turn without waiting for any of them; their results reach subscribers
     * through separate subjects, so they can arrive in any order.
     */
    fun requestData() {
        LiveAdTitleHolder.getInstance().refresh()
        getInviteList()
        getDeviceList()
        refreshAlert()
        VipStatus.getInstance().fetchVipInfo()
        getSkuList()

        // A null user or account fails the non-null declarations and throws, as can
        // startSupplementary. The exception is swallowed so the banner and alarm refreshes below
        // still run.
        try {
            val user: User = UserManager.getInstance().user
            val googleAccount: String = user.userAccount

            BillingManager.instance.startSupplementary(googleAccount)

        } catch (e: Exception) {

        }

        getCloudBannerList()
        updateCloudAlarmStatus()
    }

    fun getInviteList() {
        // Stored invitees are cleared first, so after a failed request DevicesManager holds null
        // instead of earlier invitations.
        DevicesManager.getInstance().setInvitees(null)
        DeviceShareManager.getInstance().getInvitationsByInvitee(object : DeviceShareManager.DeviceShareCallback<List<InvitationInfoInvitee>?> {
            override fun onResult(
                success: Boolean,
                code: Int,
                inviteList: List<InvitationInfoInvitee>?
            ) {
                if (success && inviteList != null && inviteList.isNotEmpty()) {
                    val inviteeList = ArrayList<InvitationInfoInvitee>()
                    for (invitee in inviteList) {
                        // Only invitations with state 1 are kept; for example, states 1, 2, 1
                        // leave two entries.
                        if (invitee.state == 1) {
                            inviteeList.add(invitee)
                        }
                    }
                    DevicesManager.getInstance().setInvitees(inviteeList)
                    inviteSubject.onNext(inviteeList)
                } else {
                    inviteSubject.onNext(ArrayList())
                }
            }
        })
    }

    fun getDeviceList() {
        DevicesManager.getInstance().refreshDeviceList(
            AntsApplication.getAntsApplication(),
            object : DevicesManager.ResultCallback<Any?> {
                override fun handleCallBack(success: Boolean, code: Int, data: Any?) {
                    // Published before the success check, so subscribers learn that the load ended
                    // even when it failed.
                    deviceSubject.onNext(DeviceListLoadedEvent())
                    if (success) {
                        // The follow-ups read device lists from DevicesManager rather than from
                        // data, and run only on success.
                        checkSpotFirmware(DevicesManager.getInstance().watchedApDevices)
                        // A null callback means devices lacking showDid or language are refetched
                        // with no result reported back.
                        getShowDid(DevicesManager.getInstance().visibleDevices, null)
                        if (AppSettings.featureCloud) {
                            updateCloudInfo()
                        }
                        getAPbind()
                        requestNearByBean()
                        getTnpDeviceOnlineStatus()
                        uploadDeviceCountEvent()
                    }
                }
            }
        )
    }

    fun refreshAlert() {
        AlertRepo.syncAlert2(object : SimpleCallback<List<Alert>> {
            override fun onSuccess(result: List<Alert>?) {
                // A null or empty result publishes nothing, so subscribers keep the previous alert
                // list; onFailure does the same.
                if (result != null && result.isNotEmpty()) {
                    alertSubject.onNext(result)
                }
            }

            override fun onFailure() {
            }
        })
    }

    /**
     * Publishes an AppUpgradeInfoBean into deviceSubject only when the response's code field is
     * 20000 and a data object is present. Failures and other codes publish nothing.
     */
    fun getAppVersion() {
        HttpClient.getInstance(false).checkAppVersion(
            AntsApplication.getAntsApplication().packageName,
            PackageUtil.getVersionName(AntsApplication.getAntsApplication()),
            "1",
            object : HttpClientCallback<JSONObject> {
                override fun onFailure(code: Int, bundle: Bundle?) {
                }

                override fun onSuccess(code: Int, `object`: JSONObject?) {
                    if (`object` != null) {
                        val data = `object`.optJSONObject("data")
                        if (`object`.optInt("code") == 20000 && data != null) {
                            deviceSubject.onNext(Gson().fromJson(data.toString(), AppUpgradeInfoBean::class.java))
                        }
                    }
                }
            })
    }

    fun getBannerList() {
        val observable = BannerUpgradeManager.getInstance().loadBannerDetail()
        // loadBannerDetail may return null; the ?. chain then skips the subscription and nothing
        // is published.
        observable?.observeOn(AndroidSchedulers.mainThread())
            ?.`as`<ObservableSubscribeProxy<BannerDetailInfo>>(AutoDispose.autoDisposable(this))
            ?.subscribe(object : CommonObserver<BannerDetailInfo>() {
                override fun onNext(bannerInfo: BannerDetailInfo) {
                    deviceSubject.onNext(bannerInfo)
                }
            })
    }

    fun getCloudBannerList() {
        // When AppConfig.isOverseas() is false, this does nothing.
        if (AppConfig.isOverseas()) {
            AdBannerCache.getInstance().refresh()
        }
    }

    fun updateCloudAlarmStatus() {
        if (AppConfig.isOverseas()) {
            CloudAlarmCache.getInstance().loadAlarms()
        }
    }

    private fun getSkuList() {
        // The region code passed to querySkuList depends only on isSecondaryRegion. The result is
        // handled by SkuListObserver on the main thread.
        val region = if (AppConfig.isSecondaryRegion()) "176" else "167"
        BillingManager.instance.querySkuList(region)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(SkuListObserver())
    }

    /**
     * Fetches server device info only for devices still missing it. The optional callback is told
     * success either immediately or through ShowDidCallback.
     */
    private fun getShowDid(deviceInfos: List<DeviceInfo>, callback: HttpClientCallback<*>?) {
        val needAddUids: MutableList<String> = ArrayList()
        for (deviceInfo in deviceInfos) {
            val info = DevicesManager.getInstance().getDeviceByUid(deviceInfo.UID)
            // Devices that DevicesManager cannot find by UID are skipped. A device is refetched
            // when either showDid or language is empty.
            if (info != null && (TextUtils.isEmpty(info.showDid) || TextUtils.isEmpty(info.language))) {
                needAddUids.add(deviceInfo.UID)
            }
        }
        if (needAddUids.isEmpty()) {
            // With nothing to fetch, the callback gets success with code 20000 at once, the same
            // result ShowDidCallback reports after a fetch.
            if (callback != null) {
                (callback as HttpClientCallback<Any?>).onSuccess(20000, null)
            }
        } else {
            DevicesManager.getInstance().refreshServerDeviceInfo(needAddUids, ShowDidCallback(callback))
        }
    }

    /**
     * First step for one device in the firmware chain: looks up the branch from its showDid, the
     * user's account and its current firmware, then passes it to getUpdateInfo. isM20Mi selects
     * the HttpClient instance.
     */
    private fun getFirmwareBranch(deviceInfo: DeviceInfo) {
        HttpClient.getInstance(deviceInfo.isM20Mi).getFirmwareBranch(
            deviceInfo.showDid,
            UserManager.getInstance().user.userAccount,
            deviceInfo.firmwareVersion,
            object : HttpClientCallback<String?> {
                override fun onFailure(code: Int, bundle: Bundle?) {
                    AntsLog.e(
                        TAG,
                        "getFirmwareBranch-onFailure:$code"
                    )
                    // A failed branch lookup still checks for updates, with an empty branch. A
                    // success with an empty result does the same.
                    getUpdateInfo(deviceInfo, "")
                }

                override fun onSuccess(code: Int, `object`: String?) {
                    AntsLog.e(
                        TAG,
                        "getFirmwareBranch-onSuccess:" + code + " result:" + `object`
                    )
                    if (!TextUtils.isEmpty(`object`)) {
                        getUpdateInfo(deviceInfo, `object`!!)
                    } else {
                        getUpdateInfo(deviceInfo, "")
                    }
                }
            })
    }

    /**
     * The update description is cached under the version string as its key, which lets
     * checkSpotFirmware reuse it offline. The comparison is by numeric segment, so "1.10"
     * sorts after "1.9". checkNextSpotFirmware runs after every response, so the chain always
     * moves on to the next device.
     */
    private fun getUpdateInfo(deviceInfo: DeviceInfo, branch: String) {
        HttpClient.getInstance(deviceInfo.isM20Mi)
            .getNewestVersion("", deviceInfo.showDid, "", branch, "", deviceInfo.UID, deviceInfo.firmwareVersion, object :
                HttpClientCallback<DeviceUpdateInfo?> {
                override fun onFailure(code: Int, bundle: Bundle?) {
                    AntsLog.e(TAG, "getNewestVersion-onFailure:$code")
                    checkNextSpotFirmware()
                }

                override fun onSuccess(code: Int, `object`: DeviceUpdateInfo?) {
                    AntsLog.e(TAG, "getNewestVersion-onSuccess:$code")
                    if (code == 20000 && `object` != null) {
                        // Stored for every 20000 response before the version comparison, so notes
                        // are cached even for devices that need no update.
                        PreferenceHelper.getInstance().putString(`object`.newVersion, `object`.releaseNote)
                        if (!TextUtils.isEmpty(`object`.newVersion) && !TextUtils.isEmpty(
                                deviceInfo.firmwareVersion
                            )
                        ) {
                            // Update info is attached only when compareVersion is negative and the
                            // chain entry at modelIndex has a showDid longer than five characters.
                            if (CameraUtil.compareVersion(deviceInfo.firmwareVersion, `object`.newVersion) < 0 &&
                                !TextUtils.isEmpty(modelList[modelIndex].showDid) && modelList[modelIndex].showDid.length > 5
                            ) {
                                modelList[modelIndex].showDid.substring(3, 5)
                                deviceInfo.setDeviceUpdateInfo(`object`)
                            }
                        }
                    }
                    checkNextSpotFirmware()
                }
            })
    }

    // hotspot devices whose firmware is checked one after another
    private val modelList = ArrayList<DeviceInfo>()
    /**
     * Index in modelList of the device whose requests are pending. getUpdateInfo reads
     * modelList[modelIndex], so the index must point at the device being checked.
     */
    private var modelIndex = 0

    /**
     * Rebuilds modelList from the given devices, marks updates already known from locally stored
     * firmware versions, then starts the server chain at index 0.
     */
    private fun checkSpotFirmware(deviceInfos: List<DeviceInfo>) {
        modelList.clear()
        try {
            for (deviceInfo in deviceInfos) {
                // Devices with no firmware version, or a showDid of five characters or fewer, are
                // left out of both the local check and the server chain.
                if (deviceInfo.firmwareVersion == null ||
                    TextUtils.isEmpty(deviceInfo.showDid) ||
                    deviceInfo.showDid.length <= 5
                ) {
                    continue
                }
                deviceInfo.showDid.substring(3, 5)
                // contains uses DeviceInfo equality, so a device listed twice is checked once.
                if (!modelList.contains(deviceInfo)) {
                    modelList.add(deviceInfo)
                    // A locally stored version marks the update before the server answers. The
                    // release note is whatever PreferenceHelper holds under that version string.
                    val newestVersion =
                        FileUtils2.getApFirmwareVersion(AntsApplication.getAntsApplication(), deviceInfo.showDid)

                    if (!TextUtils.isEmpty(newestVersion)) {
                        if (CameraUtil.compareVersion(deviceInfo.firmwareVersion, newestVersion) < 0) {
                            val deviceUpdateInfo = DeviceUpdateInfo()
                            deviceUpdateInfo.newVersion = newestVersion
                            deviceUpdateInfo.releaseNote =
                                PreferenceHelper.getInstance().getString(newestVersion)
                            deviceInfo.setDeviceUpdateInfo(deviceUpdateInfo)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // An exception stops collecting further devices, but the chain below still starts for
            // those already in modelList.
            AntsLog.e(TAG, e.toString())
        }
        // With no eligible devices the chain never starts, so it publishes no DeviceStatusEvent.
        if (modelList.size > 0) {
            modelIndex = 0
            getFirmwareBranch(modelList[0])
        }
    }

    private fun checkNextSpotFirmware() {
        // With three devices, the responses for indices 0 and 1 advance to 1 and 2. The response
        // for index 2 meets 2 >= 2 and publishes one DeviceStatusEvent.
        if (modelIndex >= modelList.size - 1) {
            deviceSubject.onNext(DeviceStatusEvent())
        } else {
            modelIndex++
            getFirmwareBranch(modelList[modelIndex])
        }
    }

    /**
     * Runs only when overseas and a user is present; ApBindCallback ignores the response.
     */
    private fun getAPbind() {
        if (!AppConfig.isOverseas()) {
            return
        }
        val user = UserManager.getInstance().user
        if (user != null) {
            // Joins showDid values with commas and no trailing comma, so A1, B2, C3 become
            // "A1,B2,C3". No request is sent when there are no watched AP devices.
            val buffer = StringBuffer()
            val deviceInfos: List<DeviceInfo> = DevicesManager.getInstance().watchedApDevices
            if (deviceInfos.isNotEmpty()) {
                for (i in deviceInfos.indices) {
                    if (i < deviceInfos.size - 1) {
                        buffer.append(deviceInfos[i].showDid + ",")
                    } else {
                        buffer.append(deviceInfos[i].showDid)
                    }
                }
                HttpClient.getInstance(false).queryApBind(buffer.toString(), user.userAccount, ApBindCallback())
            }
        }
    }

    private fun requestNearByBean() {
        // When queryNearlySevenDay returns null, nothing is requested or published. The result is
        // stored in CloudManager before it is published, so readers of CloudManager see the same
        // value.
        val observable = CloudManager.getInstance().queryNearlySevenDay()
        observable?.observeOn(AndroidSchedulers.mainThread())
            ?.`as`<ObservableSubscribeProxy<NearlysevendayBean>>(
                AutoDispose.autoDisposable(
                    this
                )
            )
            ?.subscribe(object : CommonObserver<NearlysevendayBean>() {
                override fun onNext(nearlysevendayBean: NearlysevendayBean) {
                    CloudManager.getInstance().setNearlySevenDay(nearlysevendayBean)
                    cloudSubject.onNext(nearlysevendayBean)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    e.printStackTrace()
                }
            })
    }

    //get tnp devices online status
    private fun getTnpDeviceOnlineStatus() {
        // No observeOn is applied, so the DeviceStatusEvent is published on whatever thread
        // checkOnlineStatus signals on. Errors are ignored and publish nothing.
        DevicesManager.getInstance().checkOnlineStatus()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe({
                deviceSubject.onNext(DeviceStatusEvent())
            }, {

            })
    }

    /**
     * Rewrites the cloud fields of the given devices from cloudDeviceInfos, matching each entry's
     * eiNumber against a device UID.
     */
    private fun updateDevicesList(
        deviceInfos: List<DeviceInfo>,
        cloudDeviceInfos: List<CloudDeviceInfo>?
    ) {
        // Every device is first reset to no cloud service and saved, so a device absent from
        // cloudDeviceInfos ends up with zeroed cloud fields.
        for (deviceInfo in deviceInfos) {
            deviceInfo.cloudStartTime = 0
            deviceInfo.cloudEndTime = 0
            deviceInfo.cloudServiceType = 0
            deviceInfo.updateShowCloudState(false)
        }
        DevicesDbManager.getInstance().saveAll(deviceInfos)
        val tempList: MutableList<DeviceInfo> = ArrayList(deviceInfos.size)
        if (cloudDeviceInfos != null) {
            for (cloudDeviceInfo in cloudDeviceInfos) {
                val deviceInfoCurrent = DevicesManager.getInstance().getDeviceByUid(
                    cloudDeviceInfo.eiNumber
                )
                // Entries with an unknown UID or no deviceCloudStatus are skipped and keep the
                // reset values.
                if (deviceInfoCurrent != null && cloudDeviceInfo.deviceCloudStatus != null) {
                    deviceInfoCurrent.cloudStartTime =
                        cloudDeviceInfo.deviceCloudStatus?.startTime!!
                    deviceInfoCurrent.cloudEndTime =
                        cloudDeviceInfo.deviceCloudStatus?.endTime!!
                    deviceInfoCurrent.cloudServiceType =
                        cloudDeviceInfo.deviceCloudStatus?.subtype!!
                    // The cloud badge shows only for a bound service that is in service or still
                    // has video. Bound and expired with video gives true; unbound gives false.
                    val showCloud: Boolean =
                        cloudDeviceInfo.deviceCloudStatus?.hasBind()!! && (cloudDeviceInfo.deviceCloudStatus?.isInService!! || cloudDeviceInfo.deviceCloudStatus?.hasVideo()!!)
                    deviceInfoCurrent.updateShowCloudState(showCloud)
                    tempList.add(deviceInfoCurrent)
                }
            }
        }
        // Matched devices are saved a second time, now carrying their cloud values.
        DevicesDbManager.getInstance().saveAll(tempList)
    }

    /**
     * Sends two independent queries. The service info list is never read; its arrival only
     * publishes a DeviceStatusEvent.
     */
    private fun updateCloudInfo() {
        CloudManager.getInstance().queryServiceInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`<ObservableSubscribeProxy<List<ServiceInfo>>>(AutoDispose.autoDisposable(this))
            .subscribe(object : CommonObserver<List<ServiceInfo>>() {
                override fun onNext(serviceInfos: List<ServiceInfo>) {
                    deviceSubject.onNext(DeviceStatusEvent())
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    e.printStackTrace()
                }
            })
        CloudManager.getInstance().queryCloudDeviceInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`<ObservableSubscribeProxy<List<CloudDeviceInfo>>>(AutoDispose.autoDisposable(this))
            .subscribe(object : CommonObserver<List<CloudDeviceInfo>>() {
                // Stored cloud state is rewritten before the red dot subject and the bus are
                // notified, so their listeners read updated devices.
                override fun onNext(cloudDeviceInfos: List<CloudDeviceInfo>) {
                    val deviceInfos: List<DeviceInfo> = DevicesManager.getInstance().visibleDevices
                    updateDevicesList(deviceInfos, cloudDeviceInfos)
                    cloudRedDotSubject.onNext(cloudDeviceInfos)
                    RxBus.getDefault().post(CloudDeviceListUpdatedEvent())
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    e.printStackTrace()
                }
            })
    }

    /**
     * E911Observer publishes to jumpE911Subject when isJump is true, and to deviceSubject
     * otherwise.
     */
    fun requestE911(isJump: Boolean) {
        E911Manager.instance.queryE911Info()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(E911Observer(isJump, this))
    }

    /**
     * Sends one SIM query per visible device that supports 4G; all other devices are skipped.
     */
    private fun get4GCardNewContent() {
        try {
            val deviceInfoList: List<DeviceInfo> = DevicesManager.getInstance().visibleDevices
            for (deviceInfo in deviceInfoList) {
                AntsLog.d(
                    "get4GCardNewContent",
                    "-----------" + " " + deviceInfo.nickName + "    " + deviceInfo.uid
                )
                if (!deviceInfo.isSupport4G) {
                    continue
                }
                HttpClient.getInstance(false).getSimInfo(
                    UserManager.getInstance().user.userAccount,
                    deviceInfo.UID,
                    object : HttpClientCallback<SimInfo?> {
                        override fun onSuccess(code: Int, simInfo: SimInfo?) {
                            AntsLog.d(
                                "get4GCardNewContent",
                                "-----------simInfo =  " + simInfo?.uid + "  " + simInfo?.supportCloud
                            )
                            AntsLog.E("get4GNewCardContent success $code")
                            if (simInfo != null) {
                                // The device is found by the uid in the response, not by the loop
                                // variable. An unknown uid updates nothing, yet a
                                // DeviceStatusEvent is still published.
                                val deviceInfo: DeviceInfo? =
                                    DevicesManager.getInstance().getDeviceByUid(simInfo.uid)
                                deviceInfo?.setSimInfo(simInfo)
                                deviceSubject.onNext(DeviceStatusEvent())
                            }
                        }

                        override fun onFailure(code: Int, bundle: Bundle?) {
                            AntsLog.d("get4GCardNewContent", "-----------onFailure = $code")
                        }
                    })
            }
        } catch (exception: Exception) {
            AntsLog.E(exception.toString())
        }
    }

    /**
     * Reports counts at most once per day string from AppDateUtil. CURRENT_DATE is written only
     * after the report returns, so a report that throws is tried again on the next load.
     */
    private fun uploadDeviceCountEvent() {
        try {
            val lastUploadDay = PreferenceHelper.getInstance().getString("CURRENT_DATE")
            val date = AppDateUtil.getTodayDateString()
            if (date != lastUploadDay) {
                val deviceList = DevicesManager.getInstance().visibleDevices
                var selfCount = 0
                var sharedCount = 0
                for (device in deviceList) {
                    // shareType 0 counts as own and any other value as shared; for example,
                    // shareTypes 0, 0, 3 give selfCount 2 and sharedCount 1.
                    if (device.shareType == 0) {
                        selfCount += 1
                    } else {
                        sharedCount += 1
                    }
                }
                StatisticHelper.reportDeviceCount(AntsApplication.getAntsApplication(), selfCount, sharedCount)
                PreferenceHelper.getInstance().putString("CURRENT_DATE", date)
            }
        } catch (ignored: java.lang.Exception) {
            ignored.printStackTrace()
        }
    }

}
