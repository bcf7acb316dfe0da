/*
 * Fills the rows of item_camera_switch from a list of DeviceInfo, using ItemClickAdapter.
 * setDevices replaces the list and redraws the rows. Each row shows the device's nickname and a
 * status text chosen from STATES by its switchState.
 */
package com.dorvania.yicamera.adapter;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras of the home/away switch (CameraSwitchActivity): each row names a camera and where its
 * switch stands (DeviceInfo.switchState: 0 switching, 1 done, 2 failed, 3 skipped).
 */
public class SwitchDeviceListAdapter extends ItemClickAdapter {

    /**
     * The order must follow switchState values 0 to 3; any other value throws
     * ArrayIndexOutOfBoundsException in bindItem.
     */
    private static final int[] STATES = {R.string.switch_state_switching, R.string.switch_state_done,
            R.string.switch_state_failed, R.string.switch_state_skipped};

    private List<DeviceInfo> devices = new ArrayList<>();

    public SwitchDeviceListAdapter() {
        super(R.layout.item_camera_switch);
    }

    public void setDevices(List<DeviceInfo> devices) {
        // The given list is stored as is, not copied, so later edits by the caller appear only
        // after notifyDataSetChanged.
        this.devices = devices;
        notifyDataSetChanged();
    }

    public DeviceInfo getDevice(int position) {
        return devices.get(position);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        DeviceInfo device = devices.get(position);
        holder.getTextView(R.id.tvName).setText(device.getNickName());
        holder.getTextView(R.id.tvState).setText(STATES[device.switchState]);
    }
}
