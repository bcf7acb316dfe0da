/*
 * Prints the stack trace of any error from unbinding a camera from a baby.
 */
package com.syvolin.babycam.mybaby

import io.reactivex.functions.Consumer

class UnbindErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        t?.printStackTrace()
    }
}
