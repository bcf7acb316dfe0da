package com.dorvania.yicamera.soundfile

import com.dorvania.yicamera.base.YiHttpManager
import com.syvolin.log.AntsLog
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * The end of a recording's upload to its address: a 2xx answer reports the address it went to (the
 * manager checks it is the one it asked for), anything else an error.
 */
class UploadCompletionCallback(
    private val callback: YiHttpManager.UploadCallback<String>?,
    private val manager: VoiceManager,
    private val url: String
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback?.onError(e)
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            AntsLog.d(manager.TAG, "upload answered ${it.code()}")
            if (it.isSuccessful) {
                callback?.onSuccess(url)
            } else {
                callback?.onError(IOException("upload failed: ${it.code()}"))
            }
        }
    }
}
