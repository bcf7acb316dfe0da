package com.dorvania.yicamera.adapter;

import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.DeviceListItem;
import com.dorvania.yicamera.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras of a cloud order's plan to choose from (`CloudDeviceManagerActivity`): each row
 * names the camera, marks it when it is chosen for the plan and says so when another plan has it.
 * In the order center's camera page (`CloudDeviceFragment`, list mode) each row is a camera of the
 * account with its plan's time.
 */
public class CloudDeviceAdapter extends ItemClickAdapter {

    private List<DeviceListItem> items = new ArrayList<>();
    private List<DeviceInfo> devices;
    private boolean selectGridLayout;

    public CloudDeviceAdapter() {
        super(R.layout.layout_cloud_device_manager_device_item);
    }

    public void setData(List<DeviceListItem> items) {
        this.items = items == null ? new ArrayList<DeviceListItem>() : items;
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        if (devices != null) {
            bindDevice(holder, devices.get(position));
            return;
        }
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
        return devices != null ? devices.size() : items.size();
    }

    public void setListener(final DeviceAdapterHolder.DeviceItemListener listener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                listener.onItemClick(view, position);
            }
        });
    }

    /** The account's cameras (list mode), with the cloud cameras the server holds. */
    public void refreshData(List<DeviceListItem> items, List<DeviceInfo> devices) {
        this.items = items == null ? new ArrayList<DeviceListItem>() : items;
        this.devices = devices;
        notifyDataSetChanged();
    }

    public boolean isSelectGridLayout() {
        return selectGridLayout;
    }

    public void setSelectGridLayout(boolean selectGridLayout) {
        this.selectGridLayout = selectGridLayout;
        notifyDataSetChanged();
    }

    /** A camera's row: its name and its plan's time by its place in the page's order. */
    private void bindDevice(ViewHolder holder, DeviceInfo device) {
        holder.itemView.setTag(device);
        holder.getTextView(R.id.tvDeviceName).setText(device.nickName);
        holder.getImageView(R.id.ivSelect).setVisibility(View.GONE);
        String end = TimeUtils.formatDate(device.cloudEndTime);
        android.content.Context context = holder.itemView.getContext();
        String state;
        if (device.cloudStartTime == 0L && device.cloudEndTime == 0L) {
            state = context.getString(R.string.cloud_international_subscription_no_subscription);
        } else if (device.cloudStatus == 1) {
            state = context.getString(R.string.order_center_over_time_2, end);
        } else if (device.cloudStatus == 3) {
            state = context.getString(R.string.order_center_over_time_3, end);
        } else {
            state = context.getString(R.string.order_center_over_time_1, end);
        }
        holder.getTextView(R.id.tvStatus).setVisibility(View.VISIBLE);
        holder.getTextView(R.id.tvStatus).setText(state);
    }
}
