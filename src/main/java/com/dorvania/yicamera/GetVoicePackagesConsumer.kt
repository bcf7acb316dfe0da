/*
 * Forwards the whole JSON reply to the observer unchanged, or an empty JSONObject when the reply
 * is null.
 */
package com.dorvania.yicamera

import com.syvolin.base.bean.BaseObserver
import io.reactivex.functions.Consumer
import org.json.JSONObject

class GetVoicePackagesConsumer(private val observer: BaseObserver<JSONObject>) :
    Consumer<JSONObject> {
    override fun accept(t: JSONObject?) {
        t?.let {
            observer.onNext(it)
        } ?: kotlin.run {
            observer.onNext(JSONObject())
        }
    }
}
