/*
 * Forwards SIM info to a ResponseCallback, passing it on only when the reply code is 20000.
 */
package com.dorvania.yicamera

import android.os.Bundle
import com.dorvania.yicamera.bean.SimInfo
import com.dorvania.yicamera.http.api.ApiResultCallback
import com.syvolin.yiplayer.ResponseCallback

class SimInfoCallback(private val callback: ResponseCallback<SimInfo>) : ApiResultCallback<SimInfo>() {
    override fun onResult(code: Int, bundle: Bundle?) {
        callback.onError(code, "get sim info failed")
    }

    /**
     * Any other code becomes onError with the code in the message; on 20000 simInfo is passed on
     * even if null.
     */
    override fun onSuccess(code: Int, simInfo: SimInfo?) {
        if (code == 20000) {
            callback.onSuccess(simInfo)
        } else {
            callback.onError(code, "get sim info failed : onSuccess : $code")
        }
    }
}
