/*
 * Records microphone audio to an AAC file, uploads a file by HTTP PUT to a URL fetched through
 * CloudApi, registers an uploaded file with a device, and plays audio from a URL. All state lives
 * in companion fields shared by every caller: one recorder, one polling subscription, one level
 * callback and one player. startRecording creates the recorder and starts a 100 ms poll that feeds
 * level values to the callback, and stopRecording tears all three down. Uploads go through
 * uploadCameraVoice, startUploadVoice, internalUploadFile and VoiceUploadCallback, which turn
 * OkHttp's async callback into a Single and then into the final file URL.
 */
package com.dorvania.yicamera.voicerecorder

import android.media.MediaPlayer
import android.media.MediaRecorder
import android.text.TextUtils
import com.dorvania.yicamera.base.YiHttpManager
import com.dorvania.yicamera.http.okhttp.CloudApi
import com.dorvania.yicamera.http.okhttp.ProgressRequestBody
import com.dorvania.yicamera.listener.SimpleCallback
import com.dorvania.yicamera.util.FileUtils2
import com.syvolin.base.BaseApplication
import com.syvolin.log.AntsLog
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class VoiceRecordManager {
    companion object {
        private val TAG = "VoiceRecordManager"
        fun getTAG(): String {
            return TAG
        }

        private var mediaRecorder: MediaRecorder? = null
        private var disposable: Disposable? = null
        private var simpleCallback: SimpleCallback<Any>? = null
        private var mediaPlayer: MediaPlayer? = null

        /**
         * Reports the URL it was built with, not the response body, and only on a 2xx status.
         * `use` closes the response on both branches.
         */
        class VoiceUploadCallback(private val callback: YiHttpManager.UploadCallback<String>?, private val url: String) : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback?.onError(e)
            }
            override fun onResponse(call: Call, response: Response) {
                response.use {
                    AntsLog.d(TAG, "response : $response")
                    if (response.isSuccessful) callback?.onSuccess(url)
                    else callback?.onError(IOException("Unexpected response $response"))
                }
            }
        }

        /**
         * Builds a new client per call with a 20 second connect timeout and enqueues the PUT, so
         * the callback runs on an OkHttp worker thread rather than the caller's.
         */
        private fun internalUploadFile(filePath: String, url: String, callback: YiHttpManager.UploadCallback<String>?) {
            val f = File(filePath)
            val fp = ProgressRequestBody(f, null, callback)
            val request = Request.Builder()
                .headers(Headers.of("Content-Type", ""))
                .put(fp)
                .url(url)
                .build()
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .build()
            val call = okHttpClient.newCall(request)
            call.enqueue(VoiceUploadCallback(callback, url))
        }

        /**
         * Wraps the async upload in a Single that never signals an error: an IO failure or a
         * non-2xx status both become `false`. Progress events are dropped.
         */
        private fun startUploadVoice(filePath: String, url: String): Single<Boolean> {
            return Single.create(SingleOnSubscribe<Boolean> {
                internalUploadFile(filePath, url,
                    object : YiHttpManager.UploadCallback<String> {
                        override fun onProgress(progress: Int) {
                        }

                        override fun onError(e: Exception?) {
                            e?.printStackTrace()
                            it.onSuccess(false)
                        }

                        override fun onSuccess(t: String?) {
                            AntsLog.d(TAG, "onComplete string is $t")
                            // Success is reported only when the callback returns the same URL the
                            // file was sent to. Only a successful HTTP status counts as
                            // delivered here.
                            val result = t == url
                            it.onSuccess(result)
                        }
                    }
                )
            }).subscribeOn(Schedulers.io())
        }

        /**
         * An error fetching the upload URL is swallowed into an empty JSONObject, so a missing
         * "data.uploadUrl" and a failed request both end as an empty string. `blockingGet` holds
         * the thread running the map until the upload finishes. For a URL of the form base?query,
         * a successful upload emits base.
         */
        fun uploadCameraVoice(csName: String, filePath: String, did: String): Observable<String> {
            return CloudApi.getAlarmFileUrl(csName)
                .onErrorReturn {
                    it.printStackTrace()
                    JSONObject()
                }
                .map {
                    AntsLog.d(TAG, "-------------1------------$it")
                    it.optJSONObject("data")?.optString("uploadUrl") ?: ""
                }
                .map { url ->
                    if (!TextUtils.isEmpty(url)) {
                        val upload = startUploadVoice(filePath, url).blockingGet()
                        if (upload) {
                            // the stored file location is the upload URL without its query string
                            val urlParams = url.split("?")
                            return@map urlParams[0]
                        }
                    }
                    AntsLog.e(TAG, "get upload url for voice failed")
                    ""
                }
        }

        /**
         * True only when the response's "code" is 20000; a missing code defaults to 0 and gives
         * false.
         */
        fun bindVoiceToDevice(fileName: String, did: String, md5Code: String, uploadUrl: String): Observable<Boolean> {
            return CloudApi.uploadAlarmFile(fileName, did, md5Code, uploadUrl)
                .subscribeOn(Schedulers.io())
                .map {
                    it.optInt("code", 0) == 20000
                }
        }

        /**
         * The MediaRecorder setters run in the order its state machine requires: source, then
         * output format, then encoder and output file, then prepare before start. The callback is
         * stored and polling begins only after start succeeds. If prepare or start throws, the
         * exception reaches the caller. Returns the path FileUtils2 built for the timestamped file
         * name.
         */
        fun startRecording(_simpleCallback: SimpleCallback<Any>) : String {
            val filePath = "custom_audio_${System.currentTimeMillis()}.aac"
            val fPath = FileUtils2.getAudioFilePath(BaseApplication.getInstance(), filePath)
            mediaRecorder = MediaRecorder()
            mediaRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder?.setAudioSamplingRate(16000)
            mediaRecorder?.setAudioChannels(1)
            mediaRecorder?.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            mediaRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder?.setOutputFile(fPath)
            mediaRecorder?.prepare()
            mediaRecorder?.start()

            simpleCallback = _simpleCallback
            loopMicStatus()
            return fPath
        }

        fun stopRecording() {
            try {
                // Cleared first, so a poll tick that arrives during teardown has no callback to
                // report to.
                simpleCallback = null
                if (mediaRecorder != null) {
                    // stop throws if no audio was captured since start; that is caught here so
                    // release, the nulling of the field and the polling disposal still run.
                    try {
                        mediaRecorder?.stop()
                    } catch (e: RuntimeException) {
                        e.printStackTrace()
                    }
                    mediaRecorder?.reset()
                    mediaRecorder?.release()
                }
                // Nulling the field makes later MicLevelConsumer ticks report nothing even before
                // the subscription is disposed.
                mediaRecorder = null
                if (disposable != null) {
                    if (!disposable!!.isDisposed) {
                        disposable?.dispose()
                    }
                }
                disposable = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Reuses the existing player after reset, or creates one if pauseAlarmVoice released it.
         * `prepare` is synchronous, so this call blocks until the source is ready.
         */
        fun playAlarmVoice(url: String, onPreparedListener: MediaPlayer.OnPreparedListener, onCompletionListener: MediaPlayer.OnCompletionListener, onErrorListener: MediaPlayer.OnErrorListener) {
            AntsLog.d("playAlarmVoice", "---------------------------------- $url");

            try {
                if(mediaPlayer!=null) mediaPlayer?.reset()
                else
                mediaPlayer = MediaPlayer()
                mediaPlayer?.setOnPreparedListener(onPreparedListener)
                mediaPlayer?.setOnErrorListener(onErrorListener)
                mediaPlayer?.setOnCompletionListener(onCompletionListener)
                mediaPlayer?.setDataSource(url)
                mediaPlayer?.prepare()
                mediaPlayer?.start()
            } catch (e: Exception) {
                e.printStackTrace()
                // Any setup failure is routed to the caller's error listener with
                // MEDIA_ERROR_UNKNOWN and extra 0. The player passed may be the one that failed.
                onErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
            }
        }
        /**
         * Stops and releases the player, then nulls the companion field, so the next
         * playAlarmVoice builds a fresh MediaPlayer.
         */
        fun pauseAlarmVoice() {
            mediaPlayer?.apply {
                stop()
                release()
                mediaPlayer=null
            }
        }
        /**
         * The tick count passed to accept is ignored; each tick samples the shared recorder.
         */
        class MicLevelConsumer : Consumer<Long> {
            override fun accept(t: Long?) {
                updateMicLevel(t)
            }

            fun updateMicLevel(t: Long?) {
                var db = 0
                // Nothing is reported while no recorder exists. While one exists, a maxAmplitude
                // of 0 or 1 is reported as 0.
                if (mediaRecorder != null) {
                    var ratio = mediaRecorder!!.maxAmplitude.toDouble() / 1
                    if (ratio > 1) {
                        // level in steps of 20 dB
                        db = Math.log10(ratio).toInt() * 20
                    }
                    simpleCallback?.onSuccess(db)
                }
            }
        }

        /**
         * Emits immediately and then every 100 ms, delivering to the consumer on the main thread.
         * The Disposable is kept so stopRecording can cancel the poll.
         */
        private fun loopMicStatus() {
            disposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(MicLevelConsumer())
        }

    }
}
