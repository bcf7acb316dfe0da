/*
 * Shows devices as a multi-select list, with a checked or unchecked icon on each row.
 * setDeviceInfos sets the data, adds the earlier selection to selectList, and installs a click
 * listener. That listener toggles the clicked device and posts the whole selection over RxBus as a
 * DeviceListHolder. While binding, DeviceHolder checks selectList to pick the icon, so a selection
 * survives rebinding. The status text is always hidden.
 */
package com.dorvania.yicamera.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.event.DeviceListHolder
import com.syvolin.base.RxBus
import java.util.ArrayList

class FeedbackDeviceSelectAdapter : BaseRecyclerAdapter() {
    private var deviceInfos: List<DeviceInfo>? = null
    /**
     * Membership uses DeviceInfo equality, because contains and remove compare with equals.
     */
    private val selectList : MutableList<DeviceInfo> = ArrayList<DeviceInfo>()

    override fun getItemCount(): Int {
        return deviceInfos?.size ?: 0
    }

    override fun onBindViewData(antsViewHolder: AntsViewHolder, position: Int) {
        (antsViewHolder as DeviceHolder).bindData(position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DeviceHolder {
        return DeviceHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.layout_cloud_device_manager_device_item,
                viewGroup, false
            )
        )
    }

    fun setDeviceInfos(deviceInfos: List<DeviceInfo>?, oldDeviceInfos: List<DeviceInfo>?) {
        this.deviceInfos = deviceInfos
        // These entries are added to whatever is already selected; nothing is cleared first.
        oldDeviceInfos?.forEach {
            selectList.add(it)
        }
        notifyDataSetChanged()
        // Each call replaces the listener. On a click, the listener reads this.deviceInfos at that
        // moment.
        setItemClickListener { view: View?, position: Int ->
            this.deviceInfos!![position].let {
                // Toggles the device: a first click adds it, a second click removes the first
                // equal entry.
                if (selectList.contains(it)){
                    selectList.remove(it)
                }else{
                    selectList.add(it)
                }
                notifyDataSetChanged()
                // A post is sent after every toggle, including one that leaves the selection
                // empty.
                RxBus.getInstance().post(DeviceListHolder(selectList))
            }

        }
    }

    inner class DeviceHolder(itemView: View) : AntsViewHolder(itemView) {
        fun bindData(position: Int) {
            // deviceInfo is null only when no list is set, and then getItemCount returns 0.
            val deviceInfo = if (deviceInfos == null) null else deviceInfos!![position]
            (itemView.findViewById<View>(R.id.tvDeviceName) as TextView).text = deviceInfo?.nickName
            (itemView.findViewById<View>(R.id.tvDeviceName) as TextView).setTextColor(
                itemView.context
                    .resources
                    .getColor(R.color.color_242424)
            )
            (itemView.findViewById<View>(R.id.tvStatus) as TextView).visibility = View.INVISIBLE
            selectList.contains(deviceInfo).let {
                if (it){
                    (itemView.findViewById<View>(R.id.ivSelect) as ImageView).setImageResource(R.drawable.ic_order_center_device_check)
                }else{
                    (itemView.findViewById<View>(R.id.ivSelect) as ImageView).setImageResource(R.drawable.ic_order_center_device_use)
                }
            }

        }

    }

}
