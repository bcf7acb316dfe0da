/*
 * Keeps a local alert database in step with two remote alert services and answers alert queries
 * from that database. Sync calls walk the server backwards in pages of maxFetchNum and insert each
 * page on the io scheduler, then refresh the cached newest and oldest alert times. Query methods
 * read the DAO, wrapped in RxJava types or paged lists, while delete and update calls change local
 * rows and, for deleteAlerts, the remote ones too. Callers must run init first, because instance()
 * and every method rely on the fields it fills in. Times are milliseconds locally and seconds on
 * the server.
 */
package com.syvolin.alertmodel

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import androidx.paging.PagedList
import androidx.paging.RxPagedListBuilder
import com.syvolin.base.BaseApplication
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.UserManager
import com.dorvania.yicamera.http.api.HttpClientFactory
import com.dorvania.yicamera.util.FileUtils2
import com.syvolin.base.util.PreferenceHelper
import com.dorvania.yicamera.util.AppDateUtil
import com.syvolin.log.AntsLog
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date
import kotlin.math.abs

/**
 * Shared state for one signed-in account; the companion object sets every lateinit field and
 * alertDao before any method is used.
 */
class AlertRepo {

    var uid = ""
    /**
     * Page size for server requests and for the paged lists; a page holding this many items or
     * more is taken as full and triggers a fetch of the next page.
     */
    var maxFetchNum = 100
    lateinit var apiService: AlertRemoteRepo
    lateinit var xiaomiService: XiaomiAlertRepo
    lateinit var userManager: UserManager
    lateinit var deviceManager: DeviceManager
    var alertDao: AlertDAO? = null
    /**
     * Newest and oldest stored alert times in seconds, refreshed in the background by init and
     * updatelatesttime; syncAlert uses latestalertime as the start of an incremental sync.
     */
    var latestalertime: Long = 0
    var earlistalerttime: Long = 0

    @SuppressLint("CheckResult")
    fun deleteAlertByDeviceUID(uid: String) {
        Log.d(TAG, "deleteAlertByDeviceUID: ")
        val executor = Schedulers.io()
        // Fire-and-forget delete on the io scheduler: the call returns before the rows are gone,
        // and an exception from the DAO is not passed back to the caller.
        executor.scheduleDirect({
            Log.d(TAG, "deleteAlertByDeviceUID: $uid")
            alertDao!!.deleteByDeviceUID(uid)
        })
    }

    @SuppressLint("CheckResult")
    fun deleteAlertByTime(time: Long) {
        Log.d(TAG, "deleteAlertByTime: ")
        val executor = Schedulers.io()
        executor.scheduleDirect({
            Log.d(TAG, "deleteAlertByTime: $time")
            alertDao!!.deleteByDeadline(time)
        })
    }

    /**
     * Local rows are deleted in the background right away, whatever the remote calls return.
     * Alerts with an empty mMiKey go to apiService and the rest to xiaomiService. With an empty
     * array both lists are empty, and apiService still gets a call with an empty list.
     */
    fun deleteAlerts(alerts: Array<Alert>): Observable<Boolean> {
        val executor = Schedulers.io()
        executor.scheduleDirect({
            alertDao!!.deleteAlerts(alerts)
        })
        val xiaomiAlerts = ArrayList<Alert>()
        val cloudAlerts = ArrayList<Alert>()
        alerts.forEach {
            if (TextUtils.isEmpty(it.mMiKey)) {
                cloudAlerts.add(it)
            } else {
                xiaomiAlerts.add(it)
            }
        }
        return if (xiaomiAlerts.size == 0) {
            apiService.deleteAlert(userManager.userInfo.geAccount(), cloudAlerts.toList(), userManager.userInfo.token, userManager.userInfo.tokenSecret)
        } else if (cloudAlerts.size == 0) {
            //delete xiaomi alert only
            xiaomiService.deleteAlert(userManager.userInfo.geAccount(), xiaomiAlerts.toList(), userManager.userInfo.token, userManager.userInfo.tokenSecret)
        } else {
            //delete both cloud and xiaomi alerts
            Observable.mergeArray(apiService.deleteAlert(userManager.userInfo.geAccount(), cloudAlerts.toList(), userManager.userInfo.token, userManager.userInfo.tokenSecret),
                xiaomiService.deleteAlert(userManager.userInfo.geAccount(), xiaomiAlerts.toList(), userManager.userInfo.token, userManager.userInfo.tokenSecret)
            )
        }
    }

    fun deleteAllAlerts() {
        // Cleared so the cached newest time no longer points at rows that were just removed.
        latestalertime = 0
        val executor = Schedulers.io()
        executor.scheduleDirect({
            alertDao!!.deleteAll()
        })
    }

    /**
     * Walks the window backwards. Each full page moves totime down to the oldest alert on that
     * page, and the window is asked for again until a short page ends the loop.
     */
    private fun syncByPage(userid: String, fromtime: Long, totime: Long) {
        Log.d(TAG, "syncByPage  fromtime: $fromtime" + "  toTime: $totime")
        apiService.getAlertList(userid, fromtime, totime, maxFetchNum, userManager.userInfo.token, userManager.userInfo.tokenSecret)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({
                Log.d(TAG, "get alert from network size is " + it.size)
                var newTotime: Long = totime
                if (it.size > 0) {
                    val list = ArrayList<Alert>()
                    it.forEach { alert ->
                        if (!isXiaomiDeviceOrDeviceNotExist(alert.mDid!!)) {
                            list.add(alert)
                        }
                    }
                    insertAlerts(list.toTypedArray())
                    // Example: a page whose oldest mTime is 5,000,000 ms gives a next totime of
                    // 5,000 s, so the next request covers fromtime up to 5,000.
                    newTotime = it.map { alert ->
                        alert.mTime
                    }.min()!! / 1000
                }
                if (it.size >= maxFetchNum) {
                    syncByPage(userid, fromtime, newTotime)
                } else {
                    // A value of 1 marks a finished sync, and syncAlert then starts from
                    // latestalertime; if a sync fails part way, the flag stays 0 and the next sync
                    // starts again from the expiry time.
                    PreferenceHelper.getInstance().putInt("alert_sync_state", 1)
                    updatelatesttime()
                }

            }, { t -> t.printStackTrace() })
    }

    private fun syncByPageXiaomi(userid: String, fromtime: Long, totime: Long) {
        Log.d(TAG, "syncByPageXiaomi  fromtime: $fromtime" + "  toTime: $totime")
        // Uses a token kept in preferences, not the user's token pair, and sends an empty string
        // as the last argument.
        val miAccessToken = PreferenceHelper.getInstance().getString("USER_Mi_ACCCESS_TOKEN")
        xiaomiService.getAlertList(userid, fromtime, totime, maxFetchNum, miAccessToken, "")
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({
                Log.d(TAG, "get alert from network size is " + it.size)
                var newTotime: Long = totime
                if (it.size > 0) {
                    insertAlerts(it.toTypedArray())
                    newTotime = it.map { alert ->
                        alert.mTime
                    }.min()!! / 1000
                }
                // Same backward paging as syncByPage, but this path keeps every alert it gets and
                // does not set alert_sync_state.
                if (it.size >= maxFetchNum) {
                    syncByPageXiaomi(userid, fromtime, newTotime)
                } else {
                    updatelatesttime()
                }

            }, { t -> t.printStackTrace() })
    }

    fun getAlert(userid: String, fromtime: Long, totime: Long): Observable<List<Alert>> {
        Log.d(TAG, "getAlert  fromtime: $fromtime" + "  toTime: $totime")
        // Returns the raw server list for the window; nothing is written to the database.
        return apiService.getAlertList(userid, fromtime, totime, maxFetchNum, userManager.userInfo.token, userManager.userInfo.tokenSecret).subscribeOn(Schedulers.io())

    }

    fun getAlert(userid: String, sync: Boolean, did: Array<String>, fromtime: Long, totime: Long, categories: IntArray): Observable<PagedList<Alert>> {
        Log.d(TAG, "getAlert: userid: $userid fromtime: $fromtime  totime: $totime did: ${did.contentToString()} categories: ${categories.contentToString()}")
        // The sync is started and not awaited; the paged list below is built from the database at
        // once. getLatestAlertTimeByDevices runs on the calling thread.
        if (sync) {
            val diskFromTime = fromtime / 1000
            Log.d(TAG, "getAlert latestalertime: $latestalertime")
            val lastFromtime = alertDao!!.getLatestAlertTimeByDevices(did) / 1000
            // Picks the later of the requested start and the newest stored alert for these
            // devices. Example: fromtime 10,000,000 ms gives 10,000 s, and a stored latest of
            // 12,000,000 ms gives 12,000 s, so the sync starts at 12,000 s.
            val fromTimeAlert = if (lastFromtime < diskFromTime) diskFromTime else lastFromtime
            Log.d(TAG, "getAlert fromtime: $fromTimeAlert")
            if (hasXiaomiDevice())
                syncByPageXiaomi(userid, fromTimeAlert, totime / 1000)
            syncByPage(userid, fromTimeAlert, totime / 1000)
        }
        // With an empty categories array the category filter is left out, and every category for
        // the devices is returned.
        return if (categories.isEmpty()) {
            RxPagedListBuilder(alertDao!!.selectAlertByDevice(userid, did, fromtime, totime), maxFetchNum).buildObservable()
        } else {
            RxPagedListBuilder(alertDao!!.selectAlertByCategoryAndDevice(userid, did, fromtime, totime, categories), maxFetchNum)
                .buildObservable()
        }

    }

    fun loadAlertListByDevice(userid: String, did: String, fromtime: Long, totime: Long): Observable<List<Alert>> {
        // The server gets seconds and the local select gets the original milliseconds. The server
        // request is per user, not per device; did only narrows the local read.
        val from = fromtime / 1000
        val to = totime / 1000
        return apiService.getAlertList(userid, from, to, maxFetchNum, userManager.userInfo.token, userManager.userInfo.tokenSecret)
            .subscribeOn(Schedulers.io())
            .onErrorReturnItem(emptyList())
            .observeOn(Schedulers.io())
            .map {
                Log.d(TAG, " loadAlertListByDevice map in thread " + Thread.currentThread().name)
                if (it.isNotEmpty()) {
                    val insertArray = ArrayList<Alert>()
                    it.forEach { itm ->
                        if (!isXiaomiDeviceOrDeviceNotExist(itm.mDid!!)) {
                            insertArray.add(itm)
                        }
                    }
                    // Inserted straight away inside map, not through insertAlerts, so the select
                    // that follows already sees these rows.
                    alertDao!!.insertAlerts(insertArray.toTypedArray())
                    updatelatesttime()
                }
                alertDao!!.selectAlertListByDevice(userid, arrayOf(did), fromtime, totime)
            }.subscribeOn(Schedulers.io())
    }


    fun selectAlertListByDevice(userid: String, dids: Array<String>, startMillionSeconds: Long, endMillionSeconds: Long): Observable<List<Alert>> {
        // The DAO query runs on the io scheduler when subscribed and emits one list.
        return Observable.create<List<Alert>> {
            it.onNext(alertDao!!.selectAlertListByDevice(userid, dids, startMillionSeconds, endMillionSeconds))
        }.subscribeOn(Schedulers.io())
    }


    fun selectAlertListByCategoryAndDevice(
        userid: String,
        did: Array<String>,
        startMillionSeconds: Long,
        endMillionSeconds: Long,
        categories: IntArray
    ): Observable<List<Alert>> {
        return Observable.create<List<Alert>> {
            it.onNext(alertDao!!.selectAlertListByCategoryAndDevice(userid, did, startMillionSeconds, endMillionSeconds, categories))
        }.subscribeOn(Schedulers.io())
    }

    fun getAllAlerts(): Observable<PagedList<Alert>> {
        val alerts = alertDao!!.selectAllAlert()
        // Uses a fixed page size of 20, not maxFetchNum.
        return RxPagedListBuilder(alerts, 20).buildObservable()

    }

    fun getAlertDays(did: Array<String>, categories: IntArray): Single<List<String>> {
        // bit 1: device filter, bit 0: category filter
        val querySuit = ((if (did.isNotEmpty()) 1 else 0) shl 1) or (if (categories.isEmpty()) 0 else 1)
        Log.d(TAG, " did is ${did.contentToString()} categories is ${categories.contentToString()}")
        Log.d(TAG, "query number is $querySuit")
        // The current time is passed to every DAO day query as its reference point.
        val lastFromTime = System.currentTimeMillis()
        val deviceArrays = did.toMutableList()
        val order = arrayListOf<String>()
        // Devices with model "w102" are moved from deviceArrays into order. querySuit was computed
        // before this, so it reflects the original did array.
        val iterator = deviceArrays.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            val device = deviceManager.getDevice(next)
            if (device != null) {
                if (device.model == "w102") {
                    order.add(next)
                    iterator.remove()
                }
            }
        }
        return when (querySuit) {
            1 -> {
                alertDao!!.getAlertDaysByCategory(deviceArrays.toTypedArray(), categories, order.toTypedArray(), lastFromTime)
                    .subscribeOn(Schedulers.io())
            }
            2 -> {
                alertDao!!.getAlertDaysByDevice(deviceArrays.toTypedArray(), order.toTypedArray(), lastFromTime)
                    .subscribeOn(Schedulers.io())
            }
            3 -> {
                alertDao!!.getAlertDaysByDeviceAndCategories(deviceArrays.toTypedArray(), categories, order.toTypedArray(), lastFromTime)
                    .subscribeOn(Schedulers.io())
            }
            else -> {
                alertDao!!.getAlertDays(order.toTypedArray(), lastFromTime).subscribeOn(Schedulers.io())
            }
        }
    }

    /**
     * Blocks the calling thread until the day list arrives. A single CATEGORY_MESSAGE_ALL entry is
     * expanded to the full list from getAllMessageCategories.
     */
    fun getAlertDays(did: List<String>, categories: List<Int>): List<String> {
        val days = if (categories.size == 1 && categories[0] == Alert.CATEGORY_MESSAGE_ALL) {
            getAlertDays(did.toTypedArray(), getAllMessageCategories().toIntArray())
        } else {
            getAlertDays(did.toTypedArray(), categories.toIntArray())
        }
        return days.blockingGet()
    }

    /**
     * Builds a new list on each call, so callers can change it freely.
     */
    private fun getAllMessageCategories(): ArrayList<Int> {
        val allCategorys = ArrayList<Int>()
        allCategorys.add(Alert.CATEGORY_MOVE_ALERT_MESSAGE)
        allCategorys.add(Alert.CATEGORY_MOVE_ALERT_VIDEO)
        allCategorys.add(Alert.CATEGORY_HUMAN_ALERT_MESSAGE)
        allCategorys.add(4)
        allCategorys.add(Alert.CATEGORY_BABY_CRYING_ALERT_MESSAGE)
        allCategorys.add(Alert.CATEGORY_BABY_CRYING_ALERT_VIDEO)
        allCategorys.add(Alert.CATEGORY_GESTURE_ALERT_MESSAGE)
        allCategorys.add(Alert.CATEGORY_GESTURE_ALERT_VIDEO)
        allCategorys.add(Alert.CATEGORY_MOVE_TRACE_ALERT_MESSAGE)
        allCategorys.add(Alert.CATEGORY_MOVE_TRACE_ALERT_VIDEO)
        allCategorys.add(Alert.CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE)
        allCategorys.add(Alert.CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO)
        allCategorys.add(Alert.CATEGORY_YI_TAKE_PHOTO_MESSAGE)
        allCategorys.add(Alert.CATEGORY_YI_TAKE_PHOTO_PICTURE)
        allCategorys.add(Alert.CATEGORY_YI_SHOOT_MESSAGE)
        allCategorys.add(Alert.CATEGORY_YI_SHOOT_VIDEO)
        allCategorys.add(Alert.CATEGORY_DOOR_SENSOR_OPEN)
        allCategorys.add(Alert.CATEGORY_DOOR_SENSOR_CLOSE)
        allCategorys.add(Alert.CATEGORY_G_SENSOR)
        allCategorys.add(Alert.CATEGORY_PIR)
        allCategorys.add(Alert.CATEGORY_CAMERA_PIR_MASSAGE)
        allCategorys.add(Alert.CATEGORY_CAMERA_PIR_VIDEO)
        allCategorys.add(Alert.CATEGORY_FACE_ALERT_VIDEO)
        allCategorys.add(Alert.CATEGORY_FACE_ALERT_MESSAGE)
        allCategorys.add(Alert.CATEGORY_HUMAN_TRACK_MESSAGE)
        allCategorys.add(Alert.CATEGORY_HUMAN_TRACK_VIDEO)
        return allCategorys
    }

    /**
     * Deletes each child of the cache root but keeps the root directory itself; a null context is
     * passed on as it is.
     */
    fun clearSDCacheFile(context: Context?) {
        val cachefilepath = File(FileUtils2.getCacheRoot(context))
        if (cachefilepath.exists() && cachefilepath.isDirectory) {
            cachefilepath.listFiles()?.forEach {
                FileUtils2.delete(it)
            }
        }
    }

    fun insertAlerts(alerts: Array<Alert>) {
        val executor = Schedulers.io()
        executor.scheduleDirect({
            alertDao!!.insertAlerts(alerts)
        })
    }

    /**
     * Runs in the background, so the fields may still hold old values right after this returns.
     * Unlike init, it does not replace a 0 result with the expiry time.
     */
    fun updatelatesttime() {
        Schedulers.io().scheduleDirect {
            latestalertime = alertDao!!.getLatestAlertTime() / 1000
            earlistalerttime = alertDao!!.getEarlistAlertTime() / 1000
        }
    }

    fun updateAlertFromServer(alert: Alert): Observable<Alert> {
        // Asks for a window of 5,000 ms on either side of the alert's time, sent in seconds.
        // Example: mTime 20,000 ms queries 15 s to 25 s.
        return apiService.getAlertList(
            alert.mUid!!,
            (alert.mTime - 5000) / 1000,
            (alert.mTime + 5000) / 1000,
            maxFetchNum,
            userManager.userInfo.token,
            userManager.userInfo.tokenSecret
        ).map {
            if (it.isNotEmpty()) {
                var i = 0
                while (i < it.size) {
                    // Only an item with the same mDid and exactly the same mTime counts; the first
                    // such item wins.
                    if (it[i].mDid == alert.mDid && it[i].mTime == alert.mTime) {
                        alert.mVideoUrl = it[i].mVideoUrl
                        alert.mImageUrl = it[i].mImageUrl
                        alert.mImageExpireTime = it[i].mImageExpireTime
                        alert.photoPassword = it[i].photoPassword
                        alert.videoPassword = it[i].videoPassword
                        break
                    }
                    i++
                }
            }
            // The same Alert object is returned, changed in place if a match was found and
            // unchanged if not. No scheduler is set, so the request runs where the caller
            // subscribes.
            alert
        }
    }

    fun updateAlerts(alerts: Array<Alert>) {
        val executor = Schedulers.io()
        executor.scheduleDirect({
            alertDao!!.updateAlerts(alerts)
        })
    }

    /**
     * True as soon as any device has one of the two model strings; an empty device list gives
     * false.
     */
    private fun hasXiaomiDevice(): Boolean {
        deviceManager.getDevices().forEach {
            if (it.model == "yunyi.camera.v1" || it.model == "yunyi.camera.mj1") {
                return true
            }
        }
        return false
    }

    private fun isXiaomiDeviceOrDeviceNotExist(did: String): Boolean {
        val device = deviceManager.getDevice(did)
        // An unknown device id counts as excluded. A known device is excluded only when the client
        // type is TYPE_YI_MI and its model is one of the two strings.
        return if (device == null) true else
            HttpClientFactory.getType() == HttpClientFactory.TYPE_YI_MI
                    && ("yunyi.camera.mj1" == device.model || "yunyi.camera.v1" == device.model)
    }

    fun syncAlert() {
        // Only devices with view permission go into dids, and dids is not passed on to either sync
        // call.
        val dids = ArrayList<String>()
        deviceManager.getDevices().forEach {
            if (it.hasViewPermission()) {
                dids.add(it.uid)
            }
        }
        val from = (Alert.getExpireTimeInMilliSecond()) / 1000
        var newFromTime = from
        Log.d(TAG, "syncAlert  latestalertime: $latestalertime")
        Log.d(TAG, "syncAlert  earlistalerttime: $earlistalerttime")

        // A nonzero flag means the last syncByPage run finished, so only alerts after
        // latestalertime are fetched; otherwise the sync starts from the expiry time.
        if (PreferenceHelper.getInstance().getInt("alert_sync_state", 0) != 0) {
            newFromTime = latestalertime
            Log.d(TAG, "syncAlert changed fromtime: $newFromTime")
        } else {
            Log.d(TAG, "syncAlert fromtime: $newFromTime")
        }
        // Reset before the requests start, so only a syncByPage run that finishes sets it back to
        // 1.
        PreferenceHelper.getInstance().putInt("alert_sync_state", 0)
        if (hasXiaomiDevice())
            // The end of the window is now plus one day (86,400,000 ms), in seconds.
            syncByPageXiaomi(userManager.userInfo.geAccount(), newFromTime, (System.currentTimeMillis() + (1000 * 60 * 60 * 24)) / 1000)
        syncByPage(userManager.userInfo.geAccount(), newFromTime, (System.currentTimeMillis() + (1000 * 60 * 60 * 24)) / 1000)
    }

    fun retireOutOfDate(context: Context?) {
        AntsLog.d(TAG, "retireOutOfDate")
        // Goes through the singleton rather than this, so it acts on the instance set up by init.
        instance().deleteAlertByTime(Alert.getExpireTimeInMilliSecond())
        val alertPath = Alert.getCacheRootPath(context!!)
        val cacheFilePath = File(alertPath)
        if (cacheFilePath.exists()) {
            val currentDate = Date()
            val dirList = cacheFilePath.listFiles()
            if (dirList != null && dirList.isNotEmpty()) {
                // Each cache child whose name cannot be parsed as a date is deleted. A parsed name
                // is deleted when its distance from now, before or after, is at least
                // EXPIRE_DAY_LONG_INT, read here as milliseconds.
                dirList.forEachIndexed { index, _ ->
                    val parsedDate = AppDateUtil.parseDateYmd(dirList[index].name)
                    val files = if (parsedDate == null) {
                        dirList[index]
                    } else if (abs(currentDate.time - parsedDate.time) >= Alert.EXPIRE_DAY_LONG_INT) {
                        dirList[index]
                    } else {
                        return@forEachIndexed
                    }
                    FileUtils2.delete(files)
                }
            }
        }
    }

    companion object {
        private var TAG = "AlertRepo"
        private lateinit var INSTANCE: AlertRepo
        /**
         * Must run before instance() is called. Otherwise the lateinit INSTANCE throws
         * UninitializedPropertyAccessException. Calling init again replaces the instance.
         */
        fun init(dao: AlertDAO, userManager: UserManager, deviceManager: DeviceManager, apiService: AlertRemoteRepo, xiaomiAlertRepo: XiaomiAlertRepo) {
            INSTANCE = AlertRepo()
            INSTANCE.userManager = userManager
            INSTANCE.apiService = apiService
            INSTANCE.deviceManager = deviceManager
            INSTANCE.uid = userManager.userInfo.geAccount()
            INSTANCE.alertDao = dao
            INSTANCE.xiaomiService = xiaomiAlertRepo
            // Newest and oldest times are loaded in the background. A result of 0 is replaced by
            // the expiry time, so the first incremental sync does not start from time 0.
            Schedulers.io().scheduleDirect {
                Log.d(TAG, "update latestalerttime and earlistalerttime ")
                INSTANCE.latestalertime = INSTANCE.alertDao!!.getLatestAlertTime() / 1000
                if (INSTANCE.latestalertime == 0L) {
                    INSTANCE.latestalertime = Alert.getExpireTimeInMilliSecond() / 1000
                }
                INSTANCE.earlistalerttime = INSTANCE.alertDao!!.getEarlistAlertTime() / 1000
                if (INSTANCE.earlistalerttime == 0L) {
                    INSTANCE.earlistalerttime = Alert.getExpireTimeInMilliSecond() / 1000
                }
                Log.d(TAG, "update  latestalertime: " + INSTANCE.latestalertime)
                Log.d(TAG, "update  earlistalerttime: " + INSTANCE.earlistalerttime)
            }
        }

        fun instance(): AlertRepo {
            return INSTANCE
        }
    }
}
