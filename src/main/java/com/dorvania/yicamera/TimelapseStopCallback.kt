/*
 * Turns the timelapse stop reply into one Boolean on the observer: false on failure, and true on
 * any success call whatever its code.
 */
package com.dorvania.yicamera

import android.os.Bundle
import com.dorvania.yicamera.http.api.ApiResultCallback
import com.syvolin.base.bean.BaseObserver

class TimelapseStopCallback(private val observer: BaseObserver<Boolean>) : ApiResultCallback<Boolean>() {
    override fun onResult(code: Int, bundle: Bundle?) {
        observer.onNext(false)
    }

    override fun onSuccess(code: Int, result: Boolean) {
        observer.onNext(true)
    }
}
