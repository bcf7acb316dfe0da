/*
 * Clickable text span that, when tapped, opens CustomerFeedbackActivity, using the owning
 * customer-service activity as the launch context.
 */
package com.dorvania.yicamera.activity.user

import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import com.dorvania.yicamera.base.UserManager

class CustomerFeedbackSpan constructor(private val activity: MyCustomerServiceActivity) : ClickableSpan() {
    override fun onClick(widget: View) {
        var loginInfo = UserManager.getInstance().user
        activity.startActivity(Intent(activity, CustomerFeedbackActivity::class.java))
    }
}
