/*
 * Returning true consumes each touch, so the view's own touch handling never runs.
 */
package com.syvolin.alertui

import android.view.MotionEvent
import android.view.View

class ConsumeTouchListener internal constructor() : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return true
    }
}
