/*
 * Callback passed to queryApBind by DeviceListViewModel; it does nothing on success or failure.
 */
package com.dorvania.yicamera.viewmodel

import android.os.Bundle
import com.dorvania.yicamera.http.v2.HttpClientCallback

class ApBindCallback : HttpClientCallback<Any?> {

    override fun onSuccess(code: Int, `object`: Any?) {
    }

    override fun onFailure(code: Int, bundle: Bundle?) {
    }
}
