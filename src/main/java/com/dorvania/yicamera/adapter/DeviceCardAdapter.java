/*
 * Binds DeviceInfo cards from the list given to setDevices, which also records whether the cloud
 * is ready and which uid it belongs to, then redraws. Each bind sets the name, shows the offline
 * mark for cameras that are not online and the share button only for shareType 0. It also attaches
 * fresh listeners that capture that card's device and position. Cloud taps choose between the
 * activation guide and onCloudClick at tap time, while message, share and settings taps go
 * straight to the OnCardActionListener.
 */
package com.dorvania.yicamera.adapter;

import android.content.Context;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.CloudFreeInfo;
import com.dorvania.yicamera.bean.DeviceInfo;

import java.util.List;

/**
 * The cameras as cards (the camera list's card, item_camera_list): a tap on a card goes to the
 * item click listener, a tap on its cloud, message, share or settings button to the
 * {@link OnCardActionListener}. The camera whose cloud is ready (the uid of a
 * CloudAccountEvent) offers its free plan's guide from its cloud button.
 */
public class DeviceCardAdapter extends ItemClickAdapter {

    /** Told of the buttons of a card. */
    public interface OnCardActionListener {
        void showCloudActivateGuide(CloudFreeInfo info);

        void onMessageClick(DeviceInfo deviceInfo, int position);

        void onRemoveClick(DeviceInfo deviceInfo, int position);

        void onSettingClick(DeviceInfo deviceInfo, int position);

        void onCloudClick(DeviceInfo deviceInfo, int position);

        void onTimelapseClick(DeviceInfo deviceInfo, int position);

        void onShareClick(DeviceInfo deviceInfo, int position);

        void onDetailClick(DeviceInfo deviceInfo, int position);
    }

    private final boolean removable;
    private List<DeviceInfo> devices;
    private boolean cloudReady;
    private String cloudAccount;
    private OnCardActionListener listener;

    /** removable: a long press on a card asks to remove its camera. */
    public DeviceCardAdapter(Context context, boolean removable) {
        super(R.layout.item_camera_list);
        this.removable = removable;
    }

    public void setOnCardActionListener(OnCardActionListener listener) {
        this.listener = listener;
    }

    public void setDevices(List<DeviceInfo> devices, boolean cloudReady, String cloudAccount) {
        this.devices = devices;
        this.cloudReady = cloudReady;
        this.cloudAccount = cloudAccount;
        notifyDataSetChanged();
    }

    /**
     * Needs setDevices to have run first; only getItemCount treats a null list as empty.
     */
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public int getItemCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public void bindItem(ViewHolder holder, final int position) {
        // The device and position are captured for this card's listeners at bind time, and
        // position is not read again on tap.
        final DeviceInfo device = devices.get(position);
        holder.getTextView(R.id.tvCameraName).setText(device.nickName);
        holder.getView(R.id.viewOffline).setVisibility(device.online ? View.GONE : View.VISIBLE);
        holder.getView(R.id.ll_share).setVisibility(device.shareType == 0 ? View.VISIBLE : View.GONE);
        holder.getView(R.id.tvCameraCloud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudFreeInfo free = device.getCloudActivate();
                // The guide shows only when all three hold: setDevices said the cloud is ready,
                // this card's UID matches the stored account, and the camera has activation info.
                // Otherwise, for example when the cloud is ready but the uid belongs to another
                // camera, the tap goes to onCloudClick.
                if (cloudReady && device.UID.equals(cloudAccount) && free != null) {
                    listener.showCloudActivateGuide(free);
                } else {
                    listener.onCloudClick(device, position);
                }
            }
        });
        holder.getView(R.id.tvCameraMsg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageClick(device, position);
            }
        });
        holder.getView(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClick(device, position);
            }
        });
        holder.getView(R.id.tvCameraSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSettingClick(device, position);
            }
        });
        // This is set only when removable is true, and removable is final, so a non-removable
        // adapter never gives any card a long-press listener.
        if (removable) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so it does not also count as a tap
                    // on the card.
                    listener.onRemoveClick(device, position);
                    return true;
                }
            });
        }
    }
}
