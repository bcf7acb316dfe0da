/*
 * Keeps the activity's content view sized to the visible part of the window, so the view shrinks
 * when the soft keyboard covers the bottom. The constructor takes the first child of
 * android.R.id.content and registers a global layout listener on it. Each layout pass reads the
 * visible frame and writes any change into the child's height. Call onDestroy to unregister the
 * listener.
 */
package com.syvolin.base.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

class KeyBoardListener(var activity: Activity) {

    private val listener = Listener()
    private val mChildOfContent: View
    private val frameLayoutParams: FrameLayout.LayoutParams
    private var usableHeightPrevious = 0

    init {
        // The casts require the content view to be a FrameLayout whose first child has
        // FrameLayout.LayoutParams; otherwise construction throws.
        val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
        mChildOfContent = content.getChildAt(0)
        mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener(listener)
        frameLayoutParams = mChildOfContent.layoutParams as FrameLayout.LayoutParams
    }


    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        // Comparing with the last value keeps requestLayout, which triggers another global layout,
        // from repeating. For example, bottoms of 1920 and then 1100 resize the view once, and
        // later passes at 1100 do nothing.
        if (usableHeightNow != usableHeightPrevious) {
            frameLayoutParams.height = usableHeightNow
            mChildOfContent.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    private fun computeUsableHeight(): Int {
        val heightBound = Rect()
        mChildOfContent.getWindowVisibleDisplayFrame(heightBound)
        // Returns the frame's bottom edge rather than its height, so a frame with top 72 and
        // bottom 1100 gives 1100.
        return  heightBound.bottom
    }

    fun onDestroy() {
        mChildOfContent.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }


    inner class Listener : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            possiblyResizeChildOfContent()
        }


    }

}
