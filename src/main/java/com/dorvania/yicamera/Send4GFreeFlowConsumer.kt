/*
 * Reports true to the observer for any reply, including null, without inspecting its contents.
 */
package com.dorvania.yicamera

import com.syvolin.base.bean.BaseObserver
import io.reactivex.functions.Consumer
import org.json.JSONObject

class Send4GFreeFlowConsumer(private val observer: BaseObserver<Boolean>) :
    Consumer<JSONObject?> {
    override fun accept(t: JSONObject?) {
        observer.onNext(true)
    }
}
