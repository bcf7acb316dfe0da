/*
 * Keeps one user's baby profiles and their device bindings in step across a remote API, a local
 * database (through a DAO) and two in-memory maps. One shared instance exists per user id.
 * Building it injects its dependencies and at once starts a server refresh. That refresh merges
 * server records into the database and the cache, then signals a BehaviorSubject that getBabyList
 * waits on. Most other methods wrap one API call as an RxJava Single: a network error becomes an
 * empty BaseResponse, and babylist or babyDeviceMap changes only when the reply reports success. A
 * separate path streams an avatar file to a given url with an HTTP PUT through OkHttp.
 */
package com.syvolin.babycam

import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.syvolin.babycam.babyinfo.BabyBindInfo
import com.syvolin.babycam.mybaby.BabyCamConfig
import com.syvolin.babycam.mybaby.BabySwitch
import com.syvolin.babycam.report.FeedbackBody
import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.UserManager
import com.syvolin.base.http.HmacSigner
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.log.AntsLog

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.WeakReference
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

/*
 单例模式，在userid 改变的时候更新
*/
class BabyInfoManager(userid: String) {

    /**
     * updateBabyList sets UPDATING before its request and UPDATED when it finishes. getBabyList
     * reads this to choose between completing right after serving cached data and waiting for the
     * refresh signal. INITED lasts only until init calls updateBabyList.
     */
    private enum class STATE {
        UPDATED, INITED, UPDATING
    }

    /**
     * These three fields are filled by the inject call at the start of init, so they must not be
     * read before it runs.
     */
    @Inject
    lateinit var database: IBabyDataBase
    @Inject
    lateinit var userManager: UserManager
    @Inject
    lateinit var deviceManager: DeviceManager
    private var api: BabyInfoApi
    private var userid: String

    var babyServiceStatus: BabyServiceStatus? = null
    private var updated: STATE = STATE.INITED
    /**
     * Cache of babies keyed by babyId. It is written inside Rx map steps that may run on io or
     * network threads, and read from callers' threads; ConcurrentHashMap supports that concurrent
     * access.
     */
    var babylist: MutableMap<Long, BabyInfo> = ConcurrentHashMap()
    /**
     * Maps a baby id to the uids of devices bound to it. The map is concurrent, but each value set
     * is an ordinary mutable set.
     */
    var babyDeviceMap: MutableMap<Long, MutableSet<String>> = ConcurrentHashMap()
    /**
     * A BehaviorSubject replays its latest value to new subscribers. Once any refresh has emitted
     * 1, every later getBabyList subscription gets that value immediately.
     */
    private var babyUpdateEvent: BehaviorSubject<Int>
    private var dao: BabyInfoDAO

    companion object {
        var TAG: String = "BabyInfoManager"
        /**
         * Holds the single shared instance; it is replaced whenever a different user id is
         * requested.
         */
        private var current: BabyInfoManager? = null
        /**
         * Returns null until instance(userid) has been called at least once.
         */
        @JvmStatic
        fun instance() = current
        /**
         * Reuses the current instance for the same user id; otherwise it builds a new one, which
         * starts its own server refresh.
         */
        fun instance(userid: String): BabyInfoManager {
            Log.d(TAG, "instance babyinfo manager for " + userid)
            if (current == null || current!!.userid != userid)
                current = BabyInfoManager(userid);
            return current!!
        }
    }

    /**
     * Order matters: injection must run before database is read for dao. userid and
     * babyUpdateEvent must be set before updateBabyList uses them.
     */
    init {
        BabyModuleManager.babyCamComponent.inject(this)
        api = BabyHttp.retrofit.create(BabyInfoApi::class.java)
        dao = database.babyInfoDAO
        Log.d(TAG, "new babyinfo manager for " + userid)
        this.userid = userid
        babyUpdateEvent = BehaviorSubject.create()
        // The result is not used here; callers see the outcome through babyUpdateEvent and the
        // filled babylist.
        updateBabyList().subscribe()
    }

    /**
     * Returns "text/plain" when the retriever throws on the path or reports no MIME type. The
     * retriever is released in finally on both paths.
     */
    private fun getMimeType(path: String?): String {
        val metaRetriever = MediaMetadataRetriever()
        val mimetype = try {
            metaRetriever.setDataSource(path)
            metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
        } catch (e: RuntimeException) {
            "text/plain"
        } finally {
            metaRetriever.release()
        }
        return mimetype ?: "text/plain"
    }

    interface UploadCallback<T> {
        fun onComplete(response: T)
        fun onFailure(e: Exception?)
        fun onProgress(progress: Int)
    }

    /**
     * A request body that streams a file in 8192-byte chunks and logs the percentage written after
     * each chunk.
     */
    class ProgressRequestBody// 构造
    (
            private val file: File,
            // MediaType
            private val mediaType: MediaType?,
            callback: UploadCallback<String>?
    ) : RequestBody() {
        // Keeps only a weak reference, so the body does not keep the callback object alive.
        private val callbackRef = WeakReference(callback)

        companion object {
            private const val BUFFER_SIZE = 8192
        }

        // Progress is computed before the current chunk is added. For a 20000-byte file, the
        // chunks are 8192, 8192 and 3616 bytes, and the logged values are 0, 40 and 81.
        override fun writeTo(sink: BufferedSink) {
            //获取contentLength
            val contentLength = contentLength()
            //设置每次写入8192byte
            val bufferSize = BUFFER_SIZE
            //sink是整个请求的封装,把需要写入的数据写入内部的buffer
            //这里保存写入的字节数
            val inputStream = FileInputStream(file)
            try {
            val buffer = ByteArray(bufferSize)
            var writeCount = 0L
            var bytes = 0
            val handler = Handler(Looper.getMainLooper())
            do {
                // For an empty file the first read returns -1 and the loop stops. The division by
                // a zero contentLength is therefore never reached.
                bytes = inputStream.read(buffer, 0, bufferSize)
                //最后一次写入byteCount会是-1
                if (bytes == -1)
                    break
                //一次性写入sink
                sink.write(buffer, 0, bytes)
                //写入后计算进度条
                val progress = (writeCount * 100 / contentLength).toInt()

                AntsLog.d(TAG, " progress: " + progress)
                handler.post {
                }
                writeCount += bytes
            } while (bytes != -1)
            } finally {
                // Closes the file stream even when writing to the sink throws.
                inputStream.close()
            }
        }

        // OkHttp uses this value as the request length, and writeTo uses it as the divisor for the
        // percentage.
        override fun contentLength() = file.length()

        // internalUploadFile passes null here, so the body declares no content type.
        override fun contentType() = mediaType
    }

    /**
     * Uploads the file at filePath with a PUT to url and reports the result through callback. A
     * missing file is reported at once through onFailure, and no request is made.
     */
    private fun internalUploadFile(filePath: String, url: String, extra: String, callback: UploadCallback<String>?) {
        val file = File(filePath)
        if (!file.exists()) {
            callback!!.onFailure(Exception("File not exists "))
            return
        }
        val uploadBody = ProgressRequestBody(file, null, callback)
        val uploadRequest = Request.Builder()
                .put(uploadBody)
                .url(url)
                .build()
        // A new client is built for each upload, with a 10-second connect timeout.
        val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build()
        //异步请求
        client.newCall(uploadRequest).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback?.onFailure(e)
            }

            // A successful HTTP response counts as completion and reports the url back; an error
            // status is reported as a failure.
            override fun onResponse(call: Call, response: Response) {
                AntsLog.d(TAG, "response : " + response.toString());
                // isSuccessful checks only the status code for a 2xx value, so it still works
                // after the response is closed.
                response.close()
                if (response.isSuccessful) callback?.onComplete(url)
                else callback?.onFailure(IOException("Upload failed: " + response.toString()))
            }
        })
    }

    /**
     * Asks the server where the baby avatar should be uploaded and reads the headImg field of the
     * reply's data. A network error, a missing data object or a non-success reply all give an
     * empty string, so callers must check for that.
     */
    fun getBabyIconUploadUrl(): Single<String> {
        return api.getBabyAvatarUploadPath(userid)
                .onErrorReturn {
                    it.printStackTrace()
                    BaseResponse()
                }
                .map {
                    var path = ""
                    if (it.data != null) {
                        if (it.isSuccess()) {
                            path = it.data.get("headImg").asString
                        } else {
                            AntsLog.e(TAG, "getBabyIconUploadUrl failed : " + it.msg)
                        }
                    }
                    path
                }
    }

    /**
     * Wraps the callback upload in a Single. The MIME type is computed only for the log.
     */
    fun uploadImage(path: String, url: String): Single<Boolean> {
        val mimetype = getMimeType(path)
        AntsLog.d(TAG, "uploadImage mimetype : " + mimetype)
        AntsLog.d(TAG, "uploadImage image path : " + path)
        AntsLog.d(TAG, "uploadImage image url : " + url)
        return Single.create<Boolean> { emitter ->
            internalUploadFile(path, url, "", object : UploadCallback<String> {
                override fun onComplete(response: String) {
                    AntsLog.d(TAG, "onComplete string is " + response)
                    // internalUploadFile reports the request url on success, so a successful
                    // upload yields true here.
                    emitter.onSuccess(response == url)
                }

                override fun onFailure(e: Exception?) {
                    // Only the message of the failure is kept; the original exception is not
                    // attached as a cause.
                    emitter.onError(Throwable(e?.message))
                }

                override fun onProgress(progress: Int) {
                }
            })
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Fetches the server's baby list and reconciles it with the database and the cache. For
     * example, if the database holds babies 1 and 2 and the server returns 2 and 3, then 2 is
     * updated in place, 3 is inserted, and 1 is deleted from both the database and babylist.
     */
    fun updateBabyList(): Single<List<BabyInfo>> {
        updated = STATE.UPDATING
        return api.getBabyList(userid)
                //retry if api not succeed
                .retry(3)
                .onErrorReturn {
                    it.printStackTrace()
                    val response = BaseResponse<List<BabyInfo>>()
                    response.data = arrayListOf()
                    response
                }
                .subscribeOn(Schedulers.io())
                .map {
                    if (it.data != null && it.isSuccess()) {
                        // A blocking read of the user's stored babies. It runs on the thread that
                        // delivers the response, not on the caller's thread.
                        val table = dao.getAllBabyAsync(userid).blockingGet()
                        val maps = hashMapOf<Long, BabyInfo>()
                        table.forEach { babyInfo: BabyInfo ->
                            maps[babyInfo.babyId] = babyInfo

                        }
                        it.data.forEach { babyInfo: BabyInfo ->
                            AntsLog.d(TAG, "insert baby to database " + babyInfo.toString())
                            // For a known baby, the stored object is updated from the server copy
                            // through updateBasicInfo. That stored object is then saved and
                            // cached, not the server object.
                            if (babyInfo.babyId in maps.keys) {
                                maps[babyInfo.babyId]?.updateBasicInfo(babyInfo)
                                dao.updateBaby(maps[babyInfo.babyId]!!)
                                babylist[babyInfo.babyId] = maps[babyInfo.babyId]!!
                                // Removing each matched id leaves in maps only the stored babies
                                // that the server no longer returns.
                                maps.remove(babyInfo.babyId)
                            } else {
                                dao.insertBaby(babyInfo)
                                babylist[babyInfo.babyId] = babyInfo
                            }
                        }
                        maps.values.forEach { babyInfo: BabyInfo ->
                            dao.deleteBaby(babyInfo)
                            babylist.remove(babyInfo.babyId)
                        }
                        // Both branches set UPDATED and emit 1, so any getBabyList subscriber
                        // waiting for the refresh always gets a final emission.
                        updated = STATE.UPDATED
                        babyUpdateEvent.onNext(1)
                        // Returns every cached baby, including entries added to babylist by other
                        // calls.
                        babylist.values.toList()
                    } else {
                        AntsLog.d(TAG, "response is null ")
                        AntsLog.e(TAG, "updateBabyList failed : " + it.msg)
                        updated = STATE.UPDATED
                        babyUpdateEvent.onNext(1)
                        emptyList()
                    }
                }
    }

    /*
    get current baby info from server
     */
    fun getBabyOnAllDevice() {
        // Starts one lookup for each device that supports the baby-cam feature. Results and errors
        // are ignored; the only effect is the device bindings recorded by getBabyInfoByDeviceId.
        deviceManager.devices().forEach {
            if (it.isSupported(DeviceFeature.babyCamSupport)) {
                val uid = it.uid
                getBabyInfoByDeviceId(uid).subscribe({

                }, {

                })
            }
        }
    }

    /*
     get baby info by baby id
     */
    fun getBabyById(babyId: Long): Single<BabyInfo> {
        AntsLog.d(TAG, "getBabyById: " + babyId)
        AntsLog.d(TAG, "getBabyById: " + babyId.toString())
        // A cache hit is returned at once without touching the database. A miss reads the DAO on
        // an io thread, and a read error yields an empty BabyInfo().
        return if (babyId in babylist.keys) {
            Single.just(babylist[babyId])
        } else {
            dao.getBabyByIdAsync(babyId).onErrorReturn {
                it.printStackTrace();
                BabyInfo()
            }.subscribeOn(Schedulers.io())
        }
    }

    /**
     * Sends user feedback. A network error is replaced by an empty BaseResponse and mapped through
     * isSuccess like any other reply.
     */
    fun feedback(feedbackBody: FeedbackBody): Single<Boolean> {
        return api.feedback(feedbackBody)
                .onErrorReturn {
                    it.printStackTrace()
                    BaseResponse()
                }
                .map {
                    it.isSuccess()
                }
    }

    /**
     * Lists the uids the server binds to babyId, keeping only devices this user's DeviceManager
     * knows. If the server lists A and B but only A is local, the result and the stored set are
     * both [A].
     */
    fun getDeviceOnBaby(babyId: Long): Single<List<String>> {
        return api.getDevicesOnBaby(babyId)
                .onErrorReturn {
                    it.printStackTrace()
                    BaseResponse()
                }
                .map {
                    val uids = arrayListOf<String>()
                    if (it.data != null && it.isSuccess()) {
                        (it.data as JsonArray).forEach {
                            val uid = it.asJsonObject.get("uid").asString
                            if (deviceManager.findDevice(uid) != null) {
                                uids.add(uid)
                            }
                        }
                        // Replaces the whole device set for this baby, so devices removed on the
                        // server disappear here; on failure the set is kept.
                        babyDeviceMap[babyId] = HashSet(uids)
                    } else AntsLog.e(TAG, "getDeviceOnBaby failed ")
                    uids
                }
    }

    /**
     * Asks which baby is bound to deviceId and records the device under that baby's id. It returns
     * the cached BabyInfo when there is one; otherwise it returns the server object, which is not
     * added to babylist. Failure yields an empty BabyInfo().
     */
    fun getBabyInfoByDeviceId(deviceId: String): Single<BabyInfo> {
        return api.getBabyInfoOnDevice(deviceId)
                .onErrorReturn {
                    it.printStackTrace()
                    AntsLog.d(TAG, " getBabyInfoByDeviceId " + deviceId + " error");
                    BaseResponse()
                }
                .map {
                    if (it.data != null && it.isSuccess()) {
                        if (it.data.babyId in babyDeviceMap.keys) {
                            babyDeviceMap[it.data.babyId]?.add(deviceId)
                        } else {
                            babyDeviceMap[it.data.babyId] = mutableSetOf(deviceId)
                        }
                        babylist[it.data.babyId] ?: it.data
                    } else {
                        AntsLog.e(TAG, "getBabyInfoByDeviceId failed : " + it.msg)
                        BabyInfo()
                    }
                }
    }

    /*
        update baby status by baby id
    */
    fun updateBaby(babyInfo: BabyInfo): Single<Boolean> {
        // The local database write is scheduled right away, whatever the server replies; only the
        // in-memory cache waits for success.
        Schedulers.io().scheduleDirect { dao.updateBaby(babyInfo) }
        // Only fields marked with @Expose are serialized into the JSON body.
        val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
        val babyInfoBean = babyInfo.toBean(userManager.userInfo().token, userManager.userInfo().tokenSecret, false)
        val jobj: JsonObject = gson.toJsonTree(babyInfoBean, BabyInfoBean::class.java).asJsonObject
        // When headImg is empty the key is dropped, so the request carries no empty avatar field.
        if (TextUtils.isEmpty(babyInfoBean.headImg)) {
            jobj.remove("headImg");
        }
        return api.updateBaby(jobj)
                .onErrorReturn {
                    it.printStackTrace()
                    return@onErrorReturn BaseResponse()
                }
                .map {
                    if (it.isSuccess()) {
                        babylist[babyInfo.babyId] = babyInfo
                    } else {
                        AntsLog.e(TAG, "updateBaby failed : " + it.msg)
                    }
                    it.isSuccess()
                }
    }

    /*
    delete baby info by babyId
    */
    fun deleteBaby(babyInfo: BabyInfo): Single<Boolean> {
        // The baby is removed from the cache and the database before the server answers, and
        // neither is restored if the server call fails.
        if (babyInfo in babylist.values) {
            babylist.remove(babyInfo.babyId)
        }
        Schedulers.io().scheduleDirect {
            dao.deleteBaby(babyInfo)
        }
        return api.deleteBaby(babyInfo.babyId)
                .onErrorReturn {
                    it.printStackTrace()
                    BaseResponse()
                }
                .map {
                    if (it.isSuccess()) {
                        babylist.remove(babyInfo.babyId)
                        if (babyDeviceMap[babyInfo.babyId] != null && !babyDeviceMap[babyInfo.babyId].isNullOrEmpty()) {
                            AntsLog.d(TAG, "unbind baby")
                            // unbindBabyToDevice uses only the first uid in the list. The returned
                            // Single is subscribed here and its result is not awaited.
                            unbindBabyToDevice(babyInfo.babyId, babyDeviceMap[babyInfo.babyId]!!.toList()).subscribe()
                        }
                        babyDeviceMap.remove(babyInfo.babyId)
                    } else {
                        AntsLog.e(TAG, "deleteBaby failed : " + it.msg)
                    }
                    it.isSuccess()
                }
    }

    /*
     add baby info into database
     only set baby id at server
     use updateBaby to sync other baby info
    */
    fun addBaby(babyInfo: BabyInfo): Single<Long> {
        // Saves a new baby on the server and takes the id from the reply's data.id. The baby is
        // then written to the database on an io thread and cached under that id. Failure returns
        // 0L and leaves babyInfo unchanged.
        val babyInfoBean = babyInfo.toBean(userManager.userInfo().token, userManager.userInfo().tokenSecret, true)
        AntsLog.d(TAG, "save map is " + babyInfoBean.toString())
        return api.saveBaby(babyInfoBean).onErrorReturn {
            it.printStackTrace()
            BaseResponse()
        }
                .map {
                    if (it.isSuccess()) {
                        babyInfo.babyId = it.data.get("id").asLong
                        Schedulers.io().scheduleDirect {
                            dao.updateBaby(babyInfo)
                        }
                        babylist[babyInfo.babyId] = babyInfo
                        babyInfo.babyId
                    } else {
                        AntsLog.e(TAG, "addBaby failed : " + it.msg)
                        0L
                    }
                }
    }

    /**
     * Emits the list once from the cache, or from the database when the cache is empty, and
     * completes at once unless a refresh is running. For example, right after construction with
     * two stored babies, it emits those two and then waits; when the refresh signals, it emits the
     * merged list and completes. With an empty cache and database, nothing is emitted until the
     * signal.
     */
    fun getBabyList(): Observable<List<BabyInfo>> {
        return Observable.create<List<BabyInfo>> { emitter ->
            if (babylist.isNotEmpty()) {
                Log.i(TAG, "getBabyList from cache")
                emitter.onNext(babylist.values.toList())
                if (updated != STATE.UPDATING)
                    emitter.onComplete()
            } else {
                Log.i(TAG, "getBabyList from database")
                // A blocking database read on the subscriber's thread; each stored baby is also
                // placed into the cache.
                val table = dao.getAllBabyAsync(userid).blockingGet()
                table.forEach {
                    babylist[it.babyId] = it
                }
                if (table.size > 0) {
                    emitter.onNext(babylist.values.toList())
                    if (updated != STATE.UPDATING)
                        emitter.onComplete()
                }
            }

            // Because the subject replays, a refresh that has already finished triggers a second
            // emission and completion during subscribe. Calls made after an earlier onComplete are
            // ignored by the create emitter.
            emitter.setDisposable(babyUpdateEvent.filter { it == 1 }.subscribe {
                Log.i(TAG, "getBabyList from internet")
                emitter.onNext(babylist.values.toList())
                emitter.onComplete()
            })
        }
    }

    /*
        只更新监护状态，过期未过期
    */
    fun updateBabyServiceStatus(): Single<BabyServiceStatus> {
        // Uses product id 1 and the numeric form of userid; a non-numeric userid makes toLong
        // throw.
        return getBabyServiceStatus(1, userid.toLong())
    }

    /*
    * 获取人脸监护服务状态，描述设备状态，未过期还是过期
    * */
    fun getBabyServiceStatus(productId: Long, uid: Long): Single<BabyServiceStatus> {
        // Fetches the service status and stores it in babyServiceStatus. When the server does not
        // report SERVICE_AVAILABLE, uids is rebuilt from baby-cam devices that have cloud and
        // whose free cloud info says it should be activated. If any such device exists, the status
        // becomes SERVICE_UNAVAILABLE. Otherwise, if any baby-cam device with cloud exists, it
        // becomes SERVICE_EXPIRED. Otherwise the server's status is kept.
        return api.getBabyServiceStatus(productId, uid)
                .onErrorReturn {
                    it.printStackTrace()
                    BaseResponse()
                }
                .map {
                    if (it.isSuccess()) {
                        babyServiceStatus = it.data
                        if (babyServiceStatus!!.subscribeStatus != BabyServiceStatus.SERVICE_AVAILABLE) {
                            babyServiceStatus!!.uids = ArrayList()
                            var hasFreeCloud = false
                            for (device in deviceManager.devices()) {
                                if (device.isSupported(DeviceFeature.babyCamSupport) && device.hasCloud()) {
                                    hasFreeCloud = true
                                    val freecloudinfo = CloudManager.instance()
                                            .getFreeCloudInfo(device.uid)

                                    if (freecloudinfo != null && freecloudinfo.shouldActive()) {
                                        babyServiceStatus!!.uids!!.add(device.uid)
                                    }
                                }
                            }
                            if (babyServiceStatus!!.uids!!.size > 0)
                                babyServiceStatus!!.subscribeStatus = BabyServiceStatus.SERVICE_UNAVAILABLE
                            else if (hasFreeCloud)
                                babyServiceStatus!!.subscribeStatus = BabyServiceStatus.SERVICE_EXPIRED
                        }
                    } else {
                        // A failed call replaces any earlier status with a default
                        // BabyServiceStatus().
                        babyServiceStatus = BabyServiceStatus()
                    }
                    return@map babyServiceStatus!!
                }
    }

    /*
    * 获取监护存储状态
    * */
    fun getBabyStorageStatus(uid: Long): Single<BabyStorageStatus> {
        // Returns the server's storage status, or a default BabyStorageStatus() when the call
        // fails.
        return api.getBabyStorageStatus(uid)
                .onErrorReturn {
                    it.printStackTrace()
                    BaseResponse()
                }
                .map {
                    if (it.isSuccess()) {
                        it.data
                    } else {
                        BabyStorageStatus()
                    }
                }
    }

    /*
    *获取监护服务订阅信息，并判断sleep开关和diary开关的状态。
    */
    fun getBabySwitch(babyId: Long): Single<BabySwitch> {
        // Reads the integers sleepState and diaryState from the reply. A missing or non-numeric
        // field throws inside the try and falls through to BabySwitch(babyId, 0, 0), as does a
        // non-success reply. Note the constructor's order: diary state comes before sleep state.
        return api.getBabySwitch(babyId)
                .onErrorReturn {
                    it.printStackTrace()
                    BaseResponse()
                }
                .map { t1 ->
                    if (t1.isSuccess()) try {
                        val sleepState = t1.data.asJsonObject.get("sleepState").asInt
                        return@map BabySwitch(babyId, t1.data.asJsonObject.get("diaryState").asInt, sleepState)
                    } catch (e: java.lang.Exception) {
                        AntsLog.e(TAG, "${e.message} return default babyswitch")
                        e.printStackTrace()
                    }
                    else
                        AntsLog.e(TAG, "getBabySwitch failed : " + t1.msg)
                    return@map BabySwitch(babyId, 0, 0)
                }

    }

    /**
     * The first parameter fills the same BabySwitch slot that getBabySwitch fills with a baby id.
     * The bean is built with the account, token and token secret.
     */
    fun updateBabySwith(uid: Long, diaryState: Int, sleepState: Int): Single<Boolean> {
        val bs = BabySwitch(uid, diaryState, sleepState)
        val userInfo = userManager.userInfo()
        return api.setBabySwitch(bs.toBean(userInfo.geAccount(), userInfo.token, userInfo.tokenSecret))
                .onErrorReturn {
                    it.printStackTrace()
                    BaseResponse()
                }
                .map {
                    it.isSuccess()
                }
    }

    /**
     * Returns the device's baby-cam config, or a default BabyCamConfig() when the call fails.
     */
    fun getBabycamConfig(deviceId: String): Single<BabyCamConfig> {
        return api.getBabyCamConfig(deviceId)
                .onErrorReturn {
                    it.printStackTrace()
                    BaseResponse()
                }
                .map {
                    if (it.isSuccess()) {
                        it.data
                    } else {
                        AntsLog.e(TAG, "getBabyCamConfig failed")
                        BabyCamConfig()
                    }
                }
    }

    fun updateBabyCamConfig(configBean: BabyCamConfig.BabyCamConfigBean): Single<Boolean> {
        return api.updateBabyCamConfig(configBean)
                .onErrorReturn {
                    it.printStackTrace()
                    BaseResponse()
                }.map {
                    it.isSuccess()
                }
    }

    /**
     * Clears only the in-memory state; the database, the update state and babyUpdateEvent are left
     * as they are.
     */
    fun reset() {
        this.babyServiceStatus = null
        this.babyDeviceMap.clear()
        this.babylist.clear()
    }

    /*
     * 解绑列表中的第一个设备
     */
    fun unbindBabyToDevice(babyid: Long, deviceIds: List<String>?): Single<Boolean> {
        // deviceIds must be non-null and non-empty; only its first uid is sent. On success the
        // whole entry for babyid is removed from babyDeviceMap, even if the list held more uids.
        return api.unbindBaby(babyid, deviceIds!![0])
                .onErrorReturn {
                    it.printStackTrace()
                    BaseResponse()
                }
                .map {
                    if (it.isSuccess()) {
                        babyDeviceMap.remove(babyid)
                    } else {
                        AntsLog.e(TAG, "unbindBabyToDevice failed : " + it.msg)
                    }
                    return@map it.isSuccess()
                }
    }

    /**
     * True when the server lists at least one device for the baby that this user also knows
     * locally; as a side effect, babyDeviceMap is refreshed for the baby.
     */
    fun getBabyBinded(babyId: Long): Single<Boolean> {
        return getDeviceOnBaby(babyId).map {
            !it.isEmpty()
        }
    }

    /*
     * 绑定baby id到设备
     */
    fun bindBabyIdToDevice(babyid: Long, deviceId: String): Single<Boolean> {
        val version = "1"
        // TreeMap keeps the keys sorted (babyId, seq, timestamp, uid, userid), so the HMAC input
        // has a fixed order. The key is token and tokenSecret joined by "&".
        val map = TreeMap<String, String>()
        val timestamp = System.currentTimeMillis()
        map["babyId"] = java.lang.Long.toString(babyid)
        map["uid"] = deviceId
        map["seq"] = version
        map["timestamp"] = java.lang.Long.toString(timestamp)
        val userInfo = userManager.userInfo()
        map["userid"] = userInfo.geAccount()
        val token = userInfo.token + "&" + userInfo.tokenSecret
        val encode = HmacSigner.sign(map, token)
        // The same timestamp string goes both into the signature and into the request body.
        return api.bindBaby(BabyBindInfo(babyid, deviceId, userid, timestamp.toString(), encode))
                .onErrorReturn {
                    it.printStackTrace();
                    BaseResponse()
                }
                .subscribeOn(Schedulers.io())
                .map {
                    // On success the device is added to the baby's set, and the set is created if
                    // the baby has none yet.
                    if (it.isSuccess()) {
                        if (babyDeviceMap.contains(babyid)) {
                            babyDeviceMap[babyid]?.add(deviceId)
                        } else {
                            babyDeviceMap[babyid] = mutableSetOf(deviceId)
                        }
                        true
                    } else {
                        AntsLog.e(TAG, "bindBabyIdToDevice failed : " + it.msg)
                        false
                    }
                }

    }

    /**
     * Deletes a night video by id and reports the server's success flag; a network error is mapped
     * through isSuccess like any other reply.
     */
    fun deleteNightVideo(id: Long): Single<Boolean> {
        return api.deleteNightVideo(id).onErrorReturn {
            it.printStackTrace();
            BaseResponse()
        }.map {
            it.isSuccess()
        };
    }
}
