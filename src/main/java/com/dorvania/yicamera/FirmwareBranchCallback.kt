/*
 * Adapts a firmware branch lookup to a ResponseCallback. A failure becomes onError with its code
 * and an empty message, and success passes the branch through.
 */
package com.dorvania.yicamera

import android.os.Bundle
import com.dorvania.yicamera.http.api.ApiResultCallback
import com.syvolin.yiplayer.ResponseCallback

class FirmwareBranchCallback(private val callback: ResponseCallback<String>) : ApiResultCallback<String>() {

    override fun onResult(code: Int, bundle: Bundle?) {
        callback.onError(code, "")
    }

    override fun onSuccess(code: Int, branch: String) {
        callback.onSuccess(branch)
    }

}
