/*
 * Reports a pin code check as a JSON object holding only the code, and saves the new pin code on
 * the device when the code is 20000.
 */
package com.dorvania.yicamera

import android.os.Bundle
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.http.api.ApiResultCallback
import com.syvolin.base.bean.DeviceInfo2
import com.syvolin.yiplayer.ResponseCallback
import org.json.JSONObject

class PincodeCheckCallback(private val deviceInfo: DeviceInfo2, private val pinCode: String, private val callback: ResponseCallback<JSONObject>?) : ApiResultCallback<String?>() {
    override fun onResult(code: Int, bundle: Bundle?) {
        callback?.onError(code, "")
    }

    /**
     * Every code reaches onSuccess; for example, code 400 yields {"code":400}, so callers must
     * check it. When the callback is null, the pin code is still saved on 20000.
     */
    override fun onSuccess(code: Int, password: String?) {
        if (code == 20000) {
            (deviceInfo as DeviceInfo).pinCode = pinCode
        }
        val jsonObject = JSONObject()
        jsonObject.accumulate("code", code)
        callback?.onSuccess(jsonObject)
    }
}
