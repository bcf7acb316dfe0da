package com.dorvania.yicamera

import com.syvolin.base.bean.BaseObserver
import io.reactivex.functions.Consumer

/**
 * Turns any upstream error into a true result, so the observer sees no error path from this
 * consumer.
 */
class FreeFlowErrorConsumer(private val observer: BaseObserver<Boolean>) : Consumer<Throwable> {

    // A failed request still reports true
    override fun accept(t: Throwable) {
        observer.onNext(true)
    }

}
