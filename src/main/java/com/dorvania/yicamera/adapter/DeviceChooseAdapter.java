/*
 * Renders each cloud device entry in a list as a row showing its display name, its current service
 * state, a thumbnail loaded from local storage and an optional mask overlay. getView inflates a
 * row once and keeps its child views in a ViewHolder stored as the row's tag, so recycled rows
 * only rebind data. The state text comes from getOrderState, and the mask depends on the device
 * record held by DeviceManager for the same uid.
 */
package com.dorvania.yicamera.adapter;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.CloudDeviceInfo;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.device.DeviceManager;
import com.syvolin.base.permission.PermissionUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.List;

public class DeviceChooseAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference from the constructor and read directly by getCount, getItem and getView,
     * so a caller that edits the list must also call notifyDataSetChanged.
     */
    private List<CloudDeviceInfo> cloudDeviceInfoList;
    /**
     * Both storage permissions must be granted before the thumbnail file is read.
     */
    private String[] permissionArray = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
            , Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public DeviceChooseAdapter(Context mContext, List<CloudDeviceInfo> cloudDeviceInfoList) {
        this.mContext = mContext;
        this.cloudDeviceInfoList = cloudDeviceInfoList;
    }

    /**
     * Maps serviceState to a string resource: 0 picks one of two resources depending on
     * RegionConfig.isChinaServer(), 1 and 2 each have their own, and any other value keeps the
     * initial default, the same resource as 2.
     */
    private int getOrderState(int states) {
        int id = R.string.cloud_order_service_using;
        switch (states) {
            case 0:
                id = RegionConfig.isChinaServer() ? R.string.cloud_order_service_no_data : R.string.cloud_international_subscription_no_subscription;
                break;
            case 1:
                id = R.string.cloud_order_service_used;
                break;
            case 2:
                id = R.string.cloud_order_service_using;
                break;
        }
        return id;
    }

    @Override
    public int getCount() {
        return cloudDeviceInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return cloudDeviceInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        CloudDeviceInfo cloudDeviceInfo = cloudDeviceInfoList.get(position);
        // A null view means nothing can be recycled, so a row is inflated and its children are
        // looked up once; otherwise the holder saved in the tag is reused.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_cloud_device_choose, null);
            holder.nameView = (TextView) view.findViewById(R.id.deviceName);
            holder.stateView = (TextView) view.findViewById(R.id.deviceState);
            holder.iconView = (ImageView) view.findViewById(R.id.deviceIcon);
            holder.iconMaskView = (ImageView) view.findViewById(R.id.deviceIconMask);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Held in a final local as the target of the asynchronous load below.
        final ImageView icon = holder.iconView;
        String strSurplusDay = CloudOrderRepository.getCameraName(mContext, cloudDeviceInfo.uid, cloudDeviceInfo.nickname);
        holder.nameView.setText(mContext.getString(R.string.cloud_payment_order_device_name) + strSurplusDay);
        holder.stateView.setText(mContext.getString(R.string.cloud_order_service_current_state) +  mContext.getString(getOrderState(cloudDeviceInfo.serviceState)));
        // The image loads only when the file exists and both permissions are held; imagePath must
        // be non-null, since the File constructor rejects null.
        if (new File(cloudDeviceInfo.imagePath).exists() && PermissionUtil.hasPermissions(mContext, permissionArray)) {
            // Skipping both caches makes each bind read the file again, and thumbnail(0.5f) first
            // shows a half-size version while the full image loads.
            Glide.with(mContext)
                    .asBitmap()
                    .load(cloudDeviceInfo.imagePath)
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.img_camera_pic_def)
                    .centerCrop()
                    .into(icon);

        } else {
            // Clearing cancels any load still pending from this row's earlier use, which could
            // otherwise replace the default image once it finished.
            Glide.with(mContext).clear(holder.iconView);
            holder.iconView.setImageResource(R.drawable.img_camera_pic_def);
        }
        DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceInfo(cloudDeviceInfo.uid);
        // The mask shows only when maskFlag is 1; any other value, or a uid unknown to
        // DeviceManager, hides it.
        if (deviceInfo != null) {
            if (deviceInfo.maskFlag == 1) {
                holder.iconMaskView.setVisibility(View.VISIBLE);
            } else {
                holder.iconMaskView.setVisibility(View.GONE);
            }
        } else {
            holder.iconMaskView.setVisibility(View.GONE);
        }
        return view;
    }

    private final class ViewHolder {
        public TextView nameView, stateView;
        public ImageView iconView;
        public ImageView iconMaskView;
    }
}
