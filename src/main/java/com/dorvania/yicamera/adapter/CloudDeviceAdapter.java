package com.dorvania.yicamera.adapter;

import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras of a cloud order's plan to choose from (`CloudDeviceManagerActivity`): each row
 * names the camera, marks it when it is chosen for the plan and says so when another plan has it.
 */
public class CloudDeviceAdapter extends ItemClickAdapter {

    private List<DeviceListItem> items = new ArrayList<>();

    public CloudDeviceAdapter() {
        super(R.layout.layout_cloud_device_manager_device_item);
    }

    public void setData(List<DeviceListItem> items) {
        this.items = items == null ? new ArrayList<DeviceListItem>() : items;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        DeviceListItem item = items.get(position);
        holder.getTextView(R.id.tvDeviceName).setText(item.nickName);
        boolean onOtherPlan = item.type == 2 && !item.checked;
        holder.getTextView(R.id.tvStatus).setVisibility(onOtherPlan ? View.VISIBLE : View.INVISIBLE);
        holder.getTextView(R.id.tvStatus).setText(R.string.cloud_order_service_using);
        holder.getImageView(R.id.ivSelect).setImageResource(item.checked
                ? R.drawable.ic_order_center_device_check : R.drawable.ic_order_center_device_use);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
