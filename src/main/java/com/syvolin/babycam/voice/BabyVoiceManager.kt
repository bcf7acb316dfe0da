/*
 * Keeps a per-user cache of baby voice records in memory, backed by a local DAO and synced with a
 * remote API, and uploads voice files to a server-issued URL. The constructor fills the in-memory
 * map from the DAO in the background. List sync then reconciles the map and the DAO against the
 * server's list. Most remote calls turn errors into a default response and then into a false,
 * empty or default result instead of failing the Single. Uploading is a chain of steps: fetch a
 * URL, PUT the file through OkHttp with a streaming body, then judge success by comparing the
 * callback's response with that URL.
 */
package com.syvolin.babycam.voice

import android.os.Handler
import android.os.Looper

import com.google.gson.JsonElement
import com.syvolin.babycam.AppComponentHolder
import com.syvolin.babycam.IBabyDataBase
import com.syvolin.babycam.BabyHttp
import com.syvolin.babycam.BaseResponse
import com.syvolin.babycam.babyinfo.BabyInfoManager
import com.syvolin.base.bean.IUserDataSource
import com.syvolin.log.AntsLog

import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import okio.BufferedSink

/**
 * Holds the voice cache for one user id; the companion's instance() decides when a new one is
 * built.
 */
class BabyVoiceManager(userid: String) {

    @Inject
    lateinit var database: IBabyDataBase

    @Inject
    lateinit var userManager: IUserDataSource

    companion object {
        private var INSTANCE: BabyVoiceManager? = null

        fun instance(userid: String): BabyVoiceManager {
            // An existing manager is reused only while the requested user id matches; any other id
            // replaces it, so that user's voices are loaded into a fresh cache.
            return if (INSTANCE == null || INSTANCE!!.userId != userid) {
                INSTANCE = BabyVoiceManager(userid)
                INSTANCE!!
            } else {
                INSTANCE!!
            }
        }
    }

    val TAG = "BabyVoiceManager"
    private var userId : String
    private val api: BabyVoiceApi
    private val dao: BabyVoiceDao
    /**
     * Cache keyed by voice id and shared by every method below. It is concurrent because init
     * fills it on an io thread while callers may already be reading it.
     */
    private val voiceMap: ConcurrentHashMap<Long, BabyVoice>

    init {
        // Injection must run first, because the next lines read the lateinit database, which would
        // throw if it were still unset.
        AppComponentHolder.component.injectVoiceManager(this)
        userId = userid
        api = BabyHttp.retrofit.create(BabyVoiceApi::class.java)
        dao = database.getBabyVoiceDAO()
        voiceMap = ConcurrentHashMap()
        // fill the cache from the voices stored locally for this user
        dao.getByUserId(userid).subscribeOn(Schedulers.io())
            .subscribe { it: List<BabyVoice> ->
                voiceMap.clear()
                it.forEach { voice ->
                    voiceMap.put(voice.id,voice)
                }
            }
    }

    fun getBabyVoice(babyvoiceId : Long, sync: Boolean) : Single<BabyVoice> {
        // A cached voice is returned unless sync is requested. A remote fetch does not write its
        // result back into the cache.
        return if (voiceMap.containsKey(babyvoiceId) && !sync) {
            Single.just(voiceMap[babyvoiceId])
        } else {
            api.getBabyVoiceById(babyvoiceId)
                .onErrorReturn {
                    it.printStackTrace()
                    BaseResponse<BabyVoice>()
                }
                .map {
                    if (it.isSuccess()) {
                        it.data
                    } else {
                        // A failed or unsuccessful fetch yields a default BabyVoice rather than an
                        // error.
                        BabyVoice()
                    }
                }
        }
    }

    /**
     * With sync false this returns only the cache. With sync true it rebuilds both the cache and
     * the DAO from the server's list.
     */
    fun getBabyVoiceList(sync: Boolean) : Single<List<BabyVoice>> {
        return if (sync) {
            api.getBabyVoiceList(userId)
                .onErrorReturn { t ->
                    t.printStackTrace()
                    BaseResponse<List<BabyVoice>>()
                }.map {
                    // If the response isn't successful or has no data, nothing is changed and the
                    // current cache is returned.
                    if (it.isSuccess() && it.data != null) {
                        var deleteMap = arrayListOf<Long>()
                        // Every cached id starts as a deletion candidate, and ids the server still
                        // lists are struck off. Example: cache {1,2,3}, server {2,4}: 2 is
                        // updated, 4 is inserted, 1 and 3 are deleted, and the result is [2,4].
                        deleteMap.addAll(Collections.list(voiceMap.keys()))
                        it.data.forEach { voice ->
                            if (voiceMap.containsKey(voice.id)) {
                                voiceMap[voice.id]!!.updateFromRemoteItem(voice)
                                dao.update(voiceMap[voice.id]!!)
                                deleteMap.remove(voice.id)
                            } else {
                                voiceMap[voice.id] = voice
                                dao.insert(voice)
                            }
                        }
                        deleteMap.forEach{ removeid ->
                            dao.delete(voiceMap[removeid]!!)
                            voiceMap.remove(removeid)
                        }
                    }
                    // The result is a sorted snapshot by id, so later cache changes don't alter
                    // it.
                    voiceMap.values.toMutableList().sortedBy { it.id }
            }
        } else {
            Single.just(voiceMap.values.toMutableList().sortedBy { it.id })
        }
    }

    /**
     * Counts only cached voices and makes no remote call.
     */
    fun getBabyVoiceCount() : Int {
        return voiceMap.size
    }

    /**
     * Resolves to the uploaded file's URL on success, or to an empty string if either getting the
     * URL or the upload fails.
     */
    fun uploadBabyVoiceData(dataPath : String) : Single<String> {
        val manager = this
        return api.getUploadUrl(userManager.getUserInfo().geAccount())
            .onErrorReturn {
                it.printStackTrace()
                BaseResponse()
            }
            .map {
                if (it.isSuccess()) {
                    AntsLog.d(TAG, it.data.toString())
                    (it.data as JsonElement).asJsonObject.get("fileUrl").asString
                } else {
                    ""
                }
            }
            .map {
                if (it.isNotEmpty()) {
                    // Blocks the thread running this map until the io-thread upload finishes, so
                    // the URL is only emitted after the file has been sent.
                    val uploadRet  = manager.uploadVoice(dataPath, it).blockingGet()
                    if (uploadRet) {
                        return@map it
                    }
                }
                AntsLog.e(TAG, "get upload url for voice failed")
                ""
            }
    }

    fun uploadBabyVoice(voice: BabyVoice) : Single<Boolean> {
        val userInfo = userManager.getUserInfo()
        return api.uploadBabyVoice(voice.toBean(userInfo.geAccount(),userInfo.getToken(),userInfo.getTokenSecret()))
            .onErrorReturn {
                it.printStackTrace()
                BaseResponse()
            }
            .map {
                it.isSuccess()
            }
    }

    fun updateBabyVoiceName(voiceId : Long, name : String) : Single<Boolean> {
        // The name is changed locally before the server answers and stays changed even if the call
        // fails. An uncached id is not written locally, but the remote rename is still sent.
        voiceMap[voiceId]?.name = name
        voiceMap[voiceId]?.let { dao.update(it) }

        val userInfo = userManager.getUserInfo()
        return api.updateVoiceName(BabyVoice.NameBody(voiceId.toString(), name, userInfo.geAccount(), userInfo.getToken(), userInfo.getTokenSecret()))
            .onErrorReturn {
                it.printStackTrace()
                BaseResponse()
            }
            .map {
                it.isSuccess()
            }
    }

    /**
     * The local copy is removed from the map and the DAO before the server answers, and stays
     * removed even if the remote delete fails.
     */
    fun deleteBabyVoice(voice: BabyVoice) : Single<Boolean> {
        if (voiceMap.containsKey(voice.id)) {
            voiceMap.remove(voice.id)
        }
        dao.delete(voice)
        return api.deleteBabyVoiceById(voice.id)
            .onErrorReturn {
                it.printStackTrace()
                BaseResponse()
            }
            .map {
                it.isSuccess()
            }
    }

    fun uploadMode(deviceUid : String, mode : Int) : Single<Boolean> {
        val body = BabyVoiceMode(deviceUid, mode)
        val userInfo = userManager.getUserInfo()
        // The signing secret is the token and the token secret joined by "&".
        body.signRequest(userInfo.geAccount(), userInfo.getToken() + "&" + userInfo.getTokenSecret())
        return api.setPlayerMode(body)
            .onErrorReturn {
                // Errors are mapped to a default response without being logged, so a failure
                // simply yields false.
                BaseResponse()
            }
            .map {
                it.isSuccess()
            }
    }

    /**
     * Falls back to 1 when the call fails, the data is missing, or the data has no readable
     * integer "mode".
     */
    fun getMode(deviceUid: String, userid: String) : Single<Int> {
        return api.getPlayerMode(deviceUid, userid)
            .onErrorReturn {
                BaseResponse()
            }
            .map {
                if (it.isSuccess() && it.data != null) {
                    try {
                        (it.data as JsonElement).asJsonObject.get("mode").asInt
                    } catch (exception : Exception) {
                        exception.printStackTrace()
                        1
                    }
                } else {
                    1
                }
            }
    }

    fun uploadVoice(path: String, url: String) : Single<Boolean> {
        AntsLog.d(TAG, "uploadImage image path : " + path)
        AntsLog.d(TAG, "uploadImage image url : " + url)

        // Turns the callback-based upload into a Single that always succeeds, carrying false on
        // failure. It is true only when the string passed to onComplete equals the upload URL.
        return Single.create(
            SingleOnSubscribe<Boolean> {
                internalUploadFile(path, url, "", object : BabyInfoManager.UploadCallback<String> {
                    override fun onProgress(progress: Int) {
                    }

                    override fun onFailure(error: Exception?) {
                        error?.printStackTrace()
                        it.onSuccess(false)
                    }

                    override fun onComplete(response: String) {
                        AntsLog.d(TAG, "onComplete string is " + response)
                        it.onSuccess(response == url)
                    }

                })
            }
        ).subscribeOn(Schedulers.io())
    }

    /**
     * Sends the file as an HTTP PUT to the given URL and reports the result through the callback,
     * both when the file is missing and once the enqueued call finishes.
     */
    private fun internalUploadFile(path : String, url :String, mediaType: String, callback: BabyInfoManager.UploadCallback<String>?) {
        var file = File(path)
        if (!file.exists()) {
            callback!!.onFailure(Exception("File not exists "))
            return
        }

        val body: RequestBody = ProgressRequestBody(file, null, callback)

        val request = Request.Builder()
            .headers(Headers.of("Content-Type",""))
            .put(body)
            .url(url)
            .build()

        // A new client is built for each upload, with a 10-second connect timeout.
        var client : OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build()

        val uploadFileCall = client.newCall(request)
        uploadFileCall.enqueue(UploadFileCallback(callback,this,url))
    }

    /**
     * Streams the file into the request in 8 KB chunks, so the whole file is never held in memory.
     */
    class ProgressRequestBody(
        private val file: File,
        private val mediaType: MediaType?,
        callback: BabyInfoManager.UploadCallback<String>?
    ) : RequestBody() {

        companion object {
            private const val BUFFER_SIZE = 1024 * 8
        }

        /**
         * The callback is held only weakly, so this body does not keep it reachable by itself.
         */
        private val callbackRef = WeakReference(callback)

        /**
         * The length is read from the file on each call and is used as the divisor for the
         * progress percentage.
         */
        override fun contentLength() = file.length()

        override fun contentType() = mediaType

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            val fileLength = contentLength()
            FileInputStream(file).use { inputStream ->
                var bufferSize = BUFFER_SIZE
                val buffer = ByteArray(bufferSize)
                var uploaded = 0L
                val handler = Handler(Looper.getMainLooper())
                while (true) {
                    // An empty file returns -1 on the first read, so the percentage division never
                    // runs with a zero length.
                    val read = inputStream.read(buffer, 0, bufferSize)
                    when (read) {
                        -1 ->  return
                        else -> {
                            sink.write(buffer, 0, read)
                            // The percentage is computed before the current chunk is counted. For
                            // a 20000-byte file read as 8192, 8192 and 3616 bytes, it logs 0, 40
                            // and 81, and never reaches 100.
                            val progress = (uploaded * 100 / fileLength).toInt()
                            AntsLog.d("BabyVoiceManager"," progress: " +  progress)
                            // progress is only logged, not forwarded to the callback
                            handler.post { }
                            uploaded += read
                        }
                    }
                }
            }
        }
    }
}
