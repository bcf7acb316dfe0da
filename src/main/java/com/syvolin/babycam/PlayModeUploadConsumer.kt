/*
 * Receives the Boolean result of a play-mode upload and takes no action on it.
 */
package com.syvolin.babycam

import io.reactivex.functions.Consumer

class PlayModeUploadConsumer : Consumer<Boolean> {


  override fun accept(result: Boolean?) {

  }
}
