/*
 * Shows the devices assigned to one address, below a header row. Each row looks up its device by
 * uid in the data source and shows that device's icon and nickname. setData replaces the whole
 * list and redraws every row.
 */
package com.syvolin.cloud.e911.adapter

import android.widget.ImageView
import android.widget.TextView

import com.dorvania.yicamera.adapter.BaseHeaderRecyclerAdapter
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.cloud.R
import com.syvolin.cloud.e911.bean.AddressDeviceInfo

/**
 * Row 0 is the header, so adapter positions are offset by one from deviceList indices.
 */
class EmergencyDeviceAdapter(var deviceDataSource: IDeviceDataSource) : BaseHeaderRecyclerAdapter(
    R.layout.cl_layout_emergency_device_item
) {
    private val deviceList = mutableListOf<AddressDeviceInfo>()

    // One extra row for the header view
    override fun getItemCount(): Int {
        return deviceList.size + 1
    }

    override fun onBindViewData(holder: BaseRecyclerAdapter.AntsViewHolder, position: Int) {
        // Position 1 maps to deviceList[0], position 2 to deviceList[1], and so on.
        val addressDeviceInfo = deviceList[position - 1]
        val deviceInfo = deviceDataSource.getDevice(addressDeviceInfo.uid)
        // If the data source has no device for this uid, the row's icon and name views are left
        // unchanged.
        if (deviceInfo != null) {
            holder.itemView.findViewById<ImageView>(R.id.tvDeviceIcon).setImageResource(deviceInfo.deviceIconRes)
            holder.itemView.findViewById<TextView>(R.id.tvDeviceName).text = deviceInfo.nickName
        }
    }

    /**
     * Copies the items into this adapter's own list, so it does not hold on to the caller's list
     * object.
     */
    fun setData(list: List<AddressDeviceInfo>) {
        deviceList.clear()
        deviceList.addAll(list)
        notifyDataSetChanged()
    }
}
