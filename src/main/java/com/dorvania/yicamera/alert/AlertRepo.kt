/*
 * Keeps a local alert database in step with the cloud and answers alert queries for the app, all
 * through static members of the companion object. Read methods ask the DAO for paged lists built
 * with RxPagedListBuilder, or for plain lists and counts. Sync methods fetch pages from the HTTP
 * client and keep going backward in time while a page comes back full. Writes and deletes are
 * handed to small Runnable tasks on the io scheduler, so they finish after the calling method has
 * returned. init must run before anything else, and latestalertime, earlistalertime and the two
 * per-device time maps are shared state that several io threads read and write.
 */
package com.dorvania.yicamera.alert

import android.text.TextUtils
import androidx.paging.PagedList
import androidx.paging.RxPagedListBuilder
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.constants.RetentionPeriods
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.event.AlertChangedEvent
import com.dorvania.yicamera.http.okhttp.CloudApi
import com.dorvania.yicamera.http.api.HttpClientFactory
import com.dorvania.yicamera.http.api.UnavailableHttpApi
import com.dorvania.yicamera.http.api.YiHttpClientApiImpl
import com.dorvania.yicamera.util.AppDateUtil
import com.syvolin.base.RxBus
import com.syvolin.base.util.PreferenceHelper
import com.dorvania.yicamera.listener.SimpleCallback
import com.syvolin.log.AntsLog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * Has no instance state: the behaviour lives in the companion object, plus the nested
 * DeleteAlertThread that sends server deletes in batches.
 */
class AlertRepo {

    companion object {
        val TAG = "AlertRepo"

        /**
         * Set only by init. Every method that reaches the DAO uses !!, so any call made before
         * init throws NullPointerException.
         */
        var alertDao: AlertDAO? = null
        /**
         * Newest and oldest local alert times, in seconds, because the tasks divide the DAO values
         * by 1000. They are refreshed by InitTask and UpdateLatestTimeTask on the io scheduler,
         * and deleteAllAlerts sets latestalertime to 0.
         */
        var latestalertime: Long = 0
        var earlistalerttime: Long = 0
        /**
         * Read once, when the companion object is first initialised. The methods below fetch the
         * account from UserManager again on each call.
         */
        var uid: String = UserManager.getInstance().user.userAccount

        //一次调用最大获取告警条数
        var maxFetchNum = 100

        //上次和新的

        var lastAlertTimeMap = HashMap<String, Long>()
        /**
         * Per-device latest alert time, keyed by device uid. resetAlertTime fills both maps with
         * the same values, InsertAlertsCallbackTask later moves only currentAlertTimeMap forward,
         * and hasNewAlert reports the devices whose two entries differ.
         */
        var currentAlertTimeMap = HashMap<String, Long>()

        /**
         * The time fields are loaded asynchronously, so they stay 0 until InitTask has run on io.
         */
        fun init(dao: AlertDAO) {
            alertDao = dao
            Schedulers.io().scheduleDirect(InitTask())
        }

        /**
         * 获取告警分页列表，需要时先从云端同步
         * @param userid 用户id
         * @param fromserver 是否从云端同步
         * @param did 选中的设备的did
         * @param fromtime 开始时间
         * @param totime 结束时间
         * @param categories 选中的筛选
         */
        fun getAlert(userid: String, fromserver: Boolean, did: Array<String>, fromtime: Long, totime: Long, categories: IntArray): Observable<PagedList<Alert>> {
            AntsLog.d(TAG, "getAlert: userid: $userid fromtime: $fromtime  totime: $totime did: ${did.contentToString()} categories: ${categories.contentToString()}")
            // The sync starts at the later of fromtime and the newest local alert for the selected
            // devices, both in seconds. For example, fromtime 1,000,000 ms and a local latest of
            // 1,500,000 ms give startTime 1500, so only alerts newer than the stored ones are
            // asked for.
            if (fromserver) {
                var startTime = fromtime / 1000
                AntsLog.d(TAG, "getAlert latestalertime: $latestalertime")
                val alertTime = alertDao!!.getLatestAlertTimeByDevices(did) / 1000
                if (alertTime >= startTime) {
                    startTime = alertTime
                }
                AntsLog.d(TAG, "getAlert fromtime: $startTime")
                // syncByPage only subscribes and returns, so the paged list below is built without
                // waiting for the sync to finish.
                syncByPage(userid, startTime, totime / 1000)
            }
            return loadFromLocal(userid, did, fromtime, totime, categories)
        }

        /**
         * 获取告警分页列表，需要时先从云端同步
         * @param userid 用户id
         * @param currentTime 当前时间
         * @param w102List 设备列表
         * @param fromserver 是否从云端同步
         * @param did 选中的设备的did
         * @param fromtime 开始时间
         * @param totime 结束时间
         * @param categories 选中的筛选
         */
        fun getAlert(userid: String, currentTime: Long, w102List: Array<String>, fromserver: Boolean, did: Array<String>, fromtime: Long, totime: Long, categories: IntArray): Observable<PagedList<Alert>> {
            AntsLog.d(TAG, "getAlert: userid: $userid fromtime: $fromtime  totime: $totime did: ${did.contentToString()} categories: ${categories.contentToString()}")
            // Uses the same sync step as the overload above. The only difference is that
            // currentTime and w102List are passed on to the local query.
            if (fromserver) {
                var startTime = fromtime / 1000
                AntsLog.d(TAG, "getAlert latestalertime: $latestalertime")
                val alertTime = alertDao!!.getLatestAlertTimeByDevices(did) / 1000
                if (alertTime >= startTime) {
                    startTime = alertTime
                }
                AntsLog.d(TAG, "getAlert fromtime: $startTime")
                syncByPage(userid, startTime, totime / 1000)
            }
            return loadFromLocal(userid, currentTime, w102List, did, fromtime, totime, categories)
        }

        /**
         * An empty categories array means no category filter. Both queries also receive the
         * current time in milliseconds and use AlertViewModel.page as the page size.
         */
        fun loadFromLocal(userid: String, did: Array<String>, fromtime: Long, totime: Long, categories: IntArray): Observable<PagedList<Alert>> {
            return if (categories.isEmpty()) {
                RxPagedListBuilder(alertDao!!.selectAlertByDevice(userid, did, fromtime, totime, System.currentTimeMillis()), AlertViewModel.page).buildObservable()
            } else {
                RxPagedListBuilder(alertDao!!.selectAlertByCategoryAndDevice(userid, did, fromtime, totime, categories, System.currentTimeMillis()), AlertViewModel.page).buildObservable()
            }
        }

        /**
         * 构建告警分页列表
         * @param userid 用户id
         * @param currentTime 当前时间
         * @param w102List 设备列表
         * @param did 设备did
         * @param fromtime 开始时间
         * @param totime 结束时间
         * @param categories 过滤码
         */
        private fun loadFromLocal(userid: String, currentTime: Long, w102List: Array<String>, did: Array<String>, fromtime: Long, totime: Long, categories: IntArray): Observable<PagedList<Alert>> {
            // Uses the same empty-categories rule as the public overload, with currentTime and
            // w102List passed on to the DAO.
            if (categories.isEmpty()) {
                return RxPagedListBuilder(alertDao!!.selectAlertByDevice(userid, currentTime, w102List, did, fromtime, totime, System.currentTimeMillis()), AlertViewModel.page).buildObservable()
            }
            return RxPagedListBuilder(alertDao!!.selectAlertByCategoryAndDevice(userid, currentTime, w102List, did, fromtime, totime, categories, System.currentTimeMillis()), AlertViewModel.page).buildObservable()
        }

        /**
         * 从本地加载告警
         * @param did 所有设备
         * @param fromtime 开始时间
         * @param totime 结束时间
         */
        fun loadFromLocal2(userid: String, did: Array<String>, fromtime: Long, totime: Long, categories: IntArray): List<Alert> {
            // Runs the query synchronously on the calling thread and returns a plain List instead
            // of a paged source.
            val sourceFactory: List<Alert> = when {
                categories.isEmpty() -> alertDao!!.selectAlertListByDevice(userid, did, fromtime, totime, System.currentTimeMillis())
                else -> alertDao!!.selectAlertListByCategoryAndDevice(userid, did, fromtime, totime, categories, System.currentTimeMillis())
            }
            return sourceFactory
        }

        /**
         * 从云端加载设备的告警，存入本地后从本地读取
         * @param userid 用户id
         * @param did 设备的did
         * @param fromtime 开始时间
         * @param totime 结束时间
         */
        fun loadAlertListByDevice(userid: String, did: String, fromtime: Long, totime: Long): Observable<List<Alert>> {
            // Asks for up to 1000 alerts for the whole account in the range, with times converted
            // to seconds; did does not limit this request, only the local read. A network error
            // becomes an empty list, so the chain still reaches the local read.
            val network = (HttpClientFactory.getClient(false) as YiHttpClientApiImpl).getAlerts(userid, fromtime / 1000, totime / 1000, 1000)
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(emptyList())
                .observeOn(Schedulers.io())
                .map {
                    AntsLog.d(TAG, " loadAlertListByDevice map in thread ${Thread.currentThread().name}")
                    if (it.isNotEmpty()) {
                        alertDao!!.insertAlerts(it.toTypedArray())
                        // updatelatesttime only schedules a task, so latestalertime may still hold
                        // its old value when this map returns.
                        updatelatesttime()
                    }
                    // The result is always read from the local database, after the inserts have
                    // finished on this thread.
                    alertDao!!.selectAlertListByDevice(userid, arrayOf(did), fromtime, totime, System.currentTimeMillis())
                }
                .subscribeOn(Schedulers.io())
            return network
        }

        /**
         * 从云端加载告警
         * @param userid 用户id
         * @param did 设备的did
         * @param fromtime 开始时间
         * @param totime 结束时间
         */
        fun loadAlertListByDeviceForFace(userid: String, did: String, fromtime: Long, totime: Long): Observable<List<Alert>> {
            // Unlike loadAlertListByDevice, this emits the network list itself rather than a local
            // re-read.
            val network = (HttpClientFactory.getClient(false) as YiHttpClientApiImpl).getAlerts(userid, fromtime / 1000, totime / 1000, 1000)
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(emptyList())
                .observeOn(Schedulers.io())
                .map {
                    AntsLog.d("FaceUnTaggedListFragment", "------loadAlertListByDevice----- t.size = ${it.size}")
                    AntsLog.d(TAG, " loadAlertListByDevice map in thread ${Thread.currentThread().name}")
                    if (it.isNotEmpty()) {
                        // The insert is scheduled as a separate io task, so subscribers can
                        // receive these alerts before they are in the database.
                        insertAlerts(it.toTypedArray())
                        updatelatesttime()
                    }
                    it
                }
            return network
        }

        /**
         * 从本地载入单个设备的数据
         */
        fun loadAlertListForOneDay(userid: String, did: String, fromtime: Long, totime: Long): List<Alert> {
            // Synchronous local read for a single device, wrapped into a one-element array.
            return alertDao!!.selectAlertListByDevice(userid, arrayOf(did), fromtime, totime, System.currentTimeMillis())
        }

        /**
         * 从本地载入数据
         */
        fun loadAllAlertList(userid: String, dids: Array<String>, fromtime: Long, totime: Long): List<Alert> {
            return alertDao!!.selectAlertListByDevice(userid, dids, fromtime, totime, System.currentTimeMillis())
        }

        /**
         * Synchronous count on the calling thread, using the same filter arguments as
         * loadAllAlertList.
         */
        fun getAllAlertCount(userid: String, dids: Array<String>, fromtime: Long, totime: Long): Int {
            return alertDao!!.getAllAlertCount(userid, dids, fromtime, totime, System.currentTimeMillis())
        }

        /**
         * Takes no user, device or time arguments and pages 20 rows at a time instead of
         * AlertViewModel.page.
         */
        fun getAllAlerts(): Observable<PagedList<Alert>> {
            return RxPagedListBuilder(alertDao!!.selectAllAlert(), 20).buildObservable()
        }

        fun selectAlertListByDevice(userid: String, dids: Array<String>, startMillionSeconds: Long, endMillionSeconds: Long): Observable<List<Alert>> {
            // Wraps the blocking query in an Observable that emits one list and runs the query on
            // the io scheduler when subscribed.
            return Observable.create(object : ObservableOnSubscribe<List<Alert>> {
                override fun subscribe(emitter: ObservableEmitter<List<Alert>>) {
                    emitter.onNext(alertDao!!.selectAlertListByDevice(userid, dids, startMillionSeconds, endMillionSeconds, System.currentTimeMillis()))
                }
            }).subscribeOn(Schedulers.io())
        }

        /**
         * Same wrapping as selectAlertListByDevice, with the category filter added.
         */
        fun selectAlertListByCategoryAndDevice(userid: String, did: Array<String>, startMillionSeconds: Long, endMillionSeconds: Long, categories: IntArray): Observable<List<Alert>> {
            return Observable.create(object : ObservableOnSubscribe<List<Alert>> {
                override fun subscribe(emitter: ObservableEmitter<List<Alert>>) {
                    emitter.onNext(alertDao!!.selectAlertListByCategoryAndDevice(userid, did, startMillionSeconds, endMillionSeconds, categories, System.currentTimeMillis()))
                }
            }).subscribeOn(Schedulers.io())
        }

        /**
         * 同步告警
         */
        fun syncAlert() {
            // Collects the uids of owned devices the user may view, and of devices with shareType
            // 1. minSharedTime becomes the smallest sharedTime among the shareType 1 devices.
            val deviceList = mutableListOf<String>()
            val activeDeviceList = mutableListOf<String>()
            var minSharedTime = Integer.MAX_VALUE
            for (device in DevicesManager.getInstance().deviceList) {
                if (device.isMy && device.hasViewPermission()) {
                    deviceList.add(device.UID)
                }
                if (device.shareType == 1) {
                    activeDeviceList.add(device.UID)
                    minSharedTime = minOf(minSharedTime, device.sharedTime)
                }
            }
            val syncStartTime = Alert.getSyncTime() / 1000

            // The default is the current time in seconds, so on the first run lastSyncSec is now.
            val lastSyncSec = PreferenceHelper.getInstance().get("last_alert_sync_time", System.currentTimeMillis() / 1000)
            // The full resync from Alert.getSyncTime() runs only when the last sync time is later than
            // the earliest share time of any shared device. With no shared devices minSharedTime
            // stays at Integer.MAX_VALUE and this branch never runs.
            if (lastSyncSec > minSharedTime) {
                // The range ends at the start of tomorrow: today's start in ms plus 86,400,000,
                // then divided by 1000 to get seconds.
                syncByPage(UserManager.getInstance().user.userAccount, syncStartTime, (AppDateUtil.getTodayStartMillis() + 24 * 60 * 60 * 1000) / 1000)
                PreferenceHelper.getInstance().put("last_alert_sync_time", System.currentTimeMillis() / 1000)
            }

            AntsLog.d(TAG, "syncAlert  latestalertime: $latestalertime")
            AntsLog.d(TAG, "syncAlert  earlistalerttime: $earlistalerttime")
            var fromTime = 0L
            // syncByPage sets alert_sync_state to 1 when a sync reaches its last page, and it is
            // reset to 0 just below. A non-zero value therefore means the last sync finished, so
            // only alerts from latestalertime onward are fetched; otherwise the whole window from
            // Alert.getSyncTime() is fetched.
            if (PreferenceHelper.getInstance().get("alert_sync_state", 0) != 0) {
                fromTime = latestalertime
                AntsLog.d(TAG, "syncAlert changed fromtime: $fromTime")
            } else {
                fromTime = syncStartTime
                AntsLog.d(TAG, "syncAlert fromtime: $fromTime")
            }
            // Cleared before the request starts. If this sync fails before its last page, the next
            // call starts again from the full window.
            PreferenceHelper.getInstance().put("alert_sync_state", 0)
            syncByPage(UserManager.getInstance().user.userAccount, fromTime, (AppDateUtil.getTodayStartMillis() + 24 * 60 * 60 * 1000) / 1000)
        }

        /**
         * 从本地最新告警时间开始同步告警，没有本地告警时从固定时长之前开始
         */
        fun syncAlert2(callback: SimpleCallback<List<Alert>>?) {
            // Reloads both per-device time maps from the database first, so hasNewAlert compares
            // against the state before this sync. InsertAlertsCallbackTask then moves
            // currentAlertTimeMap forward as each page is stored.
            resetAlertTime()
            val userAccount = UserManager.getInstance().user.userAccount
            val currentTimeSec = System.currentTimeMillis() / 1000
            val latestTime = alertDao!!.getLatestAlertTime() / 1000
            // With no local alerts (latest time 0 or less), the sync reaches back
            // RetentionPeriods.retentionSeconds from now. Otherwise it starts at the second of the
            // newest stored alert.
            val fromTime = if (latestTime <= 0L) currentTimeSec - RetentionPeriods.retentionSeconds else latestTime
            syncByPage2(userAccount, fromTime, currentTimeSec, callback)
        }

        /**
         * 同步一页告警信息，时间参数单位为秒；
         * 取满一页时以本页最早的告警时间为结束时间继续同步
         * @param userid 用户id
         * @param fromTime 开始时间
         * @param toTime 结束时间
         */
        private fun syncByPage(userid: String, fromTime: Long, toTime: Long) {
            AntsLog.d(TAG, "syncByPage  fromtime: $fromTime  toTime: $toTime")

            // When the factory returns the unavailable client, no request is made and the sync
            // state and cached times are left as they were.
            val apis = HttpClientFactory.getClient(false)
            if (apis is UnavailableHttpApi) {
                return
            }

            // The try only catches errors thrown while building and subscribing. A failed request
            // goes to the error consumer, which prints the stack trace and leaves alert_sync_state
            // untouched.
            try {
                (apis as YiHttpClientApiImpl).getAlerts(userid, fromTime, toTime, maxFetchNum)
                    .subscribeOn(Schedulers.single())
                    .observeOn(Schedulers.io())
                    .subscribe({ list ->
                        AntsLog.d(TAG, "get alert from network size is ${list.size}")
                        var endTime = toTime
                        val size = list.size
                        if (size > 0) {
                            // The insert is only scheduled. The next page request and
                            // updatelatesttime are separate io work with no ordering between them
                            // and it.
                            insertAlerts(list.toTypedArray())
                            endTime = list.minOf { it.time } / 1000
                        }
                        // Paging walks backward: a full page means more alerts may lie between
                        // fromTime and the oldest alert just received, so that oldest time in
                        // seconds becomes the next toTime. For example, with maxFetchNum 100, a
                        // range of 1000–2000 and 100 alerts whose oldest is at 1,700,000 ms, the
                        // next call covers 1000–1700.
                        if (size >= maxFetchNum) {
                            syncByPage(userid, fromTime, endTime)
                        } else {
                            // Reached only on the last, short page. It marks the sync as complete
                            // for syncAlert and refreshes the cached times.
                            PreferenceHelper.getInstance().put("alert_sync_state", 1)
                            updatelatesttime()
                        }
                    }, { t -> t.printStackTrace() })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Uses the same backward paging as syncByPage, but calls getAlerts on whatever client the
         * factory returns. Each non-empty page is stored through InsertAlertsCallbackTask, so the
         * callback runs once per such page, and AlertChangedEvent is posted after the last page.
         * On an error the callback is not called.
         */
        private fun syncByPage2(userid: String, fromtime: Long, toTime: Long, callback: SimpleCallback<List<Alert>>?) {
            // endTime starts at toTime, so an empty page leaves the range unchanged. It is only
            // read for the recursive call.
            var endTime = toTime
            HttpClientFactory.getClient(false).getAlerts(userid, fromtime, toTime, maxFetchNum).subscribeOn(Schedulers.single()).observeOn(Schedulers.io()).subscribe({
                AntsLog.d(TAG, "syncByPage2 get alert from network size is ${it.size}")
                val size = it.size
                if (size > 0) {
                    insertAlerts(it, callback)
                    endTime = it.minOf { alert -> alert.time } / 1000
                }
                if (size >= maxFetchNum) {
                    syncByPage2(userid, fromtime, endTime, callback)
                } else {
                    PreferenceHelper.getInstance().put("alert_sync_state", 1)
                    updatelatesttime()
                    RxBus.getInstance().post(AlertChangedEvent())
                }
            }, { t -> t.printStackTrace() })
        }

        /**
         * 更新最新告警的时间
         */
        fun updatelatesttime() {
            // Schedules the refresh and returns at once. Readers of latestalertime see the new
            // value only after UpdateLatestTimeTask has run.
            Schedulers.io().scheduleDirect(UpdateLatestTimeTask())
        }

        /**
         * 更新单个告警
         */
        fun updateAlerts(alert: Alert) {
            Schedulers.io().scheduleDirect(UpdateAlertTask(alert))
        }

        /**
         * 更新告警
         */
        fun updateAlerts(alerts: Array<Alert>) {
            Schedulers.io().scheduleDirect(UpdateAlertsTask(alerts))
        }

        fun updateAlertFromServer(alert: Alert): Observable<Alert> {
            val user = UserManager.getInstance().user
            // Asks the cloud for up to 100 alerts within five seconds on either side of the
            // alert's time. For example, a time of 1,700,000,000,000 ms gives a range of
            // 1,699,999,995 to 1,700,000,005 seconds.
            return CloudApi.getAlertList(user.userAccount, (alert.time - 5 * 1000) / 1000, (alert.time + 5 * 1000) / 1000, 100, true, Alert.alertType, user.userToken, user.userTokenSecret)
                .onErrorReturn { throwable ->
                    AntsLog.e(TAG, "get alert list error: ${throwable.message}")
                    throwable.printStackTrace()
                    // A request error becomes an empty JSONObject. Its optInt("code") is 0, so the
                    // map below emits the alert unchanged.
                    JSONObject()
                }
                .map {
                    val code = it.optInt("code")
                    // Only code 20000 counts as success. The first parsed alert with the same
                    // alertId and time replaces the input; with no match or any other code, the
                    // original alert is emitted.
                    if (code == 20000) {
                        try {
                            val data = it.optJSONArray("data")
                            // alert.did!! throws when did is null, and the catch below then
                            // returns the original alert.
                            val did = alert.did!!
                            val list: List<Alert> = Alert.parseAlertList(user.userAccount, data)
                            for (message in list) {
                                if (message.alertId == alert.alertId && message.time == alert.time) {
                                    return@map message
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            AntsLog.e(TAG, "update alert failed : ${e.message}")
                            return@map alert
                        }
                    } else {
                        AntsLog.e(TAG, "get alert list error: $code")
                    }
                    alert
                }
        }

        /**
         * 删除告警列表
         * @param result 要删除的告警
         */
        fun deleteAlerts(result: List<Alert>) {
            // Deletes from the local database only, on the io scheduler. Nothing is sent to the
            // server.
            AntsLog.d(TAG, "deleteAlertByDeviceUID: ")
            Schedulers.io().scheduleDirect(DeleteAlertListTask(result))
        }

        /**
         * 插入新的告警列表
         */
        fun insertAlerts(alerts: List<Alert>, callback: SimpleCallback<List<Alert>>?) {
            // The callback runs on the io thread after the insert and the per-device time refresh
            // have finished.
            Schedulers.io().scheduleDirect(InsertAlertsCallbackTask(alerts, callback))
        }

        fun insertAlerts(alerts: Array<Alert>) {
            Schedulers.io().scheduleDirect(InsertAlertsTask(alerts))
        }

        /**
         * 根据UID删除告警
         */
        fun deleteAlertByDeviceUID(uid: String) {
            AntsLog.d(TAG, "deleteAlertByDeviceUID: ")
            Schedulers.io().scheduleDirect(DeleteByUidTask(uid))
        }

        /**
         * 根据时间删除数据
         * @param time 要删除的数据时间
         */
        fun deleteAlertByTime(time: Long) {
            AntsLog.d(TAG, "deleteAlertByTime: ")
            Schedulers.io().scheduleDirect(DeleteByTimeTask(time))
        }

        /**
         * 删除所有告警数据
         */
        fun deleteAllAlerts() {
            // latestalertime is cleared at once, while the table is emptied later on io. A
            // syncAlert that takes the incremental path before the next refresh therefore asks for
            // alerts from time 0.
            latestalertime = 0
            Schedulers.io().scheduleDirect(DeleteAllAlertsTask())
        }

        /**
         * 删除告警
         */
        fun deleteAlerts(alerts: Array<Alert>): Single<Boolean> {
            // The local delete is scheduled first and does not wait for the server. A single alert
            // goes to uploadAlertsSingle, and the Single carries that call's result. For more
            // alerts, DeleteAlertThread sends them in batches of 20 in the background, and the
            // Single succeeds with true at once, whatever the server replies.
            Schedulers.io().scheduleDirect(DeleteAlertsTask(alerts))
            if (alerts.size == 1) {
                return (HttpClientFactory.getClient(false) as YiHttpClientApiImpl).uploadAlertsSingle(UserManager.getInstance().user.userAccount, alerts.toList())
            }
            return Single.create(object : SingleOnSubscribe<Boolean> {
                override fun subscribe(emitter: SingleEmitter<Boolean>) {
                    DeleteAlertThread().apply {
                        setAlerts(alerts.toList())
                        start()
                    }
                    emitter.onSuccess(true)
                }
            }).map { true }
        }

        /**
         * A device has new alerts when its current latest time is positive and either it has no
         * entry in lastAlertTimeMap or that entry differs. For example, last 1000 and current 1500
         * give true, both 1500 give false, and current 0 gives false.
         */
        fun hasNewAlert(uid: String): Boolean {
            if (currentAlertTimeMap.containsKey(uid) && currentAlertTimeMap[uid]!! > 0) {
                if (!lastAlertTimeMap.containsKey(uid) || (lastAlertTimeMap.containsKey(uid) && lastAlertTimeMap[uid] != currentAlertTimeMap[uid])) {
                    return true
                }
            }
            return false
        }

        /**
         * True when any device in currentAlertTimeMap passes the same test as hasNewAlert(uid).
         * The loop checks every key and does not stop early.
         */
        fun hasNewAlert(): Boolean {
            var hasNewAlert = false
            for (uid in currentAlertTimeMap.keys) {
                if (currentAlertTimeMap[uid]!! > 0) {
                    if (!lastAlertTimeMap.containsKey(uid) || (lastAlertTimeMap.containsKey(uid) && lastAlertTimeMap[uid] != currentAlertTimeMap[uid])) {
                        hasNewAlert = true
                    }
                }
            }
            return hasNewAlert
        }

        /**
         * 判断是否有未读的消息
         * @param uid 设备的did，为空时检查所有设备
         */
        fun hasUnreadAlert(uid: String?): Boolean {
            // A null or empty uid selects every device in the list; otherwise only the device
            // whose uid matches is selected.
            val user = UserManager.getInstance().user
            val did = mutableListOf<String>()
            val devices = DevicesManager.getInstance().deviceList
            for (device in devices) {
                if (TextUtils.isEmpty(uid) || (!TextUtils.isEmpty(uid) && device.uid == uid)) {
                    did.add(device.uid)
                }
            }
            val endTime = System.currentTimeMillis()
            // Counts unread alerts only within the retention window ending now, and runs the query
            // on the calling thread.
            val startTime = System.currentTimeMillis() - RetentionPeriods.retentionMillis
            return alertDao!!.getAllUnreadAlertCount(user.userAccount, did.toTypedArray(), startTime, endTime, System.currentTimeMillis()) > 0
        }

        /**
         * 判断所有设备是否有未读的消息
         */
        fun hasUnreadAlert(): Boolean {
            return hasUnreadAlert(null)
        }

        /**
         * 重置时间
         */
        fun resetAlertTime() {
            // Both maps are rebuilt from the same database read, so right afterwards hasNewAlert
            // is false for every device until currentAlertTimeMap moves on. Devices not in
            // ownedCameras get no entry.
            currentAlertTimeMap.clear()
            lastAlertTimeMap.clear()
            val list = DevicesManager.getInstance().ownedCameras
            for (info in list) {
                val latestAlertTime = alertDao!!.getLatestAlertTimeByDevice(info.uid)
                lastAlertTimeMap[info.uid] = latestAlertTime
                currentAlertTimeMap[info.uid] = latestAlertTime
            }
        }

        /**
         * 将告警设为已读，uid为空时处理所有设备
         */
        fun updateReadMessage(uid: String?) {
            Schedulers.io().scheduleDirect(UpdateReadMessageTask(uid))
        }

        /**
         * 获取有告警的日期
         * @param did 设备的did
         * @param categories 筛选的code
         */
        fun getAlertDays(did: Array<String>, categories: IntArray): Single<List<String>> {
            // Packs the two filters into a two-bit number: bit 1 is set when devices are given,
            // and bit 0 when categories are. For example, two dids and no categories give (1 shl
            // 1) or 0 = 2, which selects getAlertDaysByDevice.
            val n = ((if (did.isNotEmpty()) 1 else 0) shl 1) or (if (categories.isEmpty()) 0 else 1)
            AntsLog.d(TAG, " did is ${did.contentToString()} categories is ${categories.contentToString()}")
            AntsLog.d(TAG, "query number is $n")
            val didList = did.toList()
            val currentTime = System.currentTimeMillis()
            // The unfiltered query is built on every call and is kept only when n is 0.
            var result = alertDao!!.getAlertDays(listOf<String>().toTypedArray(), currentTime, System.currentTimeMillis())
            when (n) {
                1 -> {
                    result = alertDao!!.getAlertDaysByCategory(didList.toTypedArray(), categories, listOf<String>().toTypedArray(), currentTime, System.currentTimeMillis())
                }
                2 -> {
                    result = alertDao!!.getAlertDaysByDevice(didList.toTypedArray(), listOf<String>().toTypedArray(), currentTime, System.currentTimeMillis())
                }
                3 -> {
                    result = alertDao!!.getAlertDaysByDeviceAndCategories(didList.toTypedArray(), categories, listOf<String>().toTypedArray(), currentTime, System.currentTimeMillis())
                }
            }
            // The DAO call only builds the Single here; subscribeOn makes it run on io when
            // subscribed.
            return result.subscribeOn(Schedulers.io())
        }

        /**
         * Does the same refresh as InitTask without the logging, dividing the DAO values by 1000.
         */
        private class UpdateLatestTimeTask : Runnable {
            override fun run() {
                latestalertime = alertDao!!.getLatestAlertTime() / 1000
                earlistalerttime = alertDao!!.getEarlistAlertTime() / 1000
            }
        }

        private class InitTask : Runnable {
            override fun run() {
                AntsLog.d(TAG, "update latestalerttime and earlistalerttime ")
                latestalertime = alertDao!!.getLatestAlertTime() / 1000
                earlistalerttime = alertDao!!.getEarlistAlertTime() / 1000
                AntsLog.d(TAG, "update  latestalertime: $latestalertime")
                AntsLog.d(TAG, "update  earlistalerttime: $earlistalerttime")
            }
        }

        /**
         * A null or empty uid marks the alerts of the whole account as read; otherwise only that
         * device's alerts.
         */
        private class UpdateReadMessageTask(private val uid: String?) : Runnable {
            override fun run() {
                if (TextUtils.isEmpty(uid)) {
                    alertDao!!.updateReadMessage(UserManager.getInstance().user.userAccount)
                } else {
                    alertDao!!.updateReadMessage(UserManager.getInstance().user.userAccount, uid!!)
                }
            }
        }

        /**
         * After the insert, refreshes currentAlertTimeMap for every owned camera but leaves
         * lastAlertTimeMap alone, so hasNewAlert then reports the cameras that received newer
         * alerts. The callback gets the inserted list, not a re-read.
         */
        private class InsertAlertsCallbackTask(private val alerts: List<Alert>, private val callback: SimpleCallback<List<Alert>>?) : Runnable {
            override fun run() {
                alertDao!!.insertAlerts(alerts.toTypedArray())
                for (info in DevicesManager.getInstance().ownedCameras) {
                    val latestAlertTime = alertDao!!.getLatestAlertTimeByDevice(info.uid)
                    currentAlertTimeMap[info.uid] = latestAlertTime
                }
                callback?.onSuccess(alerts)
            }
        }

        private class DeleteByTimeTask(private val time: Long) : Runnable {
            override fun run() {
                AntsLog.d(TAG, "deleteAlertByTime: $time")
                alertDao!!.deleteByDeadline(time)
            }
        }

        private class DeleteAllAlertsTask : Runnable {
            override fun run() {
                alertDao!!.deleteAll()
            }
        }

        private class UpdateAlertTask(private val alert: Alert) : Runnable {
            override fun run() {
                alertDao!!.updateAlerts(alert)
            }
        }

        private class UpdateAlertsTask(private val alerts: Array<Alert>) : Runnable {
            override fun run() {
                alertDao!!.updateAlerts(alerts)
            }
        }

        /**
         * Passes the alert entities straight to the DAO, unlike DeleteAlertListTask, which deletes
         * by user, did and time.
         */
        private class DeleteAlertsTask(private val alerts: Array<Alert>) : Runnable {
            override fun run() {
                alertDao!!.deleteAlerts(alerts)
            }
        }

        private class DeleteAlertListTask(private val list: List<Alert>) : Runnable {
            override fun run() {
                for (alert in list) {
                    // Each alert is deleted by its user, did and time, so an alert with a null did
                    // throws here.
                    alertDao!!.deleteByAlertInfo(alert.userId, alert.did!!, alert.time)
                }
            }
        }

        private class DeleteByUidTask(private val uid: String) : Runnable {
            override fun run() {
                AntsLog.d(TAG, "deleteAlertByDeviceUID: $uid")
                alertDao!!.deleteByDeviceUID(uid)
            }
        }

        private class InsertAlertsTask(private val alerts: Array<Alert>) : Runnable {
            override fun run() {
                alertDao!!.insertAlerts(alerts)
            }
        }
    }

    /**
     * 每次向服务端删除20条告警
     */
    private class DeleteAlertThread : Thread() {
        /**
         * stop ends the loop once the last batch has been sent, and index counts the batches
         * already sent.
         */
        private var stop = false
        private var index = 0
        private var alerts: List<Alert> = ArrayList()
        /**
         * Volatile because the request callbacks may clear it on another thread while run polls
         * it. true means a batch is in flight, and the loop waits.
         */
        @Volatile private var isDelete = false

        /**
         * Must be called before start. It resets the loop state so the first batch starts at index
         * 0.
         */
        fun setAlerts(alerts: List<Alert>) {
            this.alerts = alerts
            stop = false
            isDelete = false
            index = 0
        }

        /**
         * Sends one batch of up to 20 at a time and polls every 20 ms until the previous batch's
         * callback clears isDelete. For example, 45 alerts give the ranges 0–20, 20–40 and 40–45,
         * and stop is set while building the last one. An empty list still sends one batch,
         * subList(0, 0).
         */
        override fun run() {
            super.run()
            while (!stop) {
                if (!isDelete) {
                    val from = index * 20
                    var to = (index + 1) * 20
                    // Using >= rather than > makes a list whose size is a multiple of 20 end on
                    // its last full batch instead of sending an empty one.
                    if (to >= alerts.size) {
                        stop = true
                        to = alerts.size
                    }
                    val list = alerts.subList(from, to)
                    index++
                    isDelete = true
                    (HttpClientFactory.getClient(false) as YiHttpClientApiImpl).uploadAlertsSingle(UserManager.getInstance().user.userAccount, list)
                        .subscribe({ s -> onDeleteSuccess(s) }, { t -> onDeleteError(t) })
                } else {
                    try {
                        sleep(20)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        /**
         * Clears the in-flight flag so run sends the next batch. AlertChangedEvent is posted after
         * every batch, not only after the last.
         */
        private fun onDeleteSuccess(result: Boolean) {
            isDelete = false
            RxBus.getInstance().post(AlertChangedEvent())
        }

        /**
         * A failed batch is not retried, and clearing the flag lets the loop move on to the next
         * batch.
         */
        private fun onDeleteError(e: Throwable) {
            e.printStackTrace()
            RxBus.getInstance().post(AlertChangedEvent())
            isDelete = false
        }
    }

}
