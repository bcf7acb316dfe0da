/*
 * Turns an API result callback into a single boolean pushed to the observer.
 */
package com.dorvania.yicamera

import android.os.Bundle
import com.dorvania.yicamera.http.api.ApiResultCallback
import com.syvolin.base.bean.BaseObserver

class AddTimelapsedPhotographyCallback(private val observer: BaseObserver<Boolean>) :
    ApiResultCallback<Boolean?>() {
    /**
     * Errors become false through onNext rather than onError, so this class never signals a
     * failure to subscribers.
     */
    override fun onResult(errorCode: Int, errorInfo: Bundle?) {
        observer.onNext(false)
    }

    override fun onSuccess(
        successCode: Int,
        result: Boolean?
    ) {
        observer.onNext(true)
    }
}
