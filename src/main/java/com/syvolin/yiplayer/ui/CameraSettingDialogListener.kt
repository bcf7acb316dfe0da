/*
 * Dialog button handler whose right button opens the camera settings route for the fragment's
 * device; the left button does nothing.
 */
package com.syvolin.yiplayer.ui

import com.alibaba.android.arouter.launcher.ARouter
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment

class CameraSettingDialogListener(private val fragment: PlayerMessageFragment) : DialogButtonListener {
    override fun onDialogLeftBtnClick(simpleDialogFragment: SimpleDialogFragment) {

    }

    override fun onDialogRightBtnClick(simpleDialogFragment: SimpleDialogFragment) {
        // Requires deviceInfo to be set before the click, or the !! throws; the PIN code flag is
        // passed as false.
        ARouter.getInstance().build("/system/camera_setting")
                .withString("uid", fragment.deviceInfo!!.uid)
                .withBoolean("is_need_pin_code", false)
                .navigation()
    }
}
