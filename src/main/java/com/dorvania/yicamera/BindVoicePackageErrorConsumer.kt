/*
 * Receives an error from an Rx stream and discards it without logging.
 */
package com.dorvania.yicamera

import io.reactivex.functions.Consumer

class BindVoicePackageErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {}
}
