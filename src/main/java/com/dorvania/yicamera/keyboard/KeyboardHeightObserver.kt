package com.dorvania.yicamera.keyboard

import android.app.Activity
import android.graphics.Rect

/**
 * Tells the listener when the soft keyboard shows or hides over the activity, with its height in
 * pixels (0 when hidden): the part of the window's height that its visible frame leaves out.
 */
class KeyboardHeightObserver(activity: Activity, listener: (Boolean, Int) -> Unit) {
    private var lastHeight = -1

    init {
        val root = activity.window.decorView
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect()
            root.getWindowVisibleDisplayFrame(visible)
            val height = Math.max(0, root.height - visible.bottom)
            if (height != lastHeight) {
                lastHeight = height
                listener(height > 0, height)
            }
        }
    }
}
