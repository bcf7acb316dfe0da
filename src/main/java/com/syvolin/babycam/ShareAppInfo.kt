/*
 * Mutable holder of an app's display name, package name, launcher name and Drawable icon.
 */
package com.syvolin.babycam

import android.graphics.drawable.Drawable

class ShareAppInfo(var appName: String, var packageName: String, var launcherName: String, var icon: Drawable) {

}
