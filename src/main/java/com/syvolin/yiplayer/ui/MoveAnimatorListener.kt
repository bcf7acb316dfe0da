package com.syvolin.yiplayer.ui

import android.animation.Animator
import android.view.View

/**
 * Shows a panel as it starts sliding in and hides it once it has slid out (the multi-camera
 * screen's PIN panel).
 */
class MoveAnimatorListener(private val moveIn: Boolean, private val view: View) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        if (moveIn) {
            view.visibility = View.VISIBLE
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!moveIn) {
            view.visibility = View.GONE
        }
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
