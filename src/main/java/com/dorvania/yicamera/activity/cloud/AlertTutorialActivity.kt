/*
 * Shows the alert tutorial screen. The more button opens the cloud purchase flow and reports a
 * statistics event. The first tip is built from two string resources with an inline camera icon
 * placed between them.
 */
package com.dorvania.yicamera.activity.cloud

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.Button
import android.widget.TextView
import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.util.DrawableAlignSpan
import com.syvolin.cloud.newCloud.manager.CloudManager

class AlertTutorialActivity : SimpleBarRootActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alert_tutorial)
        title = getString(R.string.system_tab_alert)
        findViewById<Button>(R.id.more_button).setOnClickListener {
            CloudManager.getInstance().openCloudPurchase(null, null)
            StatisticHelper.reportEvent(this, "cloudChannel_alerts_info", hashMapOf("Tip3" to "success"))
        }

        // the trailing "1" is replaced by the camera icon span
        val builder = SpannableStringBuilder(getString(R.string.yiiot_alert_page_info_1_1) + "1")
        // The span covers only the last character, so it has to be set before the second part is
        // appended. SPAN_EXCLUSIVE_EXCLUSIVE keeps the icon from spreading onto the text appended
        // after it.
        builder.setSpan(DrawableAlignSpan(this, R.drawable.ic_main_tab_camera, 2), builder.length - 1, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(getString(R.string.yiiot_alert_page_info_1_2))
        findViewById<TextView>(R.id.tvTip1).text = builder
    }

}
