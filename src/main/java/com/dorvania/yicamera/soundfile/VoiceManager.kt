/*
 * Keeps a per-user cache of voice records in memory and in the local Room database, and syncs it
 * with a remote voice API. The constructor loads the cache asynchronously from the DAO, so reads
 * made before that load arrives see an empty map. Read methods serve from `voiceMap` unless `sync`
 * is true, and `getVoiceList(true)` merges the server list into both the map and the DAO.
 * Uploading a voice file takes two steps: `uploadVoiceData` first fetches a target URL, then PUTs
 * the file through `internalUploadFile` and `ProgressRequestBody`. Network failures generally
 * surface as a default `ApiResponse` instead of an Rx error.
 */
package com.dorvania.yicamera.soundfile

import android.os.Handler
import android.os.Looper
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.base.YiHttpManager
import com.dorvania.yicamera.room.AppDataBase
import com.google.gson.JsonElement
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
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink

class VoiceManager(private val userid: String) {
    private val api: VoiceApi

    private val dao: VoiceDao
    /**
     * Keyed by voice id. It is written from the DAO subscription thread and from Rx map stages, so
     * it is a concurrent map.
     */
    private val voiceMap: ConcurrentHashMap<Long, Voice>
    lateinit var userManager: UserManager

    val TAG = "VoiceManager"

    init {
        ServiceFactory()
        api = ServiceFactory.apiClient.create(VoiceApi::class.java)
        dao = AppDataBase.getInstance()!!.voiceDAO()
        userManager = UserManager.getInstance()
        voiceMap = ConcurrentHashMap()
        // Each emission clears the map and then refills it, so the map mirrors the latest DAO
        // result for `userid`.
        dao.findByUserId(userid)
            .subscribeOn(Schedulers.io())
            .subscribe { voiceList ->
                voiceMap.clear()
                voiceList!!.forEach { t: Voice ->
                    voiceMap[t.id] = t
                }
            }
    }

    /**
     * The local rename happens on the calling thread before any network call, and it is not rolled
     * back if the remote rename fails.
     */
    fun updateVoiceName(voiceId: Long, name: String): Single<Boolean> {
        val vc = voiceMap[voiceId]
        if (vc != null) {
            vc.name = name
            dao.update(vc)
        }
        // An uncached voiceId is not written locally, but the remote rename is still sent.

        val curUser = userManager.user
        return api.updateVoiceName(
            Voice.NameBody(
                voiceId.toString(),
                name,
                curUser.geAccount(),
                curUser.geAccount(),
                curUser.token,
                curUser.tokenSecret
            )
        )
            .onErrorReturn { throwable ->
                throwable.printStackTrace()
                // A failed request becomes a default `ApiResponse`, so the Single never errors;
                // the Boolean comes from that object's `isSuccess()`.
                ApiResponse<Voice>()
            }
            .map { response ->
                response.isSuccess()
            }
    }

    /**
     * With `sync` false, a cached voice is returned without a network call. A remote result is
     * returned but not stored in `voiceMap`.
     */
    fun getVoice(babyvoiceId: Long, sync: Boolean): Single<Voice> {
        if (voiceMap.containsKey(babyvoiceId) && !sync) {
            return Single.just(voiceMap[babyvoiceId])
        }

        return api.getVoiceById(babyvoiceId)
            .onErrorReturn { throwable ->
                throwable.printStackTrace()
                ApiResponse<Voice>()
            }
            .map { response ->
                if (response.isSuccess()) {
                    // A failed response yields a new `Voice()` instead of null or an error.
                    response.data
                } else Voice()
            }
    }

    fun uploadVoice(voice: Voice): Single<Boolean> {
        val curUser = userManager.user
        return api.uploadVoice(voice.toBean(curUser.geAccount(),curUser.token,curUser.tokenSecret))
            .onErrorReturn { throwable ->
                throwable.printStackTrace()
                ApiResponse<Voice>()
            }
            .map { response ->
                response.isSuccess()
            }
    }

    /**
     * @return the url for voice data uploading
     */
    fun uploadVoiceData(dataPath: String): Single<String> {
        val curUser = userManager.user
        return api.getUploadUrl(curUser.geAccount(), "4", "3")
            .onErrorReturn { throwable ->
                throwable.printStackTrace()
                ApiResponse<JsonElement>()
            }
            .map { response ->
                if (response.isSuccess()) {
                    AntsLog.d(
                        TAG,
                        response.data.toString()
                    )
                    (response.data as JsonElement).asJsonObject.get("url").asString
                } else {
                    ""
                }
            }
            .map { url ->
                val uploadedUrl = if (url.isNotEmpty() && uploadVoice(dataPath, url).blockingGet()) {
                    url
                } else {
                    AntsLog.e(TAG, "get upload url for voice failed")
                    ""
                }
                uploadedUrl
            }
    }

    /**
     * @return the result of uploading
     */
    fun uploadVoice(path: String, url: String): Single<Boolean> {
        AntsLog.d(TAG, "uploadImage image path : $path")
        AntsLog.d(TAG, "uploadImage image url : $url")

        // Emits false on any upload error. It emits true only when the completion string equals
        // the target URL, and false for any other string.
        return Single.create(SingleOnSubscribe<Boolean> { emitter ->
            internalUploadFile(path, url, "", object :
                YiHttpManager.UploadCallback<String> {

                // Progress is ignored, so subscribers only learn the final result.
                override fun onProgress(progress: Int) {}

                override fun onError(error: Exception?) {
                    error?.printStackTrace()
                    emitter.onSuccess(false)
                }

                override fun onSuccess(string: String) {
                    AntsLog.d(TAG, "onComplete string is $string")
                    emitter.onSuccess(string == url)
                }
            })
        }).subscribeOn(Schedulers.io())
    }

    /**
     * With `sync` false, the result is a snapshot of the cache sorted by id and may be empty if
     * the initial DAO load has not arrived.
     */
    fun getVoiceList(sync: Boolean): Single<List<Voice>> {
        if (!sync) {
            val data = voiceMap.values
            return Single.just(data.toMutableList().sortedBy { it.id })
        }
        return api.getVoiceList(userid, "3")
            .onErrorReturn { throwable ->
                throwable.printStackTrace()
                ApiResponse<List<Voice>>()
            }
            .map { remoteVoiceResponse ->
                if (remoteVoiceResponse.isSuccess() && remoteVoiceResponse.data != null) {
                    // Starts with every cached id; each id the server also returns is removed, so
                    // the ids left at the end exist only locally.
                    val locationIds = mutableListOf<Long>()

                    locationIds.addAll(Collections.list(voiceMap.keys()))

                    remoteVoiceResponse.data.forEach { t: Voice ->
                        if (voiceMap.containsKey(t.id)) {
                            voiceMap[t.id]!!.updateFromRemoteItem(t)
                            dao.update(voiceMap[t.id]!!)
                            locationIds.remove(t.id)
                        } else {
                            voiceMap[t.id] = t
                            dao.insert(t)
                        }
                    }
                    // Example: cache {1, 2} and server {2, 3}. Voice 2 is updated in place, 3 is
                    // inserted, and 1 is deleted, giving [2, 3].
                    locationIds.forEach {
                        dao.delete(voiceMap[it]!!)
                        voiceMap.remove(it)
                    }
                }

                // On failure or null data, nothing is merged and the current cache is returned
                // sorted by id.
                voiceMap.values.toMutableList().sortedBy { voiceInfo -> voiceInfo.id }
            }

    }

    /**
     * Counts only cached voices; no network call is made.
     */
    fun getVoiceCount(): Int {
        return voiceMap.size
    }

    /**
     * The cache entry and the DAO row are removed before the remote delete, whatever that call's
     * outcome.
     */
    fun deleteVoice(voice: Voice): Single<Boolean> {
        if (voiceMap.containsKey(voice.id))
            voiceMap.remove(voice.id)
        dao.delete(voice)
        return api.deleteVoiceById(voice.id)
            .onErrorReturn { throwable ->
                throwable.printStackTrace()
                ApiResponse<Voice>()
            }
            .map { response ->
                response.isSuccess()
            }
    }

    companion object {
        private var INSTANCE: VoiceManager? = null

        /**
         * Reuses the instance while the `userid` matches. A different `userid` builds a new
         * manager, which reloads the cache for that user.
         */
        fun instance(userid: String): VoiceManager {
            if (INSTANCE != null && INSTANCE!!.userid == userid) {
                return INSTANCE!!
            }
            INSTANCE = VoiceManager(userid)
            return INSTANCE!!
        }
    }

    /**
     * Streams a file as an HTTP body and logs the percentage already sent.
     */
    class ProgressRequestBody(
        private val file: File,
        private val mediaType: MediaType?,
        callback: YiHttpManager.UploadCallback<String>?
    ) : RequestBody() {

        /**
         * The callback is held weakly, so this body does not keep it alive.
         */
        private val callbackRef = WeakReference(callback)

        override fun contentLength(): Long {
            return file.length()
        }

        override fun contentType(): MediaType? {
            return mediaType
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
            val fileLength = contentLength()
            // Reads in 8 KiB chunks. A zero-length file returns -1 on the first read, so the
            // division below is never reached with `fileLength` 0.
            FileInputStream(file).use { inputStream ->
                val buffer = ByteArray(BUFFER_SIZE)

                val uploadHandler = Handler(Looper.getMainLooper())

                var uploaded: Long = 0

                while (true) {
                    val read = inputStream.read(buffer, 0, BUFFER_SIZE)
                    if (read != -1) {
                        sink.write(buffer, 0, read)

                        // progress reported for the bytes written before this chunk
                        val progress = (100 * uploaded / fileLength).toInt()

                        AntsLog.d("VoiceManager", " progress: $progress")
                        uploadHandler.post {
                        }

                        // Counted after the progress line. For a 20480-byte file, the chunks are
                        // 8192, 8192 and 4096, and the logged progress is 0, 40 and 80.
                        uploaded += read
                    } else {
                        break
                    }
                }
            }
        }

        companion object {
            private const val BUFFER_SIZE = 8 * 1024
        }
    }

    /**
     * A missing file reports an error synchronously. Otherwise the request is enqueued and the
     * result arrives later through `UploadCompletionCallback`.
     */
    private fun internalUploadFile(
        path: String,
        url: String,
        contentType: String,
        callback: YiHttpManager.UploadCallback<String>?
    ) {
        val imageFile = File(path)
        if (!imageFile.exists()) {
            callback!!.onError(Exception("File not exists "))
            return
        }
        val requestBody =
            ProgressRequestBody(imageFile, null, callback)
        // Sends a PUT whose Content-Type header is the `contentType` argument. The body itself
        // declares a null media type.
        val request = Request.Builder()
            .headers(Headers.of("Content-Type", contentType))
            .put(requestBody)
            .url(url)
            .build()

        // A new client with a 10-second connect timeout is built for each upload.
        var client = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build()
        val call = client.newCall(request)
        call.enqueue(UploadCompletionCallback(callback, this, url))
    }
}
