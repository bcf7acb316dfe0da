/*
 * Parses a JSON reply into a dormancy type from 1 to 3 and delivers it to the observer, or signals
 * an error naming the status code.
 */
package com.dorvania.yicamera

import com.dorvania.yicamera.http.JsonResponseHandler
import com.syvolin.base.bean.BaseObserver
import org.json.JSONObject

class Get4GDormancyTimeHandler(private val observer: BaseObserver<Int>) :
    JsonResponseHandler() {

    /**
     * The raw-string result path always ends in onError with the status code.
     */
    override fun onResult(statusCode: Int, response: String?) {
        run { observer.onError(RuntimeException("errorCode = $statusCode")) }
    }

    override fun onJsonResult(statusCode: Int, response: JSONObject?) {
        // Only code 20000 with a data object counts as success; a null response also falls to the
        // final else.
        if (response?.optInt("code") == 20000) {
            response.optJSONObject("data")?.let {
                val type = it.optInt("type")
                if (type in 1..3) {
                    observer.onNext(type)
                } else {
                    observer.onError(RuntimeException("errorCode = $statusCode"))
                }
            } ?: kotlin.run {
                observer.onError(RuntimeException("errorCode = $statusCode"))
            }
        } else {
            observer.onError(RuntimeException("errorCode = $statusCode"))
        }
    }


}
