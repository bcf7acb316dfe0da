/*
 * Maps any stream error to an end time of 0 instead of forwarding the error.
 */
package com.dorvania.yicamera

import com.syvolin.base.bean.BaseObserver
import io.reactivex.functions.Consumer

class Get4GFreeFlowErrorConsumer(private val observer: BaseObserver<Long>) :
    Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        observer.onNext(0)
    }
}
