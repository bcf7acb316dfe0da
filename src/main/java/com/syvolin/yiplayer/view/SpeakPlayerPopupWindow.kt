/*
 * Shows a fixed 100dp square popup centered over an anchor view and runs the frame animation in
 * ivAudio while the popup is visible. showAtLocation(View) starts the AnimationDrawable after
 * showing the window, and dismiss stops it before closing, so the animation lasts exactly as long
 * as the window.
 */
package com.syvolin.yiplayer.view

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.syvolin.base.view.AntsPopupWindow
import com.syvolin.yiplayer.R

open class SpeakPlayerPopupWindow(var context: Activity)
    : AntsPopupWindow(context) {
    private var ivAudio: ImageView? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.widget_speak_popup2, null)
        ivAudio = view.findViewById<ImageView>(R.id.ivAudio)
        contentView = view
        width = context.resources.getDimensionPixelSize(R.dimen.width_100dp)
        height = context.resources.getDimensionPixelSize(R.dimen.width_100dp)
        isFocusable = true
        isOutsideTouchable = true
    }

    fun showAtLocation(view: View) {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        // Example: an anchor at (200, 400) that is 120x80 px, with a 300 px popup, gives x = 200 +
        // 60 - 150 = 110 and y = 400 + 40 - 150 = 290.
        showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.width / 2 - context.resources.getDimensionPixelSize(R.dimen.width_100dp) / 2,
            location[1] + view.height / 2 - context.resources.getDimensionPixelSize(R.dimen.width_100dp) / 2)
        val ivBgDrawable = ivAudio?.drawable
        // Acts only when the image drawable is an AnimationDrawable; the isRunning check avoids
        // restarting a frame sequence that is already playing.
        if (ivBgDrawable is AnimationDrawable) {
            if (!ivBgDrawable.isRunning) {
                ivBgDrawable.start()
            }
        }
    }

    /**
     * Stops the frame animation before the window closes, so it does not keep running on a hidden
     * view.
     */
    override fun dismiss() {
        val ivBgDrawable = ivAudio?.drawable
        if (ivBgDrawable is AnimationDrawable) {
            if (ivBgDrawable.isRunning) {
                ivBgDrawable.stop()
            }
        }
        super.dismiss()
    }
}
