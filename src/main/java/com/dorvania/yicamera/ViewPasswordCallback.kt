/*
 * Handles a refreshed view password for a device. A failure, or any code other than 20000, reaches
 * onError with an empty message. A fixed reset value from the server becomes onError with "reset
 * by server". Any other password is stored through DevicesManager under the device UID and then
 * passed to onSuccess.
 */
package com.dorvania.yicamera

import android.os.Bundle
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.http.api.ApiResultCallback
import com.syvolin.base.bean.DeviceInfo2
import com.syvolin.base.common.AppLog
import com.syvolin.log.AntsLog
import com.syvolin.yiplayer.ResponseCallback

class ViewPasswordCallback(private val callback: ResponseCallback<String>, private val deviceInfo: DeviceInfo2) : ApiResultCallback<String>() {
    override fun onResult(code: Int, bundle: Bundle?) {
        AntsLog.d("password", "doRefreshPasswordAndConnectCamera onFailure")
        callback.onError(code, "")
    }

    override fun onSuccess(code: Int, password: String) {
        // Only code 20000 counts as success; any other code goes to onError with an empty
        // message.
        if (code == 20000) {
            AntsLog.e("password", "onRefreshPasswordSuccess-from server")
            // An all-zero password means the server has reset it
            if ("000000000000000" == password) {
                AppLog.logger.error("password", " reset by server")
                // The reset case keeps code 20000 and gives callers the only non-empty error
                // message in this class.
                callback.onError(code, "reset by server")
            } else {
                // The password is stored before onSuccess runs. The cast requires deviceInfo to be
                // a DeviceInfo, otherwise it throws ClassCastException.
                DevicesManager.getInstance().setViewPassword((deviceInfo as DeviceInfo).UID, password)
                callback.onSuccess(password)
            }
        } else {
            AppLog.logger.error("password", "get password error $code")
            callback.onError(code, "")
        }
    }
}
