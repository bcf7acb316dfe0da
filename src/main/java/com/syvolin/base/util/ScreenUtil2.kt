package com.syvolin.base.util

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

/**
 * ScreenUtil's measures under the names that the player, cloud and camera screens call: the short
 * side is the screen's width in portrait, the long side its height.
 */
class ScreenUtil2 {
    companion object {
        /** Kotlin callers reach the same functions through helper. */
        val helper: Companion
            get() = this

        /** Set by initScreen. */
        private var statusBarHeight = 0

        @JvmStatic
        fun dip2px(dp: Float, context: Context): Int = ScreenUtil.dip2px(dp, context)

        @JvmStatic
        fun dip2px(dp: Int, context: Context): Int = ScreenUtil.dip2px(dp.toFloat(), context)

        @JvmStatic
        fun dp2px(dp: Float, context: Context): Int = ScreenUtil.dip2px(dp, context)

        @JvmStatic
        fun dpToPx(context: Context, dp: Float): Float = dp * ScreenUtil.getDensity(context)

        @JvmStatic
        fun getShortSide(context: Context): Int = ScreenUtil.getScreenWidth(context)

        @JvmStatic
        fun getLongSide(context: Context): Int = ScreenUtil.getScreenHeight(context)

        @JvmStatic
        fun getScreenWidth(context: Context): Int = ScreenUtil.getScreenWidth(context)

        @JvmStatic
        fun getScreenHeight(context: Context): Int = ScreenUtil.getScreenHeight(context)

        @JvmStatic
        fun isSamsungG97(): Boolean = ScreenUtil.shouldMoveDownTitle()

        @JvmStatic
        fun makeStatusBarTransparent(activity: Activity, darkFont: Boolean) =
            ScreenUtil.makeStatusBarTransparent(activity, darkFont)

        @JvmStatic
        fun makeStatusBarTransparent(fragment: Fragment, darkFont: Boolean) =
            ScreenUtil.makeStatusBarTransparent(fragment, darkFont)

        @JvmStatic
        fun setStatusBarColorBlack(activity: Activity) = ScreenUtil.setStatusBarColor(activity)

        /** Reads the status bar's height for getStatusBarHeight. */
        @JvmStatic
        fun initScreen(activity: Activity) {
            val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
            statusBarHeight = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        }

        @JvmStatic
        fun getStatusBarHeight(): Int = statusBarHeight
    }
}
