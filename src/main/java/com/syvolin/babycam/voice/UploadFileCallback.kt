package com.syvolin.babycam.voice

import com.syvolin.babycam.babyinfo.BabyInfoManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Ends a voice file upload of BabyVoiceManager: a transport failure is reported as a failure, and
 * any HTTP response as completion with the url uploaded to.
 */
class UploadFileCallback(
    private val callback: BabyInfoManager.UploadCallback<String>?,
    private val manager: BabyVoiceManager,
    private val url: String
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        callback?.onFailure(e)
    }

    override fun onResponse(call: Call, response: Response) {
        response.close()
        callback?.onComplete(url)
    }
}
