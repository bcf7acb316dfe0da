/*
 * Dialog click listener whose left and right button callbacks both do nothing, for dialogs needing
 * no action.
 */
package com.dorvania.yicamera.activity.cloud

import com.syvolin.base.ui.DialogClickListener
import com.syvolin.base.ui.DialogView

internal class NoOpDialogListener : DialogClickListener {
    override fun onDialogRightBtnClick(dialog: DialogView) {}
    override fun onDialogLeftBtnClick(dialog: DialogView) {}
}
