/*
 * Prints the stack trace of any error from binding a camera to a baby.
 */
package com.syvolin.babycam.mybaby

import io.reactivex.functions.Consumer

class BindErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        t?.printStackTrace()
    }
}
