/*
 * Shows a screen with two text links, disconnect and FAQ. Tapping either one reports a statistics
 * event and opens H5Activity at a URL built by appParams from the matching ParamsConst entry.
 */
package com.syvolin.cloud.e911.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syvolin.base.bean.IYiStatistic
import com.syvolin.base.di.AppParams
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.cloud.R
import com.syvolin.cloud.config.ParamsConst
import com.syvolin.cloud.e911.E911ModuleManager
import javax.inject.Inject

class MoreInformationActivity:SimpleBarRootActivity() {

    @Inject
    lateinit var appParams: AppParams

    @Inject
    lateinit var yiStatistic: IYiStatistic


    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so appParams and yiStatistic are assigned before
        // any click can use them.
        E911ModuleManager.e911Component.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_activity_more_information)
        setTitle(R.string.activity_title_more_information)
        findViewById<TextView>(R.id.tvDisconnect).setOnClickListener(this)
        findViewById<TextView>(R.id.tvFaq).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Clicks from any other view id fall through with no action.
        when(v.id){
            R.id.tvFaq->{
                yiStatistic.with(this).event("e911_information_faq").report()
                startActivity(Intent(this,H5Activity::class.java)
                    .putExtra("path",appParams.buildUrl(ParamsConst.E911_FAQ)))
            }
            R.id.tvDisconnect->{
                yiStatistic.with(this).event("e911_information_disconnect").report()
                startActivity(Intent(this,H5Activity::class.java)
                    .putExtra("path",appParams.buildUrl(ParamsConst.E911_DISCONNECT)))
            }
        }
    }
}
