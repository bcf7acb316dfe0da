/*
 * Shows the reset-camera help screen, and tapping the next button moves on to CableNSDActivity.
 */
package com.dorvania.yicamera.activity.cable

import android.os.Bundle
import android.view.View
import android.widget.Button
import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity

class CableConnectHelpActivity : SimpleBarRootActivity() {
    private val logTag = CableConnectHelpActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gateway_connect_help)
        setTitle(R.string.connected_reset_camera)
        setBaseLineTitleBarColor(resources.getColor(R.color.color_F8F7F6))
        // This activity is passed as the listener because onClick below is an override, so the
        // base activity already acts as a click listener; only btn_next is routed.
        findView<Button>(R.id.btn_next).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_next -> {
                toActivity(CableNSDActivity::class.java)
            }
        }
    }
}
