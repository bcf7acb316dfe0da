/*
 * Clickable text span that, when tapped, asks for the phone-call permission with request code 10
 * and reports the outcome to the owning activity's permissionRequestListener.
 */
package com.dorvania.yicamera.activity.user

import android.text.style.ClickableSpan
import android.view.View
import com.dorvania.yicamera.permission.PermissionUtil

class CallPhoneSpan constructor(private val activity: MyCustomerServiceActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        var permissionUtil = PermissionUtil.newInstance(activity)
        permissionUtil.requestPermissions(activity, 10, activity.permissionRequestListener, android.Manifest.permission.CALL_PHONE)
    }
}
