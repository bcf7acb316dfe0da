/*
 * Forwards a reply's data object to the observer, or an empty JSONObject when the reply or its
 * data is missing, so subscribers need no null check.
 */
package com.dorvania.yicamera

import com.syvolin.base.bean.BaseObserver
import io.reactivex.functions.Consumer
import org.json.JSONObject

class GetAlarmVoiceFileConsumer(private val observer: BaseObserver<JSONObject>) :
    Consumer<JSONObject> {
    override fun accept(t: JSONObject?) {
        val optJSONObject = t?.optJSONObject("data")
        optJSONObject?.let {
            observer.onNext(it)
        } ?: kotlin.run {
            observer.onNext(JSONObject())
        }
    }
}
