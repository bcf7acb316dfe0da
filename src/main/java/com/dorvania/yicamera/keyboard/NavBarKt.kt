/*
 * Reads the platform navigation bar height dimension by resource name, giving zero when that
 * dimension is absent, and checks whether an activity's decor view has a child whose id entry name
 * marks the navigation bar background.
 */
package com.dorvania.yicamera.keyboard

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

private const val RES_NAME_NAV_BAR = "navigationBarBackground"

fun hasNavBar(context: Context): Boolean = getNavBarResId(context) != 0

fun Activity.isNavBarShowed(): Boolean {
    val decor = window.decorView as ViewGroup? ?: return false
    val count = decor.childCount
    for (i in 0 until count) {
        val child = decor.getChildAt(i)
        val id = child.id
        // Children without an id are skipped, because asking for the entry name of View.NO_ID
        // would throw a resource-not-found exception.
        if (id != View.NO_ID) {
            if (resources.getResourceEntryName(id) == RES_NAME_NAV_BAR) return true
        }
    }
    return false
}

fun getNavBarHeight(context: Context): Int {
    val resId = getNavBarResId(context)
    return if (resId != 0) context.resources.getDimensionPixelSize(resId) else 0
}

private fun getNavBarResId(context: Context): Int {
    return context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
}
