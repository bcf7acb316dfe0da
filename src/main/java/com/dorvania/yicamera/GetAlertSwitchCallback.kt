/*
 * Bridges a result callback for alert-switch info into the observer, forwarding the parsed info on
 * success.
 */
package com.dorvania.yicamera

import android.os.Bundle
import com.dorvania.yicamera.bean.AlertSwitchInfo
import com.dorvania.yicamera.http.api.ResultCallback
import com.syvolin.base.bean.BaseObserver

class GetAlertSwitchCallback(private val observer: BaseObserver<AlertSwitchInfo>) :
    ResultCallback<AlertSwitchInfo>() {
    /**
     * Failures become onError carrying the error code; the Bundle is not used.
     */
    override fun onResult(errorCode: Int, errorInfo: Bundle?) {
        observer.onError(RuntimeException("errorCode = $errorCode"))
    }

    override fun onResult(
        successCode: Int,
        result: AlertSwitchInfo
    ) {
        observer.onNext(result)
    }
}
