/*
 * Keeps a per-account cache of baby records and of the device uids bound to each baby, backed by a
 * local DAO and a Retrofit API, and exposes each server operation as an RxJava Single or
 * Observable. The companion holds one shared instance and replaces it when a different account is
 * requested; construction injects dependencies, resolves the account id and starts a list refresh
 * at once. Almost every request turns a network error into an empty BaseResponse through
 * onErrorReturn, so callers get a default object, 0 or false instead of an error; the image upload
 * can still fail with an error. babylist and babyDeviceMap are changed by the add, update, delete,
 * bind and unbind calls, and getBabyList waits on updateBabyList through the updated state and
 * babyUpdateEvent. Images are uploaded by sending the raw file in an OkHttp PUT.
 */
package com.syvolin.babycam.babyinfo

import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.syvolin.babycam.AppComponentHolder
import com.syvolin.babycam.BabyHttp
import com.syvolin.babycam.BabyInfo
import com.syvolin.babycam.BabyInfoApi
import com.syvolin.babycam.BabyInfoBean
import com.syvolin.babycam.BabyInfoDao
import com.syvolin.babycam.BabyServiceStatus
import com.syvolin.babycam.BabyStorageStatus
import com.syvolin.babycam.BaseResponse
import com.syvolin.babycam.IBabyDataBase
import com.syvolin.babycam.mybaby.BabyCamConfig
import com.syvolin.babycam.mybaby.BabySwitch
import com.syvolin.babycam.report.FeedbackRequest
import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.base.http.HttpSigner
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.log.AntsLog
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink

/**
 * An empty userid means the account of the logged-in user is used, read from the injected
 * userManager.
 */
class BabyInfoManager(userid: String) {

    /**
     * Account id with the "CHN_" prefix removed; it keys the DAO queries and the server list
     * request, and instance(userid) compares against it.
     */
    private var accountId: String
    private var dao: BabyInfoDao

    @Inject
    lateinit var database: IBabyDataBase

    @Inject
    lateinit var userManager: IUserDataSource

    @Inject
    lateinit var deviceManager: IDeviceDataSource

    /**
     * Last result stored by getBabyServiceStatus; reset() sets it back to null.
     */
    var babyServiceStatus: BabyServiceStatus? = null

    /**
     * In-memory cache keyed by babyId. A concurrent map is used because updateBabyList writes it
     * on an io thread while other calls write it from the caller's thread.
     */
    var babylist: MutableMap<Long, BabyInfo> = ConcurrentHashMap()
    /**
     * Refresh state: INITED before any refresh, UPDATING from the moment updateBabyList is called,
     * and UPDATED once its response is handled, on success or failure. getBabyList only checks
     * whether it is UPDATING.
     */
    private enum class STATE{
        UPDATED,
        INITED,
        UPDATING
    }
    private var updated = STATE.INITED

    /**
     * This replays the last refresh result to new subscribers. The value 1 means the server list
     * was merged into babylist, and 0 means the refresh failed.
     */
    private val babyUpdateEvent = BehaviorSubject.create<Int>()

    /**
     * Maps babyId to the set of device uids bound to it. getBabyInfoByDeviceId and
     * bindBabyIdToDevice add to a set, getDeviceOnBaby replaces a set, and unbind or delete
     * removes the entry.
     */
    var babyDeviceMap: MutableMap<Long, MutableSet<String>> = ConcurrentHashMap()

    private var api: BabyInfoApi


    init {
        // Injection must run first: database and userManager are lateinit and are read on the next
        // lines, so reading them earlier would throw UninitializedPropertyAccessException.
        AppComponentHolder.component.injectBabyInfoManager(this)
        api = BabyHttp.retrofit.create(
                BabyInfoApi::class.java)
        dao = database.getBabyInfoDAO()
        Log.d(TAG, "new babyinfo manager for " + userid)
        // Example: userid "" takes the logged-in account, and "CHN_123" is stored as "123" after
        // the replace below.
        accountId = if (userid.isEmpty()) {
            userManager.getUserInfo().geAccount()
        } else {
            userid
        }
        accountId = accountId.replace("CHN_", "")
        Log.d(TAG, "replaced userid is " + userid)
        // The refresh is subscribed here and its result discarded. updated is already UPDATING
        // when this returns, so a getBabyList subscribed meanwhile waits for babyUpdateEvent.
        updateBabyList().subscribe()


    }


    /**
     * Only devices with babyCamSupport are queried. Each call runs for its side effect of filling
     * babyDeviceMap and the cache lookup, and its result and errors are ignored.
     */
    fun getBabyOnAllDevice() {
        for (d in deviceManager.getDevices()) {
            if (d.isSupportFeature(DeviceFeature.babyCamSupport)) {
                val deviceId = d.getUid()
                getBabyInfoByDeviceId(deviceId)
                        .subscribe({}, {})
            }
        }

    }


    companion object {

        private var TAG = "BabyInfoManager"
        /**
         * Shared instance; instance() with no argument returns null until instance(userid) has
         * been called once.
         */
        private var INSTANCE: BabyInfoManager? = null
        @JvmStatic fun instance(): BabyInfoManager? {
            return INSTANCE
        }

        /**
         * Example: with a cached accountId of "123", instance("CHN_123") returns the cached
         * object, while instance("456") builds a new manager, which starts with empty caches and
         * replaces the old one.
         */
        fun instance(userid: String): BabyInfoManager {
            Log.d(TAG, "instance babyinfo manager for " + userid)
            // The cached instance is compared by its stripped accountId, so the userid is stripped
            // of the "CHN_" prefix the same way.
            if (INSTANCE != null && INSTANCE!!.accountId == userid.replace("CHN_", "")) {
                return INSTANCE!!
            }
            INSTANCE = BabyInfoManager(userid)
            return INSTANCE!!
        }
    }


    fun getBreatheTrend(uid: String): Single<List<BabyTrendBean>> {

        // A network error or a response that is not a success yields an empty list instead of an
        // error.
        return api.getBreatheTrend(uid)
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .map { response ->
                    if (response.isSuccess) {
                        return@map response.data as List<BabyTrendBean>
                    }

                    return@map emptyList()
                }
    }

    /**
     * 通过设备id获取对应的抱抱信息,若没有返回空的babyinfo
     * params: 当前设备id
     */
    fun getBabyInfoByDeviceId(deviceId: String): Single<BabyInfo> {
        // On success the device is added to the returned baby's set in babyDeviceMap. The cached
        // babylist entry is returned in preference to the server copy, so local edits held in the
        // cache win. On failure an empty BabyInfo() is emitted, not an error.
        return api.getBabyInfoOnDevice(deviceId)
                .onErrorReturn{
                    t -> t.printStackTrace()
                    AntsLog.d(TAG," getBabyInfoByDeviceId $deviceId error")
                    BaseResponse()
                }
                .flatMap {
                    var babyInfo = if (it.isSuccess && it.data != null) {
                        if (babyDeviceMap.containsKey((it.data as BabyInfo).babyId)) {
                            babyDeviceMap[(it.data as BabyInfo).babyId]!!.add(deviceId)
                        } else {
                            babyDeviceMap[(it.data as BabyInfo).babyId] = mutableSetOf(deviceId)
                        }
                        if(babylist[(it.data as BabyInfo).babyId] == null){
                            it.data as BabyInfo
                        }else {
                            babylist[(it.data as BabyInfo).babyId]!!
                        }
                    } else {
                        AntsLog.e(TAG,"getBabyInfoByDeviceId failed : ${it.msg}")
                        BabyInfo()
                    }
                    Single.just(babyInfo)
                }
    }

    /**
     * 获取抱抱头像上传的链接
     */
    fun getBabyIconUploadUrl(): Single<String> {
        // Emits the "headImg" string from the JSON data, or an empty string when the data is null
        // or the server reports failure.
        return api.getBabyAvatarUploadPath(accountId)
                .onErrorReturn { t -> t.printStackTrace()
                    BaseResponse()
                }
                .map {
                    var url = ""
                    if(it.data != null){
                        if(it.isSuccess)
                            url =  (it.data as JsonObject).get("headImg").asString
                        else
                            AntsLog.e(TAG,"getBabyIconUploadUrl failed : ${it.msg}")
                    }
                    url
                }
    }

    /**
     * The mime type is only computed for the log lines. The Single emits true when the PUT gets a
     * successful HTTP status and signals an error otherwise.
     */
    fun uploadImage(path: String, url: String): Single<Boolean> {

        val mimeType = getMimeType(path)
        AntsLog.d(TAG, "uploadImage mimetype : " + mimeType)
        AntsLog.d(TAG, "uploadImage image path : " + path)
        AntsLog.d(TAG, "uploadImage image url : " + url)

        // Single.create bridges the OkHttp callback into the Single. subscribeOn only decides
        // where the call is enqueued; the callbacks arrive on OkHttp's own threads.
        return Single.create<Boolean> { emitter ->
            uploadFileToUrl(path, url, emitter)
        }.subscribeOn(Schedulers.io())

    }

    /**
     * 通过抱抱ID查询抱抱信息
     * params:抱抱ID
     * return:抱抱信息
     */
    fun getBabyById(babyId: Long): Single<BabyInfo> {
        AntsLog.d(TAG, "getBabyById: " + babyId)
        AntsLog.d(TAG, "getBabyById: " + babyId)
        // A cache hit returns without touching the database. Otherwise the DAO lookup runs on io,
        // and any error becomes an empty BabyInfo().
        if(babylist.containsKey(babyId)){
            return Single.just(babylist[babyId])
        }
        return dao.getBabyByIdAsync(babyId)
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BabyInfo()
                }
                .subscribeOn(Schedulers.io())
    }

    /**
     * 更新抱抱信息
     * params: 用户编辑的抱抱信息
     * return: 更新是否成功
     */
    fun updateBaby(babyInfo: BabyInfo): Single<Boolean> {

        // The database write is scheduled on io before the server answers, so the database keeps
        // the edit even when the server rejects it. babylist only takes the new value on a
        // successful response.
        Schedulers.io().scheduleDirect {
            dao.updateBaby(babyInfo)
        }

        // Only fields annotated with @Expose are serialized. headImg is removed when it is empty,
        // so the request then carries no headImg field at all.
        val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
        var body = babyInfo.toBean(userManager.getUserInfo().getToken(),userManager.getUserInfo().getTokenSecret(), false)
        var json = gson.toJsonTree(body, BabyInfoBean::class.java).asJsonObject
        if (TextUtils.isEmpty(body.headImg)) {
            json.remove("headImg")
        }

        return api.updateBaby(json)
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .map {
                    if (it.isSuccess) {
                        babylist[babyInfo.babyId] = babyInfo
                    } else {
                        AntsLog.e(TAG, "updateBaby failed : ${it.msg}")
                    }
                    it.isSuccess
                }
    }

    /**
     * 获取设备的抱抱配置
     * param:设备id
     * return:抱抱配置
     */
    fun getBabycamConfig(deviceId: String): Single<BabyCamConfig> {
        return api.getBabyCamConfig(deviceId)
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .flatMap {
                    val tcpConfig = if(it.isSuccess){
                        it.data  as BabyCamConfig
                    }else{
                        AntsLog.e(TAG,"getBabyCamConfig failed")
                        BabyCamConfig()
                    }
                    Single.just(tcpConfig)
                }
    }

    /**
     * 更新抱抱配置
     * param:配置
     * return: 是否更新成功
     */
    fun updateBabyCamConfig(configBean: BabyCamConfig.BabyCamConfigBean): Single<Boolean> {
        return api.updateBabyCamConfig(configBean)
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .flatMap {
                    Single.just(it.isSuccess)
                }
    }

    /**
     * 添加抱抱信息
     * param:抱抱信息
     * return：新的抱抱ID，失败返回0
     */
    fun addBaby(babyInfo: BabyInfo): Single<Long> {
        // On success the new id is read from the "id" field of the data and written into the
        // babyInfo passed in, which is then saved to the database on io and cached. Example: data
        // {"id":42} sets babyId to 42, stores babylist[42] and emits 42; a failure emits 0L.
        var body = babyInfo.toBean(userManager.getUserInfo().getToken(),userManager.getUserInfo().getTokenSecret(), true)
        AntsLog.d(TAG, "save map is " + body)
        return api.saveBaby(body)
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .map {
                    val result = if (it.isSuccess) {
                        babyInfo.babyId = (it.data as JsonObject).get("id").asLong
                        Schedulers.io().scheduleDirect {
                            dao.updateBaby(babyInfo)
                        }
                        babylist[babyInfo.babyId] = babyInfo
                        babyInfo.babyId
                    } else {
                        AntsLog.e(TAG,"addBaby failed : ${it.msg}")
                        0L
                    }
                    result
                }
    }

    /**
     * Emits true only when the server reports success; a network error gives false.
     */
    fun feedback(feedbackBody: FeedbackRequest): Single<Boolean> {
        return api.feedback(feedbackBody)
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .flatMap {
                    Single.just(it.isSuccess)
                }
    }

    /**
     * 删除抱抱信息
     * params: 抱抱信息
     * return: 删除是否成功
     */
    fun deleteBaby(babyInfo: BabyInfo): Single<Boolean> {

        // The baby is removed from the cache and the database before the server replies. If the
        // server delete fails it stays gone locally until the next updateBabyList inserts it again
        // from the server list. containsValue depends on BabyInfo's equality.
        if(babylist.containsValue(babyInfo))
            babylist.remove(babyInfo.babyId)

        Schedulers.io().scheduleDirect ({
            dao.deleteBaby(babyInfo)
        })
        return api.deleteBaby(babyInfo.babyId)
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .map {
                    if(it.isSuccess){
                        babylist.remove(babyInfo.babyId)
                        // After a successful delete, any bound devices trigger an unbind request
                        // that is fired and not awaited, and the baby's entry is then dropped from
                        // babyDeviceMap.
                        var set = babyDeviceMap[babyInfo.babyId]
                        if(set != null && !set.isEmpty()){
                            AntsLog.d(TAG, "unbind baby")
                            unbindBabyToDevice(babyInfo.babyId, babyDeviceMap[babyInfo.babyId]!!.map { uid -> uid }.toList()).subscribe()
                        }
                        babyDeviceMap.remove(babyInfo.babyId)

                    }else {
                       AntsLog.e(TAG,"deleteBaby failed : ${it.msg}")
                    }
                    it.isSuccess
                }
    }

    /**
     * 获取抱抱服务状态
     * params: 抱抱ID，用户ID
     */
    fun getBabyServiceStatus(babyid: Long, userid: Long): Single<BabyServiceStatus> {
        // When the server status is not SERVICE_AVAILABLE it is recomputed from the user's own
        // babycam devices. uids collects those whose free cloud service can be activated; any such
        // uid gives SERVICE_UNAVAILABLE, owning a babycam without one gives SERVICE_EXPIRED, and
        // owning none keeps the server value. Example: two owned babycams, one activatable, gives
        // uids with one entry and SERVICE_UNAVAILABLE. A failed request stores and returns a fresh
        // BabyServiceStatus().
        return api.getBabyServiceStatus(babyid,userid)
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .flatMap {
                    val result = if (it.isSuccess) {
                        babyServiceStatus = it.data as BabyServiceStatus?
                        if (babyServiceStatus!!.subscribeStatus != BabyServiceStatus.SERVICE_AVAILABLE) {
                            babyServiceStatus!!.uids = ArrayList()
                            var hasBabyCam = false
                            for (device in deviceManager.getDevices()) {
                                if (device.isSupportFeature(DeviceFeature.babyCamSupport) && device.isMyDevice()) {
                                    hasBabyCam = true
                                    // 设备的免费云服务可激活时记录该设备
                                    val info: FreeCloudInfo? = CloudManager.getInstance().getFreeCloudInfo(device.getUid())
                                    if (info != null && info.shouldActive()) {
                                        babyServiceStatus!!.uids!!.add(device.getUid())
                                    }
                                }
                            }
                            if (babyServiceStatus!!.uids!!.size > 0) {
                                babyServiceStatus!!.subscribeStatus = BabyServiceStatus.SERVICE_UNAVAILABLE
                            } else if (hasBabyCam) {
                                babyServiceStatus!!.subscribeStatus = BabyServiceStatus.SERVICE_EXPIRED
                            }
                        }
                        babyServiceStatus
                    } else {
                        babyServiceStatus = BabyServiceStatus()
                        babyServiceStatus
                    }
                    Single.just(result)
                }
    }

    fun updateBabyServiceStatus(): Single<BabyServiceStatus>{

        // Passes babyId 1 and the account id as a number. accountId must be numeric after the
        // prefix is stripped, or toLong throws NumberFormatException before any request is made.
        return getBabyServiceStatus(1,accountId.toLong())
    }


    /**
     * 设置baby开关
     * params: babyId
     * return: 是否设置成功
     */
    fun updateBabySwith(babyId: Long, diary: Int, sleep: Int): Single<Boolean> {
        // BabySwitch takes diary before sleep. The request bean is built from the account, token
        // and token secret of the current user.
        var babySwitch = BabySwitch(babyId, diary, sleep)
        val userInfo = userManager.getUserInfo()
        return api.setBabySwitch(babySwitch.toBean(userInfo.geAccount(),userInfo.getToken(),userInfo.getTokenSecret()))
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .flatMap {
                    Single.just(it.isSuccess)
                }
    }

    /**
     * 获取baby开关
     * params: babyId
     */
    fun getBabySwitch(babyId: Long): Single<BabySwitch> {
        // Reads the sleepState and diaryState ints. A missing key or a value of the wrong type is
        // caught and gives BabySwitch(babyId, 0, 0), the same result as a failed request.
        return api.getBabySwitch(babyId)
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .map {
                    if (it.isSuccess) {
                        try {
                            val sleep = (it.data as JsonElement).asJsonObject.get("sleepState").asInt
                            val diary = (it.data as JsonElement).asJsonObject.get("diaryState").asInt
                            BabySwitch(babyId, diary, sleep)
                        } catch (e: Exception) {
                            AntsLog.e(TAG, e.message + " return default babyswitch")
                            e.printStackTrace()
                            BabySwitch(babyId, 0, 0)
                        }
                    } else {
                        AntsLog.e(TAG, "getBabySwitch failed : ${it.msg}")
                        BabySwitch(babyId, 0, 0)
                    }
                }
    }

    /**
     * 获取抱抱列表
     */
    fun getBabyList(): Observable<List<BabyInfo>> {
        // Cached or database values are emitted first. The stream completes right away only when
        // no server refresh is running. Otherwise it waits for babyUpdateEvent, emits the merged
        // list again when it is 1, and completes.
        return Observable.create<List<BabyInfo>> {emitter->

                if(!babylist.isEmpty()) {
                    Log.i(TAG,"getBabyList from cache")
                    emitter.onNext(babylist.values.toList())
                    if(updated != STATE.UPDATING)
                        emitter.onComplete()

                } else {
                    Log.i(TAG,"getBabyList from database")
                    // blockingGet runs the query on the subscribing thread, so that thread must
                    // allow blocking I/O. The rows go into babylist, so later calls take the cache
                    // branch. When the database is empty, nothing is emitted until the refresh
                    // event arrives.
                    val babyFromDB = dao.getAllBabyAsync(accountId).blockingGet()
                    for(b in babyFromDB){
                        babylist[b.babyId] = b
                    }

                    if(babyFromDB.size >0) {
                        emitter.onNext(babylist.values.toList())
                        if(updated != STATE.UPDATING)
                            emitter.onComplete()
                    }
                }


                // BehaviorSubject hands its latest value to a new subscriber at once. If a refresh
                // already finished, the value arrives right away, and with 1 the merged list is
                // emitted before completion. The emitter ignores onNext and onComplete after an
                // earlier onComplete.
                emitter.setDisposable(babyUpdateEvent.subscribe({
                    if (it == 1) {
                        Log.i(TAG,"getBabyList from internet")
                        emitter.onNext(babylist.values.toList())
                    }
                    emitter.onComplete()
                }))
        }
    }

    /**
     * The request is retried up to three times, four attempts in all, before the error is replaced
     * by a response holding an empty list.
     */
    fun updateBabyList(): Single<List<BabyInfo>> {

        // The state changes when the method is called, not when the Single is subscribed.
        updated = STATE.UPDATING
        return api.getBabyList(accountId)
                .retry(3)
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse<List<BabyInfo>>().apply {
                        data = arrayListOf<BabyInfo>()
                    }
                }
                .subscribeOn(Schedulers.io())
                .flatMap {
                    var result = if (it.data != null && it.isSuccess) {
                        // The server list decides which babies exist. A baby already in the
                        // database gets its basic info updated on the database object, so fields
                        // only stored locally are kept. A new baby is inserted, and database rows
                        // missing from the server list are deleted from both the database and the
                        // cache. Example: database {1, 2} and server {2, 3} update 2, insert 3 and
                        // delete 1.
                        val babyInfoList = dao.getAllBabyAsync(accountId).blockingGet()
                        val existBabies = HashMap<Long,BabyInfo>()
                        for(b in babyInfoList)
                            existBabies[b.babyId] = b

                        for (i in it.data as List<BabyInfo>) {
                            AntsLog.d(TAG, "insert baby to database $i")

                            if (existBabies.keys.contains(i.babyId)) {
                                existBabies[i.babyId]?.updateBasicInfo(i)
                                dao.updateBaby(existBabies[i.babyId]!!)
                                babylist[i.babyId] = existBabies[i.babyId]!!
                                // Removing each matched id leaves existBabies holding only the
                                // rows the server no longer returns.
                                existBabies.remove(i.babyId)
                            } else {
                                dao.insertBaby(i)
                                babylist[i.babyId] = i
                            }
                        }

                        for(b in existBabies.values){
                            dao.deleteBaby(b)
                            babylist.remove(b.babyId)
                        }

                        // The state is set before the event fires, so a getBabyList that
                        // subscribes in reaction already sees UPDATED.
                        updated = STATE.UPDATED
                        babyUpdateEvent.onNext(1)

                        babylist.values.toList()

                    } else {
                        AntsLog.d(TAG, "response is null ")
                        AntsLog.e(TAG,"updateBabyList failed : ${it.msg}")
                        // On failure the state still leaves UPDATING, and babyUpdateEvent fires 0
                        // so a getBabyList stream that did not complete early completes.
                        updated = STATE.UPDATED
                        babyUpdateEvent.onNext(0)
                        emptyList()
                    }
                    Single.just(result)
                }
    }

    /**
     *  获取抱抱所关联的设备
     */
    fun getDeviceOnBaby(babyId: Long): Single<List<String>> {
        return api.getDevicesOnBaby(babyId)
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .flatMap {
                    val deviceList = ArrayList<String>()
                    if (it.data != null && it.isSuccess) {
                        val list = it.data  as JsonArray
                        for (element in list) {
                            val deviceJson = element.asJsonObject
                            val deviceId = deviceJson["uid"].asString
                            val deviceInfo = deviceManager.getDeviceByUid(deviceId)
                            if(deviceInfo != null){
                                deviceList.add(deviceId)
                            }
                        }
                        // The device set for this baby is replaced, not merged. Only uids known
                        // to deviceManager are kept; a failed request keeps the set as it was.
                        babyDeviceMap[babyId] = HashSet(deviceList)
                    } else {
                        AntsLog.e(TAG, "getDeviceOnBaby failed ")
                    }

                    return@flatMap Single.just(deviceList)
                }
    }

    /**
     * 绑定设备关联对应的抱抱
     * params:抱抱Id，设备id
     */

    fun bindBabyIdToDevice(babyid : Long,deviceId: String): Single<Boolean> {
        // A TreeMap keeps the keys sorted, so the input to the signature has a fixed order. The
        // uid, seq, timestamp and userid are signed with the key "token&secret", and the same
        // timestamp goes into BabyBindInfo with the signature.
        var map = TreeMap<String,String>()
        val currentTime = System.currentTimeMillis()
        map["uid"] = deviceId
        map["seq"] = "1"
        map["timestamp"] = currentTime.toString()

        val userInfo = userManager.getUserInfo()

        map["userid"] = userInfo.geAccount()
        var auth = userInfo.getToken() + "&" + userInfo.getTokenSecret()

        var signature = HttpSigner.sign(map, auth)

        var bound = BabyBindInfo(babyid,deviceId,accountId,currentTime.toString(),signature)
        return api.bindBaby(bound)
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // Only a successful bind adds the device to the baby's set in babyDeviceMap.
                    if(it.isSuccess) {
                        if (babyDeviceMap.containsKey(babyid)) {
                            babyDeviceMap[babyid]!!.add(deviceId)
                        } else {
                            babyDeviceMap[babyid] = mutableSetOf(deviceId)
                        }
                    }else {
                        AntsLog.e(TAG,"bindBabyIdToDevice failed : ${it.msg}")
                    }
                    Single.just(it.isSuccess)
                }
    }


    /**
     * 解除设备与抱抱的关联
     * params:抱抱Id，设备id列表
     */

    fun unbindBabyToDevice(babyid : Long,devices: List<String>?): Single<Boolean> {
        // The request carries devices[0], so devices must be non-null with at least one entry. On
        // success the baby's whole device set is dropped from babyDeviceMap.
        return api.unbindBaby(babyid,devices!!.get(0))
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .flatMap {
                    if(it.isSuccess) {
                        babyDeviceMap.remove(babyid)
                    }else {
                        AntsLog.e(TAG,"unbindBabyToDevice failed : ${it.msg}")
                    }
                    Single.just(it.isSuccess)
                }
    }

    /**
     * 获取抱抱的云端存储状态
     * param: 抱抱ID
     */
    fun getBabyStorageStatus(babyid: Long): Single<BabyStorageStatus> {

        // A failed request gives a default BabyStorageStatus() instead of an error.
        return api.getBabyStorageStatus(babyid)
                .onErrorReturn{ t ->
                    t.printStackTrace()
                    BaseResponse()
                }
                .flatMap {
                    val status = if (it.isSuccess) {
                        it.data  as BabyStorageStatus
                   } else {
                            BabyStorageStatus()
                    }
                    Single.just(status)
                }
    }


    /**
     * 删除夜间视频
     * params: id
     * return: 是否删除成功
     */
    fun deleteNightVideo(id: Long): Single<Boolean> {
        // Network errors and server rejections both emit false.
        return api.deleteNightVideo(id)
                .onErrorReturn {
                    t -> t.printStackTrace()
                    BaseResponse()
                }
                .flatMap {
                    Single.just(it.isSuccess)
                }
    }

    /**
     * Clears the cached status, bindings and babies. The refresh state, accountId and the shared
     * instance are kept.
     */
    fun reset(){
        babyServiceStatus = null
        babyDeviceMap.clear()
        babylist.clear()
    }

    /**
     * A missing file is reported through cb at once, so cb must be non-null in that case. Each
     * upload builds its own OkHttpClient with a 10 second connect timeout and sends the raw file
     * bytes as the PUT body.
     */
    private fun internalUploadFile(path: String, url: String, key: String, cb: UploadCallback<String>?){
        val file = File(path)
        if(!file.exists()){
            cb!!.onFailure(Exception("File not exists "))
            return
        }
        val clientBuilder = OkHttpClient.Builder()
        clientBuilder.connectTimeout(10,
                TimeUnit.SECONDS)
        val okHttpClient = clientBuilder.build()
        val fileBody = ProgressRequestBody(file, null,cb)
        val requestBuilder = Request.Builder()
        requestBuilder.put(fileBody)
        requestBuilder.url(url)

        val request = requestBuilder.build()
        val call = okHttpClient.newCall(request)
        call.enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                cb?.onFailure(e)
            }

            override fun onResponse(call: Call, response: Response) {
                AntsLog.d(TAG, "response : " + response)
                // Only a successful HTTP status counts as completion; other codes are failures.
                response.close()
                if (response.isSuccessful) cb?.onComplete(url)
                else cb?.onFailure(IOException("Upload failed: " + response))
            }
        })

    }


    /**
     * Adapts the upload callback to the Single. A failure becomes an error carrying the
     * exception's message, and onComplete receives url, so a success always emits true.
     */
    private fun uploadFileToUrl(path: String, url: String, emitter: SingleEmitter<Boolean>) {
        internalUploadFile(path, url, "", object: UploadCallback<String> {
            override fun onProgress(progress: Int) {
            }

            override fun onFailure(e: Exception?) {
                emitter.onError(Throwable(e?.message))
            }

            override fun onComplete(response: String) {
                AntsLog.d(TAG, "onComplete string is $response")
                emitter.onSuccess(response == url)
            }

        })

    }

    /**
     * Streams the file to the request in 8 KiB chunks. The callback is held through a
     * WeakReference, so it does not keep its owner alive.
     */
    internal class ProgressRequestBody(private val file: File,
                                       private val mediaType: MediaType?,
                                       callback: UploadCallback<String>?) : RequestBody() {

        private val callbackRef = WeakReference<UploadCallback<String>?>(callback)

        companion object {
            private const val BUFFER_SIZE = 8 * 1024
        }


        override fun contentLength(): Long {
            return file.length()
        }

        override fun contentType(): MediaType? {
            return this.mediaType
        }

        /**
         * Progress is computed before the current chunk is added to total. Example: a 20480-byte
         * file is read as 8192, 8192 and 4096 bytes and logs 0, 40 and 80. For an empty file the
         * first read returns -1, so the division is never reached.
         */
        override fun writeTo(sink: BufferedSink) {
            val filelength = contentLength()
            val inputStream = file.inputStream()
            val buffer = ByteArray(BUFFER_SIZE)
            val handler = Handler(Looper.getMainLooper())
            var read = 0
            var total = 0L
            inputStream.use {
                while (true) {
                    read = inputStream.read(buffer, 0, BUFFER_SIZE)
                    if (read == -1) {
                        break
                    }
                    sink.write(buffer, 0, read)
                    var progress = (100 * total / filelength).toInt()
                    AntsLog.d(TAG, " progress: " + progress)
                    handler.post {
                    }
                    total += read
                }
            }

        }
    }


    /**
     * Emits true when at least one bound device is known to deviceManager. It also replaces the
     * baby's set in babyDeviceMap as a side effect of getDeviceOnBaby.
     */
    fun getBabyBinded(babyId: Long): Single<Boolean> {
        return getDeviceOnBaby(babyId).flatMap {
            Single.just(!it.isEmpty())
        }

    }


    interface UploadCallback<T> {
        fun onProgress(progress: Int)
        fun onFailure(e: Exception?)
        fun onComplete(response: T)
    }


    /**
     * Reads the mime type with MediaMetadataRetriever and falls back to "text/plain" when the path
     * is null or the retriever throws a RuntimeException. The retriever is released in every case.
     */
    private fun getMimeType(url: String?): String {
        var mimeType = "text/plain"
        val mmr = MediaMetadataRetriever()
        try {
            if (url != null) {
                mmr.setDataSource(url)
                mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
            }
        } catch (e: RuntimeException) {
        } finally {
            mmr.release()
        }
        return mimeType
    }
}
