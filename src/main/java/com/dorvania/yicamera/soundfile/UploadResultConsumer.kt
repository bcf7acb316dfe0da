/*
 * Receives the upload result for a VoiceRecordingFragment, logs success, and then notifies its
 * callback and dismisses it whatever the result.
 */
package com.dorvania.yicamera.soundfile

import com.syvolin.log.AntsLog
import io.reactivex.functions.Consumer

class UploadResultConsumer(val fragment: VoiceRecordingFragment) : Consumer<Boolean> {
    override fun accept(bool: Boolean) {
        if (bool){
            AntsLog.d(fragment.TAG, "upload succes")
        }

        fragment.callback?.onDismiss()
        fragment.dismiss()
    }
}
