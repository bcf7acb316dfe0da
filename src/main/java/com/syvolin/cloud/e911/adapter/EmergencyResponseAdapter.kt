/*
 * Lists service addresses, one row per address after a header row. Each row formats the address
 * text and nests an EmergencyDeviceAdapter that lists the address's devices. An arrow opens and
 * closes that device list. Taps on the row, on the nested device header or on a device are all
 * passed to OnAddressEditListener with that row's AddressInfo. setData replaces the addresses and
 * redraws everything.
 */
package com.syvolin.cloud.e911.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvania.yicamera.adapter.BaseHeaderRecyclerAdapter
import com.dorvania.yicamera.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.IDeviceDataSource
import com.syvolin.cloud.R
import com.syvolin.cloud.e911.bean.AddressInfo

class EmergencyResponseAdapter(var deviceDataSource: IDeviceDataSource, var onAddressEditListener: OnAddressEditListener) : BaseHeaderRecyclerAdapter(
    R.layout.cl_layout_emergency_response_item
) {
    private val addressList = mutableListOf<AddressInfo>()

    // One extra row for the header view
    override fun getItemCount(): Int {
        return addressList.size + 1
    }

    override fun onBindViewData(holder: BaseRecyclerAdapter.AntsViewHolder, position: Int) {
        // Position 0 is the header row and binds nothing here. Positions from 1 on map to
        // addressList[position - 1].
        if (position > 0) {
            val addressInfo = addressList[position - 1]
            holder.itemView.findViewById<RecyclerView>(R.id.rvServiceDevice).layoutManager = LinearLayoutManager(holder.itemView.context)
            holder.itemView.findViewById<RecyclerView>(R.id.rvServiceDevice).isNestedScrollingEnabled = false
            // A new nested adapter and header view are built on every bind. This makes each row's
            // device list and click handlers capture the addressInfo of the row being bound.
            val deviceAdapter = EmergencyDeviceAdapter(deviceDataSource)
            val deviceHeader = LayoutInflater.from(holder.itemView.context).inflate(R.layout.cl_layout_device_header,null,false)
            deviceAdapter.setHeaderView(deviceHeader)
            // Tapping the device header reports onDeviceEdit with the whole address rather than a
            // single device.
            deviceHeader.setOnClickListener {
                onAddressEditListener.onDeviceEdit(addressInfo)
            }
            deviceAdapter.setItemClickListener(object :BaseRecyclerAdapter.OnItemClickListener{
                // The inner position is ignored, so tapping any device reports the same
                // onDeviceEdit call as tapping the header.
                override fun onItemClick(view: View?, position: Int) {
                    onAddressEditListener.onDeviceEdit(addressInfo)
                }
            })
            deviceAdapter.setData(addressInfo.deviceList)
            holder.itemView.findViewById<RecyclerView>(R.id.rvServiceDevice).adapter = deviceAdapter

            // Tapping anywhere else on the row reports onAddressEdit.
            holder.itemView.setOnClickListener {
                onAddressEditListener.onAddressEdit(addressInfo)
            }

            // Builds two lines of text. With line1 L, city C, state S and zip Z it gives "L\nC, S
            // Z". When the city is empty, the second line is just "S Z".
            val addressSb = StringBuilder()
            addressSb.append(addressInfo.line1).append("\n")
            if (!TextUtils.isEmpty(addressInfo.city)) {
                addressSb.append(addressInfo.city).append(", ")
            }
            addressSb.append(addressInfo.state).append(" ").append(addressInfo.zip)
            holder.itemView.findViewById<TextView>(R.id.tvAddress).text = addressSb.toString()

            // Toggles llDeviceList between visible and gone, showing the down icon when collapsed
            // and the up icon when expanded. This open or closed state is kept only in the views,
            // not in addressList.
            holder.itemView.findViewById<ImageView>(R.id.ivAddressOperat).setOnClickListener {
                if (holder.itemView.findViewById<LinearLayout>(R.id.llDeviceList).visibility == View.VISIBLE) {
                    holder.itemView.findViewById<LinearLayout>(R.id.llDeviceList).visibility = View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.ivAddressOperat).setImageResource(R.drawable.ic_emergency_response_down)

                } else {
                    holder.itemView.findViewById<LinearLayout>(R.id.llDeviceList).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.ivAddressOperat).setImageResource(R.drawable.ic_emergency_response_up)

                }
            }
        }
    }

    /**
     * Copies the addresses into this adapter's own list and rebinds every row. Every rebind builds
     * fresh nested device adapters.
     */
    fun setData(list: List<AddressInfo>) {
        addressList.clear()
        addressList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Implemented by the host; both callbacks receive the AddressInfo of the row the tap came
     * from.
     */
    interface OnAddressEditListener {
        fun onAddressEdit(addressInfo: AddressInfo)
        fun onDeviceEdit(addressInfo: AddressInfo)
    }
}
