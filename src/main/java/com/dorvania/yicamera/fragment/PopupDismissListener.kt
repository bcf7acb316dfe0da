package com.dorvania.yicamera.fragment

import android.view.MotionEvent
import android.view.View
import com.dorvania.yicamera.view.CameraPopupWindow

internal class PopupDismissListener(private val popupWindow: CameraPopupWindow) : View.OnTouchListener {
    // Dismisses the popup window on any touch of its content view
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        popupWindow.dismiss()
        return false
    }
}
