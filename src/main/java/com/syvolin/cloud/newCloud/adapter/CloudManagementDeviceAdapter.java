/*
 * Binds cloud-service rows for a list of devices in a RecyclerView, using either a linear or a
 * grid layout style. Each bind reads the device's cloud status from the CloudManager singleton by
 * uid. It turns that status into a state label, a text colour, an expiry line, and the choice
 * between showing the state text or the tip text. The style set through setCurrentLayoutStyle
 * decides both which item layout onCreateViewHolder inflates and which background onBindViewData
 * sets.
 */
package com.syvolin.cloud.newCloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.CloudServiceStatus;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.util.DateUtil2;
import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import java.util.List;

public class CloudManagementDeviceAdapter extends BaseRecyclerAdapter {

    /**
     * Any value other than LAYOUT_STYLE_LINEAR is treated as grid by the ternaries below.
     */
    public static final int LAYOUT_STYLE_LINEAR = 1;
    public static final int LAYOUT_STYLE_GRID = 2;
    private Context mContext;
    private List<DeviceInfo2> mCloudDeviceInfoList;
    private int mCurrentLayoutStyle = LAYOUT_STYLE_LINEAR;

    public CloudManagementDeviceAdapter(int recyclerViewId, Context ctx, List<DeviceInfo2> cloudDeviceInfos) {
        super(recyclerViewId);
        this.mContext = ctx;
        this.mCloudDeviceInfoList = cloudDeviceInfos;
    }

    @Override
    public int getItemCount() {
        return mCloudDeviceInfoList.size();
    }

    @Override
    public void onBindViewData(AntsViewHolder holder, int position) {
        // Resource 0 clears the background in linear style, while grid rows get rounded corners.
        holder.itemView.setBackgroundResource(mCurrentLayoutStyle == LAYOUT_STYLE_LINEAR ? 0 : R.drawable.bg_round_corners);
        DeviceInfo2 cloudDeviceInfo = mCloudDeviceInfoList.get(position);
        String deviceName = cloudDeviceInfo.getNickName();
        holder.getImageView(R.id.iv_camera).setImageResource(cloudDeviceInfo == null ? R.drawable.choose_camera_type_g1 : cloudDeviceInfo.getDeviceIconRes());
        holder.getTextView(R.id.tv_camera_name).setText(deviceName);
        CloudServiceStatus serviceStatus = CloudManager.getInstance().getDeviceCloudInfo(cloudDeviceInfo.getUid());
        // A missing status counts as not in service, which gives the fixed hex colour instead of
        // black40.
        boolean isInService = serviceStatus != null && serviceStatus.isInService();
        holder.getTextView(R.id.tv_cloud_state).setText(mContext.getString(getOrderState(serviceStatus)));
        holder.getTextView(R.id.tv_cloud_state).setTextColor(isInService ? mContext.getResources().getColor(R.color.black40) : Color.parseColor("#ffff9238"));
        // Devices without the cloudSupport feature hide the state line and show the tip text
        // instead.
        if (cloudDeviceInfo.isSupportFeature(DeviceFeature.cloudSupport)) {
            holder.getTextView(R.id.tv_cloud_state).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tv_cloud_tip).setVisibility(View.GONE);
        } else {
            holder.getTextView(R.id.tv_cloud_state).setVisibility(View.GONE);
            holder.getTextView(R.id.tv_cloud_tip).setVisibility(View.VISIBLE);
        }
        TextView serviceExpire = holder.getTextView(R.id.tv_expire_time);
        // Skipped when the holder yields no expiry view. The line is visible only for a bound
        // service, though its text is filled for any non-null status.
        if (serviceExpire != null) {
            serviceExpire.setVisibility(serviceStatus != null && serviceStatus.hasBind() ? View.VISIBLE : View.GONE);
            if (serviceStatus != null) {
                serviceExpire.setText(mContext.getString(R.string.cloud_expire_date, DateUtil2.formatSlashDateAlways(serviceStatus.endTime())));
            }
        }
        // The share icon appears only for devices whose isMyDevice is false.
        holder.getView(R.id.iv_share).setVisibility(cloudDeviceInfo == null || cloudDeviceInfo.isMyDevice() ? View.GONE : View.VISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = (mCurrentLayoutStyle == LAYOUT_STYLE_LINEAR ? R.layout.cl_item_cloud_management_device_list_linear : R.layout.cl_item_cloud_management_device_list_grid);
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new AntsViewHolder(view);
    }

    /**
     * Only view holders created after this call use the new layout, and rebinding existing holders
     * changes only their background. The RecyclerView has to recreate its holders for a full
     * switch.
     */
    public void setCurrentLayoutStyle(int layoutStyle) {
        mCurrentLayoutStyle = layoutStyle;
    }

    /**
     * A null or unbound status gives the subscription label, a bound status that is not in service
     * gives the expired label, and any other status gives the in-service label.
     */
    private int getOrderState(CloudServiceStatus serviceStatus) {
        return serviceStatus == null ? R.string.cloud_subscription :
                !serviceStatus.hasBind() ? R.string.cloud_subscription :
                        !serviceStatus.isInService() ? R.string.cloud_couponExpired :
                                R.string.cloud_subscription_inService;
    }
}
