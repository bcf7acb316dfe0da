/*
 * Streams a file into an OkHttp request body in 8192-byte chunks and logs the percentage already
 * written as it copies. The upload callback is held only through a weak reference, so this body
 * does not keep it alive.
 */
package com.dorvania.yicamera.http.okhttp

import android.os.Handler
import android.os.Looper
import com.dorvania.yicamera.base.YiHttpManager
import com.syvolin.log.AntsLog
import java.io.File
import java.lang.ref.WeakReference
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

class ProgressRequestBody(
    private val file: File,
    private val mediaType: MediaType?,
    callback: YiHttpManager.UploadCallback<String>? // 回调接口
) : RequestBody() {

    private val callbackRef= WeakReference(callback)
    private val BUFFER_SIZE = 8192

    override fun contentType() = mediaType

    /**
     * Taken from the file on disk, so the file must not change between this call and writeTo, or
     * the declared length will not match the bytes streamed.
     */
    override fun contentLength() = file.length()

    override fun writeTo(sink: BufferedSink) {
        //写入文件
        val fileLength = contentLength()
        val fileInputStream = file.inputStream()
        val buffer = ByteArray(BUFFER_SIZE)
        var uploaded: Long = 0
        val handlerProgress = Handler(Looper.getMainLooper())
        fileInputStream.use { inputStream ->
            var read: Int
            while (inputStream.read(buffer, 0, BUFFER_SIZE).also { read = it } != -1) {
                sink.write(buffer, 0, read)
                // Uses the count from before this chunk is added. With a 20000-byte file, the
                // three chunks log 0, 40 and 81. An empty file never enters the loop, so there is
                // no division by zero.
                val progess = (100 * uploaded / fileLength).toInt()
                AntsLog.d("VoiceManager"," progress: "+progess)
                // Posts an empty tick to the main thread; the progress is not forwarded to the callback
                handlerProgress.post {
                }
                uploaded += read.toLong()
            }
        }
    }
}
