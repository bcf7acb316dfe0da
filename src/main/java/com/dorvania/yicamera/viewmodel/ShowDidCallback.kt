/*
 * Adapts the refreshServerDeviceInfo result to an optional HttpClientCallback. The Bundle overload
 * reports failure with code -10002, and the other overload reports success with code 20000 and no
 * data. With a null callback, both overloads do nothing.
 */
package com.dorvania.yicamera.viewmodel

import android.os.Bundle
import com.dorvania.yicamera.http.api.ResultCallback
import com.dorvania.yicamera.http.v2.HttpClientCallback

class ShowDidCallback(private val callback: HttpClientCallback<*>?) : ResultCallback<Any?>() {
    override fun onResult(code: Int, bundle: Bundle?) {
        if (callback != null) {
            callback.onFailure(-10002, null)
        }
    }

    override fun onResult(code: Int, `object`: Any?) {
        if (callback != null) {
            (callback as HttpClientCallback<Any?>).onSuccess(20000, null)
        }
    }
}
