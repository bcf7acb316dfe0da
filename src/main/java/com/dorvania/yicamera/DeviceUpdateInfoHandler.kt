/*
 * Parses a device update-info reply and hands either a DeviceUpdateInfo or an error to the given
 * ResponseCallback. A failure without JSON goes straight to onError with the raw response. JSON
 * replies are routed by their code: an IoT device with code 1 reads the nested result object, and
 * code 20000 reads the whole body. In both cases, a reply that needs no update and has no target
 * version gets the current version from the request.
 */
package com.dorvania.yicamera

import android.text.TextUtils
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.http.JsonResponseHandler
import com.google.gson.Gson
import com.syvolin.base.bean.DeviceInfo2
import com.dorvania.yicamera.bean.DeviceUpdateInfo
import com.syvolin.log.AntsLog
import com.syvolin.yiplayer.ResponseCallback
import org.json.JSONObject

class DeviceUpdateInfoHandler(private val deviceInfo: DeviceInfo2, private val updateInfo: DeviceUpdateInfo, private val callback: ResponseCallback<DeviceUpdateInfo>) : JsonResponseHandler() {
    override fun onResult(code: Int, response: String?) {
        callback.onError(code, response)
    }

    override fun onJsonResult(code: Int, response: JSONObject) {

        AntsLog.E("update info result = $response")
        // optInt gives 0 when code is missing, which leads to the final onError. The DeviceInfo
        // cast below runs only when the code is 1, and a code 1 from a non-IoT device also ends in
        // that onError.
        val resultCode = response.optInt("code")
        // IoT devices wrap the update info in a "result" object
        if (resultCode == 1 && (deviceInfo as DeviceInfo).isIot) {
            val result = response.optJSONObject("result")
            if (result != null) {
                val info = Gson().fromJson(result.toString(), DeviceUpdateInfo::class.java)
                AntsLog.E("update gson result = $info")
                // Example: needUpdate false with an empty targetVersion leaves targetVersion set
                // to updateInfo.currentVersion, so the reply still names a version.
                if (!info.needUpdate && TextUtils.isEmpty(info.targetVersion)) {
                    info.targetVersion = updateInfo.currentVersion
                }
                callback.onSuccess(info)
            } else {
                // A code-1 reply without a result object is reported with -10002 and the full
                // body.
                callback.onError(-10002, response.toString())
            }
        } else if (resultCode == 20000) {
            val info = Gson().fromJson(response.toString(), DeviceUpdateInfo::class.java)
            if (info != null) {
                if (!info.needUpdate && TextUtils.isEmpty(info.targetVersion)) {
                    info.targetVersion = updateInfo.currentVersion
                }
                callback.onSuccess(info)
            } else {
                callback.onError(-10002, response.toString())
            }
        } else {
            callback.onError(resultCode, response.toString())
        }
    }
}
