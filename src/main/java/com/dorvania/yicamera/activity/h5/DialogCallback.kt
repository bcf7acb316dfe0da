/*
 * Turns a click on a two-button dialog into a Boolean for a JS bridge CompletionHandler: the left
 * button passes false to its a method, and the right button passes true.
 */
package com.dorvania.yicamera.activity.h5

import com.syvolin.base.ui.DialogClickListener
import com.syvolin.base.ui.DialogView
import wendu.dsbridge.CompletionHandler

class DialogCallback(private val callback: CompletionHandler<Boolean>) : DialogClickListener {

    override fun onDialogLeftBtnClick(dialog: DialogView) {
        callback.a(false)
    }

    override fun onDialogRightBtnClick(dialog: DialogView) {
        callback.a(true)
    }

}
