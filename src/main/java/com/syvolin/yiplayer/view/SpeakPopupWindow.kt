/*
 * Shows a 100dp square popup centered over an anchor view with two ring images that pulse outward
 * one after another. showAtLocation(View) shows the window and then starts the rings. dismiss
 * stops them before closing. ringHandler, on the main looper, holds the delayed start of the
 * second ring, so stopping must also cancel that pending start.
 */
package com.syvolin.yiplayer.view

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.widget.ImageView

import com.syvolin.base.view.AntsPopupWindow
import com.syvolin.yiplayer.R

open class SpeakPopupWindow(var context: Activity)
    : AntsPopupWindow(context) {
    private var ivBg1: ImageView
    private var ivBg2: ImageView
    /**
     * Holds only the delayed start of the second ring; startAnimation(false) clears it so the ring
     * cannot begin after the popup is dismissed.
     */
    private val ringHandler = Handler(Looper.getMainLooper())

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.widget_speak_popup, null)
        ivBg1 = view.findViewById(R.id.ivBg1)
        ivBg2 = view.findViewById(R.id.ivBg2)
        contentView = view
        width = context.resources.getDimensionPixelSize(R.dimen.width_100dp)
        height = context.resources.getDimensionPixelSize(R.dimen.width_100dp)
        isFocusable = true
        isOutsideTouchable = true
    }


    /**
     * With true, each ring grows from 1x to 1.5x around its center while fading from opaque to
     * transparent over 1200 ms, repeating forever. AnimationSet(false) lets each child keep its
     * own LinearInterpolator. With false, any pending start is cancelled and both rings stop.
     */
    private fun startAnimation(animation: Boolean) {
        if (animation) {
            val alphaAnimation = AlphaAnimation(1f, 0.0f)
            alphaAnimation.duration = 1200
            alphaAnimation.repeatCount = Animation.INFINITE
            alphaAnimation.setInterpolator(LinearInterpolator())

            val scaleAnimation = ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            scaleAnimation.duration = 1200
            scaleAnimation.repeatCount = Animation.INFINITE
            scaleAnimation.setInterpolator(LinearInterpolator())

            val animationSet = AnimationSet(false)
            animationSet.addAnimation(scaleAnimation)
            animationSet.addAnimation(alphaAnimation)
            ivBg1?.startAnimation(animationSet)

            // The second ring starts 600 ms later, half of the 1200 ms cycle, so the two rings
            // pulse half a cycle apart and look like alternating waves.
            ringHandler.postDelayed({
                val alphaAnimation = AlphaAnimation(1f, 0.0f)
                alphaAnimation.duration = 1200
                alphaAnimation.repeatCount = Animation.INFINITE
                alphaAnimation.setInterpolator(LinearInterpolator())

                val scaleAnimation = ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                scaleAnimation.duration = 1200
                scaleAnimation.repeatCount = Animation.INFINITE
                scaleAnimation.setInterpolator(LinearInterpolator())

                val animationSet = AnimationSet(false)
                animationSet.addAnimation(scaleAnimation)
                animationSet.addAnimation(alphaAnimation)
                ivBg2?.startAnimation(animationSet)
            }, 600)

        } else {
            // Must run before the rings are cleared: if the popup closes within the first 600 ms,
            // the queued runnable would otherwise start ivBg2 after the window is gone.
            ringHandler.removeCallbacksAndMessages(null)
            ivBg1?.clearAnimation()
            ivBg2?.clearAnimation()
        }
    }

    fun showAtLocation(view: View) {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.width / 2 - context.resources.getDimensionPixelSize(R.dimen.width_100dp) / 2, location[1] + view.height / 2 - context.resources.getDimensionPixelSize(R.dimen.width_100dp) / 2)
        // The rings start only after the window is shown, so they animate on visible views.
        startAnimation(true)
    }

    /**
     * Stops both rings and any pending second-ring start before the window closes.
     */
    override fun dismiss() {
        startAnimation(false)
        super.dismiss()
    }
}
