/*
 * Shows devices in two sections, each under a header row. The first section holds unlinked devices
 * that can be ticked; the second holds linked devices, which are shown dimmed and have no
 * checkbox. Each row's name and icon are looked up by uid through IDeviceDataSource. The
 * allSelected flag drives the select-all header. It is recomputed after each tick, and a click on
 * the header toggles it and rewrites every unlinked entry.
 */
package com.syvolin.cloud.e911.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.common.AppLog;
import com.syvolin.cloud.R;
import com.syvolin.cloud.e911.bean.AddressDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设备列表
 */
public class SelectDeviceAdapter extends BaseRecyclerAdapter {
    public static final int VIEW_DEVICE_ABLE = 0;
    public static final int VIEW_DEVICE_UNABLE = 1;
    public static final int VIEW_HEAD1 = 2;
    public static final int VIEW_HEAD2 = 3;

    private IDeviceDataSource deviceDataSource;
    private List<AddressDeviceInfo> linkedDeviceList = new ArrayList<>();                   // 已经关联过的设备列表
    private List<Map.Entry<String, AddressDeviceInfo>> unlinkedDeviceList = new ArrayList<>();  // 未关联过的设备列表

    /**
     * True while at least one unlinked entry is unselected, or while the list is empty. In that
     * state the header offers to select all.
     */
    private boolean allSelected = true;

    // 更新设备图标
    private void updateDeviceImage(DeviceInfo2 deviceInfo, ImageView imageView) {
        imageView.setImageResource(deviceInfo.getDeviceIconRes());
    }

    public SelectDeviceAdapter(IDeviceDataSource deviceDataSource) {
        super(R.layout.cl_layout_select_device_item);
        this.deviceDataSource = deviceDataSource;
    }

    /**
     * Keeps the caller's list rather than a copy and does not notify the adapter, so the caller
     * must refresh the view.
     */
    public void setLinkedDeviceList(List<AddressDeviceInfo> deviceList) {
        linkedDeviceList = deviceList;
    }

    /**
     * Recomputes allSelected from the new entries; like the linked setter, it triggers no refresh.
     */
    public void setUnlinkedDeviceList(List<Map.Entry<String, AddressDeviceInfo>> deviceList) {
        unlinkedDeviceList = deviceList;
        checkAllSelect();
    }

    @Override
    public int getItemCount() {
        // 最前面一行是Title, 后面一行是Title_2
        return unlinkedDeviceList.size() + linkedDeviceList.size() + 2;
    }

    /**
     * With n unlinked devices, row 0 is the first header, rows 1 to n are unlinked devices, row
     * n+1 is the second header, and later rows are linked devices. For example, with n = 3 the
     * second header sits at row 4.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_HEAD1;
        }

        if (position == unlinkedDeviceList.size() + 1) {
            return VIEW_HEAD2;
        }

        if (position > unlinkedDeviceList.size() + 1) {
            return VIEW_DEVICE_UNABLE;
        }

        return VIEW_DEVICE_ABLE;
    }

    /**
     * Returns the same list the adapter edits, so taps on rows change the selected flags seen by
     * its reader.
     */
    public List<Map.Entry<String, AddressDeviceInfo>> getUnlinkedDeviceList() {
        return unlinkedDeviceList;
    }

    @Override
    public void onBindViewData(AntsViewHolder viewHolder, int position) {
        if (getItemViewType(position) == VIEW_DEVICE_UNABLE) {
            // Skips both headers and the unlinked rows. With 3 unlinked devices, row 5 maps to
            // linked index 0.
            final int pos = position - 2 - unlinkedDeviceList.size();

            // An index out of range, or a uid the data source can't find, is logged and the row is
            // left unchanged.
            if (pos < 0 || pos >= linkedDeviceList.size()) {
                AppLog.errorSafe("linked list range out of bound " + pos);
                return;
            }

            DeviceInfo2 deviceInfo = deviceDataSource.getDeviceInfo(linkedDeviceList.get(pos).getUid());
            if (deviceInfo == null) {
                AppLog.errorSafe("can't find linked device " + linkedDeviceList.get(pos).getUid());
                return;
            }

            ImageView imageView = viewHolder.itemView.findViewById(R.id.ivDeviceIcon);
            updateDeviceImage(deviceInfo, imageView);

            TextView deviceName = viewHolder.itemView.findViewById(R.id.tvDeviceName);
            deviceName.setText(deviceInfo.getNickName());
            TextView deviceStatus = viewHolder.itemView.findViewById(R.id.tvDeviceStatus);

            ImageView checkbox = viewHolder.itemView.findViewById(R.id.ivDeviceCheck);
            // Linked rows are drawn dimmed, with the status text shown and the checkbox hidden.
            imageView.setAlpha(0.85f);
            deviceName.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.color_333333));
            deviceStatus.setVisibility(View.VISIBLE);
            checkbox.setVisibility(View.GONE);
        } else if (getItemViewType(position) == VIEW_DEVICE_ABLE) {
            final int pos = position - 1;

            if (pos < 0 || pos >= unlinkedDeviceList.size()) {
                AppLog.errorSafe("unlinked list range out of bound " + pos);
                return;
            }

            AddressDeviceInfo addressDeviceInfo = unlinkedDeviceList.get(pos).getValue();
            DeviceInfo2 deviceInfo = deviceDataSource.getDeviceInfo(addressDeviceInfo.getUid());
            if (deviceInfo == null) {
                AppLog.errorSafe("can't find unlinked device " + unlinkedDeviceList.get(pos).getValue().getUid());
                return;
            }

            ImageView imageView = viewHolder.itemView.findViewById(R.id.ivDeviceIcon);
            updateDeviceImage(deviceInfo, imageView);

            TextView deviceName = viewHolder.itemView.findViewById(R.id.tvDeviceName);
            deviceName.setText(deviceInfo.getNickName());

            TextView deviceStatus = viewHolder.itemView.findViewById(R.id.tvDeviceStatus);

            ImageView checkbox = viewHolder.itemView.findViewById(R.id.ivDeviceCheck);
            imageView.setAlpha(1.0f);
            deviceName.setTextColor(viewHolder.itemView.getContext().getResources().getColor(R.color.color_242424));
            deviceStatus.setVisibility(View.GONE);
            checkbox.setVisibility(View.VISIBLE);
            // The selection lives on the entry rather than in the view, so it survives row
            // recycling.
            checkbox.setSelected(addressDeviceInfo.getSelected());

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the entry, recomputes allSelected, then refreshes every row so the
                    // header label follows.
                    addressDeviceInfo.setSelected(!addressDeviceInfo.getSelected());
                    checkAllSelect();
                    notifyDataSetChanged();
                }
            });
        } else if (getItemViewType(position) == VIEW_HEAD1) {

            TextView selectAll = viewHolder.itemView.findViewById(R.id.tvSelectAll);

            // False means every unlinked device is ticked, and the label then changes to cancel.
            if (allSelected) {
                selectAll.setTextColor(selectAll.getResources().getColor(R.color.color_00BAAD));
                selectAll.setText(R.string.select_device_list_select);
            } else {
                selectAll.setTextColor(selectAll.getResources().getColor(R.color.color_383838));
                selectAll.setText(R.string.system_cancel);

            }

            // With no unlinked devices there is nothing to select, so the header is disabled.
            if (unlinkedDeviceList.size() == 0) {
                selectAll.setEnabled(false);
            } else {
                selectAll.setEnabled(true);
            }

            // Flips the flag first, then writes its inverse to every entry: starting from true,
            // this selects all entries; starting from false, it clears them.
            selectAll.setOnClickListener(v -> {
                allSelected = !allSelected;
                checkAll();
                notifyDataSetChanged();
            });
        }
    }

    /**
     * Sets each entry's flag to the opposite of allSelected, so the caller must flip allSelected
     * first.
     */
    private void checkAll() {
        for (Map.Entry<String, AddressDeviceInfo> entry : unlinkedDeviceList) {
            entry.getValue().setSelected(!allSelected);
        }
    }

    /**
     * Becomes true at the first unselected entry. For example, flags true, false, true give true,
     * and all-true flags give false.
     */
    private void checkAllSelect() {
        allSelected = false;
        for (Map.Entry<String, AddressDeviceInfo> entry : unlinkedDeviceList) {
            if (!entry.getValue().getSelected()) {
                allSelected = true;
                break;
            }
        }

        if (unlinkedDeviceList.size() == 0) {
            allSelected = true;
        }
    }

    /**
     * Only the two header types get their own layouts. Both kinds of device row go to the base
     * class, which received the item layout in the constructor.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_HEAD1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cl_layout_select_device_head1, parent, false);
            return new AntsViewHolder(view);
        }

        if (viewType == VIEW_HEAD2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cl_layout_select_device_head2, parent, false);
            return new AntsViewHolder(view);
        }

        return super.onCreateViewHolder(parent, viewType);
    }
}
