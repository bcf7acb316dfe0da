/*
 * Shows a popup list of playback speed labels and reports the speed the user picks. The label set
 * depends on whether the device supports Speed2XSupport. The array and the highlighted index are
 * set once in init, and the inner adapter reads both to draw the rows. A tap goes through
 * onSpeedSelected, which may notify the listener and then always dismisses the popup. Set the
 * listener before the popup is shown, or selections are dropped.
 */
package com.syvolin.yiplayer.view

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.IDeviceInfo
import com.syvolin.base.view.AntsPopupWindow
import com.syvolin.yiplayer.R

open class CloudSpeedPopupWindow(var context: Activity, var cloudSpeedPosition:Int, var deviceInfo: IDeviceInfo) :
    AntsPopupWindow(context) {
    private var mOnResolutionSelectListener: OnCloudSpeedSelectListener? = null
    private var arrStrSpeeds: Array<String> = arrayOf()
    /**
     * Index of the highlighted row. It is never changed after init, so it always reflects the
     * position passed in.
     */
    private var speedPosition = 0
    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.widget_cloud_speed_select,null)
        contentView = rootView
        width = context.resources.getDimensionPixelSize(R.dimen.width_60dp)
        arrStrSpeeds = if (deviceInfo!!.isSupportFeature(DeviceFeature.Speed2XSupport)){
            context.resources.getStringArray(R.array.video_speed_2x_type)
        }else {
            context.resources.getStringArray(R.array.video_speed_type)
        }
        // -1 selects the last entry
        speedPosition = cloudSpeedPosition
        if (speedPosition == -1) {
            speedPosition = arrStrSpeeds.size - 1
        }
        // Each row is 40dp, so four labels give a 160dp popup. showAtLocation uses this height to
        // place the popup above its anchor.
        height = context.resources.getDimensionPixelSize(R.dimen.height_40dp) * arrStrSpeeds.size
        val marginTopLine = context.resources.getDimensionPixelSize(R.dimen.layout_margin_5dp)

        isFocusable = true
        isOutsideTouchable = true

        val rv: RecyclerView? = rootView.findViewById(R.id.rvSpeed)
        rv?.setHasFixedSize(true)
        rv?.layoutManager = LinearLayoutManager(context)
        rv?.adapter = SpeedAdapter().apply {
            // Every row tap passes the adapter position straight to onSpeedSelected.
            setItemClickListener { _, position ->
                onSpeedSelected(position)
            }
        }
    }

    inner class SpeedAdapter : BaseRecyclerAdapter(
        R.layout.widget_cloud_speed_select_item
    ) {
        override fun getItemCount(): Int {
            return arrStrSpeeds.size
        }

        override fun onBindViewData(holder: AntsViewHolder, position: Int) {
            val item = arrStrSpeeds[position]
            val textView = holder.getTextView(R.id.tvItemSpeed)
            textView.text = item
            // The current speed row is drawn in the accent color, and all other rows are drawn in
            // white.
            if (speedPosition == position) {
                textView.setTextColor(context.resources.getColor(R.color.color_4286FE))
            } else {
                textView.setTextColor(context.resources.getColor(R.color.white))
            }
        }
    }

    private fun onSpeedSelected(position: Int) {
        // Tapping the already highlighted row skips notification but still falls through to
        // dismiss.
        if (speedPosition != position) {
            val speedType = arrStrSpeeds[position]
            // A device with cloud16XSupport or cloudPlaybackSpeedAdjust notifies the listener with
            // the speed matching the chosen label.
            if (deviceInfo != null && (deviceInfo!!.isSupportFeature(DeviceFeature.cloud16XSupport) ||
                        deviceInfo!!.isSupportFeature(DeviceFeature.cloudPlaybackSpeedAdjust))){
                var intSpeed: Int
                // The label is matched against localized string resources, so the 8X label yields
                // 8. An unmatched label falls back to 1.
                if (speedType == context.getString(R.string.system_play_1X)) {
                    intSpeed = 1
                } else if (speedType == context.getString(R.string.system_play_2X)) {
                    intSpeed = 2
                } else if (speedType == context.getString(R.string.system_play_4X)) {
                    intSpeed = 4
                } else if (speedType == context.getString(R.string.system_play_8X)) {
                    intSpeed = 8
                } else if (speedType == context.getString(R.string.system_play_16X)) {
                    intSpeed = 16
                } else if (speedType == context.getString(R.string.system_play_32X)) {
                    intSpeed = 32
                } else {
                    intSpeed = 1
                }

                mOnResolutionSelectListener?.onCloudSpeedSelect(position, intSpeed, speedType)
            }

        }
        // The popup closes after every tap, whether or not the listener was called.
        dismiss()
    }

    fun showAtLocation(view: View) {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        // The x value centers a 60dp-wide popup on the anchor: for an anchor at x=100 with width
        // 200, and 60dp equal to 60px, x = 100 + 100 - 30 = 170. The y value puts the popup's
        // bottom edge at the anchor's top.
        showAtLocation(
            view,
            Gravity.NO_GRAVITY,
            location[0] + view.width / 2 - context.resources.getDimensionPixelSize(R.dimen.width_60dp) / 2,
            location[1] - height
        )
    }

    /**
     * Only one listener is kept, so a later call replaces the earlier one.
     */
    fun setOnCloudSpeedSelectListener(onResolutionSelectListener: OnCloudSpeedSelectListener) {
        mOnResolutionSelectListener = onResolutionSelectListener
    }

    interface OnCloudSpeedSelectListener {
        /**
         * Receives the row index, the integer multiplier derived from the label, and the label
         * text itself.
         */
        fun onCloudSpeedSelect(speedPosition: Int, speed: Int, speedText: String)
    }
}
