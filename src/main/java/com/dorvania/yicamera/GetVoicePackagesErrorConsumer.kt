/*
 * Prints the error's stack trace and emits an empty JSONObject, so subscribers see an empty result
 * instead of onError.
 */
package com.dorvania.yicamera

import com.syvolin.base.bean.BaseObserver
import io.reactivex.functions.Consumer
import org.json.JSONObject

class GetVoicePackagesErrorConsumer(private val observer: BaseObserver<JSONObject>) :
    Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        t?.printStackTrace()
        observer.onNext(JSONObject())
    }
}
