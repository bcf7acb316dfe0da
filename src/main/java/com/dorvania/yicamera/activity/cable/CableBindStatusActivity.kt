/*
 * Shows the device-finding status screen. When the launching intent carries a "uid" extra, it is
 * formatted into the serial-number label; otherwise the label is hidden. The back button closes
 * the screen.
 */
package com.dorvania.yicamera.activity.cable

import android.os.Bundle
import android.view.View
import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity
import kotlinx.android.synthetic.main.activity_cable_nsd_status.*

class CableBindStatusActivity : SimpleBarRootActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cable_nsd_status)

        setTitle(R.string.pairing_step_findDevice)
        setBaseLineTitleBarColor(resources.getColor(R.color.color_F8F7F6))
        needTransparent = true
        // The intent null check and the hasExtra check keep the label from being shown with no
        // serial in it, and GONE also frees its layout space.
        if (intent != null && intent.hasExtra("uid")) {
            tvDeviceSn.text = getString(R.string.paring_n10_bind_device_sn, intent.getStringExtra("uid"))
            tvDeviceSn.visibility = View.VISIBLE
        } else {
            tvDeviceSn.visibility = View.GONE
        }
        btn_back.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_back -> {
                finish()
            }
        }
    }
}
