/*
 * Binds each row of the choose device list by reading the activity's `deviceList` directly. Both
 * the item count and the binding use that list, so the activity must notify this adapter after
 * changing it.
 */
package com.dorvania.yicamera.activity.cloud;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.bean.CloudDeviceInfo;

import java.io.File;

/**
 * The cameras of the choose device screen: each one's snapshot, name, whether it is chosen, and
 * why it can't be (in service, or no cloud support).
 */
class ChooseDeviceAdapter extends ItemClickAdapter {
    private final CloudInternationalChooseDeviceActivity activity;

    ChooseDeviceAdapter(CloudInternationalChooseDeviceActivity activity, int layoutId) {
        super(layoutId);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // The count comes from the activity's list at each call.
        return activity.deviceList.size();
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        CloudDeviceInfo device = activity.deviceList.get(position);
        ImageView icon = holder.getImageView(R.id.deviceIcon);
        // The snapshot file is decoded only when the path is set and the file exists; otherwise
        // the default picture is shown.
        if (device.imagePath != null && new File(device.imagePath).exists()) {
            icon.setImageBitmap(BitmapFactory.decodeFile(device.imagePath));
        } else {
            icon.setImageResource(R.drawable.img_camera_pic_def);
        }
        // The chosen mark is drawn through the icon's selected state.
        holder.getImageView(R.id.deviceSelectIcon).setSelected(device.selected);
        TextView stateText = holder.getTextView(R.id.deviceStateText);
        // The state text is hidden only for a supported camera whose `serviceState` is not 2. For
        // example, supported with state 2 shows the in-service text, and unsupported with state 0
        // shows the no-support text.
        if (device.cloudSupported && device.serviceState != 2) {
            stateText.setVisibility(View.GONE);
        } else {
            // When a camera is both unsupported and in state 2, the in-service text wins.
            stateText.setText(device.serviceState == 2 ? R.string.cloud_order_service_using : R.string.cloud_international_subscription_device_no_support);
            stateText.setVisibility(View.VISIBLE);
        }
        holder.getTextView(R.id.deviceNickname).setText(device.nickname);
    }
}
