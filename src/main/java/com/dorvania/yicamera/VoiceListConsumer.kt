/*
 * Forwards each emitted list of Voice items to the callback's onResult unchanged, passing a null
 * list through as null.
 */
package com.dorvania.yicamera

import com.dorvania.yicamera.soundfile.Voice
import com.syvolin.cloud.newCloud.util.ResultCallback
import com.syvolin.yiplayer.VoiceInfo
import io.reactivex.functions.Consumer

class VoiceListConsumer(private val callback: ResultCallback<List<VoiceInfo>>) : Consumer<List<Voice>> {
    override fun accept(t: List<Voice>?) {
        callback.onResult(t)
    }

}
