/*
 * Dismisses the held dialog on any touch event reaching its view.
 */
package com.syvolin.alertui

import android.view.MotionEvent
import android.view.View
import com.syvolin.base.view.BaseDialog

internal class DismissOnTouchListener(private val dialog: BaseDialog) : View.OnTouchListener {


    override fun onTouch(v: View, event: MotionEvent): Boolean {
        dialog.dismiss()
        // False lets the view still handle the event.
        return false
    }

}
