/*
 * Shows a small popup for choosing a playback speed multiplier of 1, 2, 4 or 8. The constructor
 * inflates the layout, drops the 4x and 8x rows for devices that pass the device check, and colors
 * the row that matches speedMode. showAtLocation(View) places the popup just above an anchor view.
 * onClick reports a new speed through the registered listener and then always dismisses. The 8x
 * choice also needs the device's cloud info to be in service, or a Yihome device; otherwise a
 * custom toast is shown instead.
 */
package com.syvolin.yiplayer.view

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.view.AntsPopupWindow
import com.syvolin.cloud.newCloud.manager.CloudManager
import com.syvolin.yiplayer.R

open class SDSpeedPopupWindow(var context: Activity, var speedMode: Int, var deviceInfo: IDeviceInfo)
    : AntsPopupWindow(context), View.OnClickListener {

    /**
     * The single listener, null until setOnSDSpeedSelectListener is called; onClick uses safe
     * calls, so clicks made before a listener is set are dropped without error.
     */
    private var mOnResolutionSelectListener: OnSDSpeedSelectListener? = null

    /**
     * Receives the chosen multiplier (1, 2, 4 or 8), and only when it differs from the speedMode
     * the popup was built with.
     */
    interface OnSDSpeedSelectListener {
        fun onSDSpeedSelect(speed: Int)
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.widget_speed_select, null)
        contentView = view
        width = context.resources.getDimensionPixelSize(R.dimen.width_60dp)
        height = context.resources.getDimensionPixelSize(R.dimen.height_125dp)
        isFocusable = true
        isOutsideTouchable = true

        val speedCtl = view.findViewById<View>(R.id.llSpeed)
        val tv1X = view.findViewById<TextView>(R.id.tv1X)
        tv1X.setOnClickListener(this)
        val tv2X = view.findViewById<TextView>(R.id.tv2X)
        tv2X.setOnClickListener(this)
        val tv4X = view.findViewById<TextView>(R.id.tv4X)
        tv4X.setOnClickListener(this)
        val tv8X = view.findViewById<TextView>(R.id.tv8X)
        tv8X.setOnClickListener(this)

        // Devices passing both checks keep only the 1x and 2x rows. The window height and the
        // llSpeed container height both shrink to 85dp, so no empty space is left; showAtLocation
        // reads this reduced height to place the popup above the anchor.
        if (deviceInfo.isYihomeDevice && deviceInfo.isSupportFeature(DeviceFeature.Speed2XSupport) ){
            tv2X.visibility = View.VISIBLE
            tv4X.visibility = View.GONE
            tv8X.visibility = View.GONE
            this.height = context.resources.getDimensionPixelSize(R.dimen.height_85dp)

            speedCtl.layoutParams?.height = context.resources.getDimensionPixelSize(R.dimen.height_85dp)
        }

        // Highlights the current speed with color_4286FE and sets the other rows to white; any
        // other speedMode value leaves the layout's default colors.
        if (speedMode == 1) {
            tv1X.setTextColor(context.resources.getColor(R.color.color_4286FE))
            tv2X.setTextColor(context.resources.getColor(R.color.white))
            tv4X.setTextColor(context.resources.getColor(R.color.white))
            tv8X.setTextColor(context.resources.getColor(R.color.white))
        } else if (speedMode == 2) {
            tv1X.setTextColor(context.resources.getColor(R.color.white))
            tv2X.setTextColor(context.resources.getColor(R.color.color_4286FE))
            tv4X.setTextColor(context.resources.getColor(R.color.white))
            tv8X.setTextColor(context.resources.getColor(R.color.white))
        } else if (speedMode == 4) {
            tv1X.setTextColor(context.resources.getColor(R.color.white))
            tv2X.setTextColor(context.resources.getColor(R.color.white))
            tv4X.setTextColor(context.resources.getColor(R.color.color_4286FE))
            tv8X.setTextColor(context.resources.getColor(R.color.white))
        } else if (speedMode == 8) {
            tv1X.setTextColor(context.resources.getColor(R.color.white))
            tv2X.setTextColor(context.resources.getColor(R.color.white))
            tv4X.setTextColor(context.resources.getColor(R.color.white))
            tv8X.setTextColor(context.resources.getColor(R.color.color_4286FE))
        }
    }

    /**
     * Builds a toast from a custom padded TextView whose text fills abilities_unsubcribe_warn with
     * the 8x ability name, shown for a long duration near the bottom and offset 200 px upward.
     */
    private fun show8xSpeedModeToast() {
        val toastFullTv = TextView(context)
        val toastContent =
            context.getString(R.string.abilities_unsubcribe_warn, context.getString(R.string.ability_name_time_sd_fast_video_8))
        toastFullTv.text = toastContent
        toastFullTv.setTextColor(context.resources.getColor(android.R.color.white))
        toastFullTv.textSize = 14f
        toastFullTv.setPadding(
            context.resources.getDimensionPixelSize(R.dimen.layout_margin_20dp),
            context.resources.getDimensionPixelSize(R.dimen.layout_margin_10dp),
            context.resources.getDimensionPixelSize(R.dimen.layout_margin_20dp),
            context.resources.getDimensionPixelSize(R.dimen.layout_margin_10dp),
        )
        toastFullTv.setBackgroundResource(R.drawable.bg_head_shake_prompt)
        val toast = Toast(context)
        toast.view = toastFullTv
        toast.setGravity(Gravity.BOTTOM, 0, 200)
        toast.duration = Toast.LENGTH_LONG
        toast.show()
    }

    /**
     * Centers the popup horizontally on the anchor and puts its bottom edge on the anchor's top.
     * Example: anchor at x=300, 100 px wide, popup 60dp = 180 px: x = 300 + 50 - 90 = 260; y =
     * anchor top minus the 125dp or 85dp height set in the constructor.
     */
    fun showAtLocation(view: View) {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.width / 2 - context.resources.getDimensionPixelSize(R.dimen.width_60dp) / 2, location[1] - height)
    }

    fun setOnSDSpeedSelectListener(onResolutionSelectListener: OnSDSpeedSelectListener) {
        this.mOnResolutionSelectListener = onResolutionSelectListener
    }

    /**
     * Tapping the speed already in use sends no callback, and an unknown view id also falls
     * through; in every case the popup is dismissed at the end.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.tv1X) {
            if (speedMode != 1) {
                mOnResolutionSelectListener?.onSDSpeedSelect(1)
            }
        } else if (v?.id == R.id.tv2X) {
            if (speedMode != 2) {
                mOnResolutionSelectListener?.onSDSpeedSelect(2)
            }
        } else if (v?.id == R.id.tv4X) {
            if (speedMode != 4) {
                mOnResolutionSelectListener?.onSDSpeedSelect(4)
            }
        } else if (v?.id == R.id.tv8X) {
            if (speedMode != 8) {
                // A null cloud info result fails the `== true` test, so 8x is then allowed only
                // for Yihome devices.
                val cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(deviceInfo.uid)
                if(cloudInfo?.isInService == true || deviceInfo.isYihomeDevice){
                    mOnResolutionSelectListener?.onSDSpeedSelect(8)
                }else{
                    show8xSpeedModeToast()
                }
            }
        }
        this.dismiss()
    }
}
