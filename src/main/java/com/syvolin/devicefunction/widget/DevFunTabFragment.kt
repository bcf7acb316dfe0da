/*
 * Shows one page of a cloud-service feature promotion and links it to purchase. onCreate reads a
 * tab index and a device uid from the fragment arguments. onCreateView then inflates the layout,
 * and initView uses that index to choose a matching image pair and title and description strings.
 * Tapping the open area starts the cloud purchase flow for the stored uid and reports a click
 * statistic. The fields must be set in onCreate before initView reads them, which matches the
 * fragment lifecycle order.
 */
package com.syvolin.devicefunction.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syvolin.base.BaseApplication
import com.syvolin.base.ui.BaseFragment
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.yiplayer.R

class DevFunTabFragment : BaseFragment() {

    /**
     * Selects which of the eight panels, 0 to 7, initView fills; any other value leaves the views
     * as the layout defines them.
     */
    private var tabId: Int = 0

    /**
     * onCreate overwrites the empty default with the "uid" argument, which is null when arguments
     * or that key are missing; the value is passed unchanged to the purchase call.
     */
    private var uid: String? = ""

    companion object {
        /**
         * Argument key for the tab index; the uid uses the literal key "uid" instead.
         */
        const val KEY_INDEX = "KEY_INDEX"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt already gives 0 for a missing key, and the elvis covers absent arguments,
        // so both cases show panel 0.
        tabId = arguments?.getInt(KEY_INDEX) ?: 0
        uid = arguments?.getString("uid")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With a null root the view is not attached here and root layout params from the XML are
        // not applied; the framework attaches the returned view.
        val view = inflater.inflate(R.layout.devfun_fragment_cloud_ad, null)
        initView(view)
        return view
    }


    private fun initView(view: View) {
        // The layout must contain all five ids with these widget types, otherwise these casts
        // throw.
        val ivBig = view.findViewById<View>(R.id.ivBig) as ImageView
        val ivContent = view.findViewById<View>(R.id.ivContent) as ImageView
        val tvTitle = view.findViewById<View>(R.id.tvTitle) as TextView
        val tvContent = view.findViewById<View>(R.id.tvContent) as TextView
        val llOpen = view.findViewById<View>(R.id.llOpen) as LinearLayout
        // Each branch sets both images and both texts as one set, e.g. tabId 3 shows the record
        // download icons with the New_31 title and New_38 description.
        when (tabId) {
            0 -> {
                ivBig.setImageResource(R.drawable.icon_big_playback)
                ivContent.setImageResource(R.drawable.icon_content_playback)
                tvTitle.text = resources.getString(R.string.h5_cloud_buy_Plan_New_30)
                tvContent.text = resources.getString(R.string.h5_cloud_buy_Plan_New_35)
            }
            1 -> {
                ivBig.setImageResource(R.drawable.icon_big_unlimited_storage)
                ivContent.setImageResource(R.drawable.icon_content_unlimited_storage)
                tvTitle.text = resources.getString(R.string.h5_cloud_buy_Plan_18)
                tvContent.text = resources.getString(R.string.h5_cloud_buy_Plan_New_36)
            }
            2 -> {
                ivBig.setImageResource(R.drawable.icon_big_encryupload)
                ivContent.setImageResource(R.drawable.icon_content_encryupload)
                tvTitle.text = resources.getString(R.string.h5_cloud_buy_Plan_20)
                tvContent.text = resources.getString(R.string.h5_cloud_buy_Plan_New_37)
            }
            3 -> {
                ivBig.setImageResource(R.drawable.icon_big_record_download)
                ivContent.setImageResource(R.drawable.icon_content_record_download)
                tvTitle.text = resources.getString(R.string.h5_cloud_buy_Plan_New_31)
                tvContent.text = resources.getString(R.string.h5_cloud_buy_Plan_New_38)
            }
            4 -> {
                ivBig.setImageResource(R.drawable.icon_big_multi_screen)
                ivContent.setImageResource(R.drawable.icon_content_multi_screen)
                tvTitle.text = resources.getString(R.string.h5_cloud_buy_Plan_23)
                tvContent.text = resources.getString(R.string.h5_cloud_buy_Plan_New_39)
            }
            5 -> {
                ivBig.setImageResource(R.drawable.icon_big_ai)
                ivContent.setImageResource(R.drawable.icon_content_ai)
                tvTitle.text = resources.getString(R.string.h5_cloud_buy_Plan_21)
                tvContent.text = resources.getString(R.string.h5_cloud_buy_Plan_New_40)
            }
            6 -> {
                ivBig.setImageResource(R.drawable.icon_big_pc_download)
                ivContent.setImageResource(R.drawable.icon_content_pc_download)
                tvTitle.text = resources.getString(R.string.h5_cloud_buy_Plan_New_32)
                tvContent.text = resources.getString(R.string.h5_cloud_buy_Plan_New_41)
            }
            7 -> {
                ivBig.setImageResource(R.drawable.icon_big_ad_free)
                ivContent.setImageResource(R.drawable.icon_content_ad_free)
                tvTitle.text = resources.getString(R.string.h5_cloud_buy_Plan_19)
                tvContent.text = resources.getString(R.string.h5_cloud_buy_Plan_New_42)
            }
        }
        // Attached whatever the tabId is; the uid field is read when the click happens, and no
        // first argument is given to openCloudPurchase.
        llOpen.setOnClickListener {
            CloudManager.getInstance().openCloudPurchase(null, uid)
            // The statistic event is reported after the purchase flow is requested, using this
            // fragment's current context.
            BaseApplication.getInstance().appComponent.yiStatistic.with(context).event("yiiot_camera_playback_privilege_gotobuy_click").report()
        }

    }


}
