/*
 * Reads the free-flow end time from a JSON reply and pushes it to the observer, using 0 when the
 * code or the data is missing.
 */
package com.dorvania.yicamera

import com.syvolin.base.bean.BaseObserver
import com.syvolin.log.AntsLog
import io.reactivex.functions.Consumer
import org.json.JSONObject

class Get4GFreeFlowConsumer(private val observer: BaseObserver<Long>) : Consumer<JSONObject> {
    override fun accept(jsonObject: JSONObject) {
        AntsLog.d("get4GFreeFlow", "------------------ jsonObject $jsonObject")
        if (20000 == jsonObject.optInt("code")) {
            jsonObject.optJSONObject("data")?.let {
                val endTime = it.optLong("endTime", 0)
                observer.onNext(endTime)
            } ?: {
                observer.onNext(0)
            }()
        }else{
            observer.onNext(0)
        }
    }

}
