/*
 * Renders one card per cloud service. Each card shows a title chosen by service kind and device
 * work mode, a renew button whose visibility depends on purchase source, subscription state and
 * app platform, a ring showing the share of the service period left, and a nested vertical list of
 * the user's own cameras bound to that service. Clicks and long presses on the card's parts and on
 * the nested camera rows all go to this adapter's item listeners with the outer position, so the
 * host learns which service was touched, not which camera. Device lookup and ordering go through
 * the shared CloudDeviceViewModel instance.
 */
package com.syvolin.cloud.newCloud.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.adapter.BaseRecyclerAdapter;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.util.DateUtil2;
import com.syvolin.base.util.ViewClickUtil;
import com.syvolin.base.view.RoundProgressBar;
import com.syvolin.cloud.R;
import com.syvolin.cloud.config.ParamsConst;
import com.syvolin.cloud.newCloud.CloudEnvironment;
import com.syvolin.cloud.newCloud.bean.ServiceInfo;
import com.syvolin.cloud.newCloud.viewmodel.CloudDeviceViewModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * The list is kept by reference and getItemCount reads its current size, so the caller must
 * refresh the adapter after changing the list.
 */
public class CloudManagementServiceAdapter extends BaseRecyclerAdapter {
    private List<ServiceInfo> list;
    private Context mContext;

    public CloudManagementServiceAdapter(Context context, List<ServiceInfo> list) {
        super(R.layout.cl_cloud_management_service_item_layout);
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewData(AntsViewHolder holder, int position) {
        ServiceInfo serviceInfo = list.get(position);
        // position is captured from this bind, so the listener gets the outer index as it was when
        // the row was last bound.
        holder.getView(R.id.rl_pb).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getItemLongClickListener() != null) {
                    getItemLongClickListener().onItemLongClick(v, position);
                }
                // Returning true consumes the long press, so the click listener on this view
                // does not run after the item listener.
                return true;
            }
        });
        // Returning false leaves the long press unconsumed, so other handling of the event on the
        // nested list can still run.
        holder.getView(R.id.rv_camera).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getItemLongClickListener() != null) {
                    getItemLongClickListener().onItemLongClick(v, position);
                }
                return false;
            }
        });
        holder.getTextView(R.id.tv_max_camera_num_title).setText(mContext.getString(R.string.camera_max_camera_in_order,serviceInfo.getDeviceMaxCnt()));
        if (serviceInfo != null) {
            // Title priority is face service, then face cloud service, then work mode. For
            // example, subtype 7 with work mode 0 shows "7" followed by the motion-detected day
            // text, and any other mode shows "7" followed by the storage day text.
            if (serviceInfo.isFaceService()) {
                holder.getTextView(R.id.tv_cloud_order_title).setText(mContext.getString(R.string.cloud_myCloud_AIfacedetection));
            }  else if (serviceInfo.isFaceCloudService()){
                holder.getTextView(R.id.tv_cloud_order_title).setText(mContext.getString(R.string.cloud_myCloud_AIfacedetectionCloud));
            } else if (serviceInfo != null && serviceInfo.getDeviceWorkMode() == 0){
                // 通过设备的工作模式区分云服务是运动侦测还是存储
                holder.getTextView(R.id.tv_cloud_order_title).setText(serviceInfo.getSubtype() + mContext.getString(R.string.cloud_motionDetected_day));
            } else {
                holder.getTextView(R.id.tv_cloud_order_title).setText(serviceInfo.getSubtype() + mContext.getString(R.string.cloud_storage_day));
            }
        }

        // The clicked view is passed along, so one item listener can tell the state button, camera
        // area, empty prompt and progress area apart.
        ViewClickUtil.setClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemClickListener() != null) {
                    getItemClickListener().onItemClick(v, position);
                }

            }
        }, new View[]{holder.getView(R.id.tv_state)});
        // Sets the renew button's color and visibility and writes the expiry date from the end
        // time.
        updateCloudStateStyle(holder.getTextView(R.id.tv_state), holder.getTextView(R.id.tv_expire_time), serviceInfo);
        holder.getTextView(R.id.tv_camera_num).setText(R.string.camera_in_service_num_title);
        ViewClickUtil.setClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemClickListener() != null) {
                    getItemClickListener().onItemClick(v, position);
                }

            }
        }, new View[]{holder.getView(R.id.rl_camera)});
        ViewClickUtil.setClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemClickListener() != null) {
                    getItemClickListener().onItemClick(v, position);
                }

            }
        }, new View[]{holder.getView(R.id.llEmpty)});

        ViewClickUtil.setClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemClickListener() != null) {
                    getItemClickListener().onItemClick(v, position);
                }

            }
        }, new View[]{holder.getView(R.id.rl_pb)});
        // Fills the ring and its percentage text from the start time, end time and current time.
        fillCloudProgress(holder,serviceInfo);
        // Only uids that the view model resolves to the user's own devices count toward the nested
        // list and the count.
        List<DeviceInfo2> deviceList = filterUnbindDevices(serviceInfo);
        if (!deviceList.isEmpty()) {
            StringBuilder title = new StringBuilder();
            // For example, 2 owned devices on a service allowing 4 shows the title followed by "
            // (2/4)".
            title.append(mContext.getString(R.string.camera_in_service_num_title)).append(" (").append(deviceList.size()).append("/").append(serviceInfo.getDeviceMaxCnt()).append(")");
            holder.getTextView(R.id.tv_camera_num).setText(title.toString());
        } else {
            holder.getTextView(R.id.tv_camera_num).setText(R.string.camera_in_service_num_title);
        }

        //RecyclerView显示设备列表等数据处理
        if (serviceInfo.isInService()) {
            // An active service shows the manage icon at full opacity, with the empty prompt and
            // red dot only when no camera is bound. An inactive one dims the area to half opacity
            // and shows only the plain empty text.
            holder.getImageView(R.id.ivManager).setVisibility(View.VISIBLE);

            holder.getTextView(R.id.tv_camera_num).setAlpha(1f);
            holder.getView(R.id.rv_camera).setAlpha(1f);
            holder.getView(R.id.llEmpty).setVisibility(deviceList.isEmpty() ? View.VISIBLE : View.GONE);
            holder.getView(R.id.redDot).setVisibility(deviceList.isEmpty() ? View.VISIBLE : View.GONE);
            holder.getView(R.id.tvEmpty).setVisibility(View.GONE);
            holder.getView(R.id.rv_camera).setVisibility(View.VISIBLE);
        } else {
            holder.getImageView(R.id.ivManager).setVisibility(View.GONE);

            holder.getTextView(R.id.tv_camera_num).setAlpha(0.5f);
            holder.getView(R.id.rv_camera).setAlpha(0.5f);
            holder.getView(R.id.llEmpty).setVisibility(View.GONE);
            holder.getView(R.id.redDot).setVisibility(View.GONE);
            if (deviceList.isEmpty()) {
                holder.getView(R.id.tvEmpty).setVisibility(View.VISIBLE);
                holder.getView(R.id.rv_camera).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.tvEmpty).setVisibility(View.GONE);
                holder.getView(R.id.rv_camera).setVisibility(View.VISIBLE);
            }

        }
        // The layout manager and a new inner adapter are set on every bind, so a recycled row
        // never keeps another service's devices.
        RecyclerView rvCamera = (RecyclerView)holder.getView(R.id.rv_camera);
        rvCamera.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        rvCamera.setHasFixedSize(true);
        // Nested scrolling is off so the inner list does not scroll on its own inside the outer
        // list.
        rvCamera.setNestedScrollingEnabled(false);
        ViewClickUtil.setClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemClickListener() != null) {
                    getItemClickListener().onItemClick(v, position);
                }

            }
        }, new View[]{rvCamera});
        // The inner adapter reads the deviceList captured from this bind, not from the view model.
        rvCamera.setAdapter(new BaseRecyclerAdapter(R.layout.cl_item_camera_in_service) {
            @Override
            public int getItemCount() {
                return deviceList.size();
            }

            @Override
            public void onBindViewData(AntsViewHolder cameraHolder, int cameraPosition) {
                DeviceInfo2 deviceInfo2 = deviceList.get(cameraPosition);
                String nickName = deviceInfo2.getNickName();
                cameraHolder.getTextView(R.id.tv_camera_name).setText(nickName);
                cameraHolder.getImageView(R.id.iv_camera).setImageResource(deviceInfo2 == null ?  R.drawable.choose_camera_type_g1 : deviceInfo2.getDeviceIconRes());
            }
        });
        ((BaseRecyclerAdapter)rvCamera.getAdapter()).setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int cameraPosition) {
                if (getItemClickListener() != null) {
                    // A camera tap is reported as a tap on rvCamera with the outer position, so
                    // the host treats it like a tap on that service's camera area.
                    getItemClickListener().onItemClick(rvCamera, position);
                }

            }
        });
        ((BaseRecyclerAdapter)rvCamera.getAdapter()).setItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int cameraPosition) {
                if (getItemLongClickListener() != null) {
                    // The camera row view is passed, but the position is the outer service index.
                    getItemLongClickListener().onItemLongClick(v, position);
                }
            }
        });
    }

    /**
     * Progress is the percentage of the period still left, using truncating long division. For
     * example, start 0, end 1000 and now 250 give (750 * 100) / 1000 = 75. Services that are not
     * in service, or whose end is not after their start, stay at 0.
     */
    private void fillCloudProgress(BaseRecyclerAdapter.AntsViewHolder holder, ServiceInfo item) {
        long progress = 0L;
        if (item.isInService() && (item.getEndTime() - item.getStartTime()) > 0) {
            progress = (item.getEndTime() - System.currentTimeMillis()) * 100 / (item.getEndTime() - item.getStartTime());
        }

        StringBuilder progressStr = new StringBuilder();
        // Because progress is a long, values between 0 and 1 cannot occur. The middle branch only
        // sees 1, which BigDecimal scaled to one place and read as a long still prints as "1".
        if (progress > 1) {
            int temp = Long.valueOf(progress).intValue();
            progressStr.append(temp);
        } else if (progress > 0) {
            BigDecimal temp = new BigDecimal(progress);
            progressStr.append(temp.setScale(1, RoundingMode.DOWN).longValue());
        } else {
            progressStr.append("0");
            // A service past its end time gives a negative value, which is clamped to 0 so the
            // checks below treat it as expired.
            progress = 0;
        }
        progressStr.append("%");
        RoundProgressBar rpb = (RoundProgressBar) holder.getView(R.id.rpb);
        // Fifteen percent or less left uses the warning color for both the ring and the text.
        if (progress <= 15) {
            rpb.setCircleProgressColor(mContext.getResources().getColor(R.color.color_FF910C));
            holder.getTextView(R.id.tv_progress).setTextColor(mContext.getResources().getColor(R.color.color_FF910C));
        } else {
            rpb.setCircleProgressColor(mContext.getResources().getColor(R.color.color_cloud_manage));
            holder.getTextView(R.id.tv_progress).setTextColor(mContext.getResources().getColor(R.color.color_cloud_manage));
        }

        if (progress == 0) {
            rpb.setProgress(0);
            SpannableString spanString = new SpannableString(progressStr.toString());
            holder.getTextView(R.id.tv_progress).setText(spanString);
            // This runs after the threshold colors, so an expired ring always gets this fixed
            // color instead of the warning one.
            rpb.setCircleProgressColor(Color.parseColor("#FF6931"));
            holder.getTextView(R.id.tv_bottom).setText(R.string.h5_cloud_order_stateExpired);
        } else {
            holder.getTextView(R.id.tv_bottom).setText(R.string.cloud_service_left);
            rpb.setProgress(progress);
            SpannableString spanString = new SpannableString(progressStr.toString());
            // Only the trailing "%" is shrunk to 8 dp. For example, "75%" spans index 2 to 3.
            spanString.setSpan(new AbsoluteSizeSpan(8, true),spanString.length() - 1, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.getTextView(R.id.tv_progress).setText(spanString);
        }

    }

    /**
     * Each uid is resolved through the view model, and unknown or not-owned devices are dropped. A
     * null uid list yields a new empty list, and the result is ordered by the view model's sort.
     */
    private List<DeviceInfo2> filterUnbindDevices(ServiceInfo item){
        if (item.getUidList() == null){
            return new ArrayList<>();
        }
        List<DeviceInfo2> dbInfoList = new ArrayList<>(item.getUidList().size());
        for (final String uid : item.getUidList()) {
            DeviceInfo2 dbDeviceInfo = CloudDeviceViewModel.getInstance().getDeviceByUid(uid);
            if (dbDeviceInfo == null || !dbDeviceInfo.isMyDevice()){
                continue;
            }
            dbInfoList.add(dbDeviceInfo);
        }
        CloudDeviceViewModel.getInstance().sort(dbInfoList);
        return dbInfoList;
    }

    // 拼接 "模式-循环录制" 文本
    private String getCloudServiceTypeNoTime(Context context, int mode) {
        // For example, mode 30 gives "30-" followed by the loop-recording text.
        StringBuffer sb = new StringBuffer();
        sb.append(mode).append("-").append(context.getString(R.string.cloud_subscription_record_loop_fuction));
        return sb.toString();
    }

    /**
     * The text color and the expiry date are always set. Visibility follows the first matching
     * case: Apple purchase; auto-renew subscription; YIHOME platform with a plan that is not
     * one-time; otherwise one-time or not. Subscriptions therefore never reach the platform
     * filter.
     */
    private void updateCloudStateStyle(TextView cloudTypeTv, TextView cloudExpireTv, ServiceInfo c) {
        cloudTypeTv.setTextColor(cloudTypeTv.getContext().getResources().getColor(R.color.color_cloud_manage));
        cloudExpireTv.setText(mContext.getString(R.string.cloud_expire_date, DateUtil2.formatSlashDateAlways(c.getEndTime())));
        if (c.isFromApple()) {  //AppStore 平台购买的服务,隐藏续费按钮
            cloudTypeTv.setVisibility(View.GONE);
        } else if (c.isAutoRenew()) {// 订阅制的云服务
            //订阅制也可能会被取消状态，需要按生效状态判断
            if ((c.isInService() && !c.isCanceledOrExpired()) || c.isNotSupportManualRenew()) {
                // An active, uncancelled subscription, or one that does not support manual
                // renewal, never shows the button.
                cloudTypeTv.setVisibility(View.GONE);
            } else {
                //订阅制已经取消，如果存在待生效的套餐也不显示
                if (TextUtils.isEmpty(c.getAfterOrderCode())) {
                    cloudTypeTv.setVisibility(View.VISIBLE);
                } else {
                    cloudTypeTv.setVisibility(View.GONE);
                }
            }
        } else if (CloudEnvironment.getAppPlatform().equals(ParamsConst.INSTANCE.getYIHOME()) && !c.isOneTime()) {
            // When the running app's package equals the fixed package name, only plans whose
            // platform is KAMI get the button. Any other package shows it for every plan except
            // KAMI ones.
            if (cloudTypeTv.getContext().getPackageName().equals("com.yitechnology.kamihome")) {
                //该应用只显示来自对应平台的套餐
                if (c.getAppPlatform().equals(ParamsConst.INSTANCE.getKAMI())) {
                    cloudTypeTv.setVisibility(View.VISIBLE);
                } else {
                    cloudTypeTv.setVisibility(View.GONE);
                }
            } else  {
                //其他应用屏蔽来自该平台的套餐
                if (c.getAppPlatform().equals(ParamsConst.INSTANCE.getKAMI())) {
                    cloudTypeTv.setVisibility(View.GONE);
                } else {
                    cloudTypeTv.setVisibility(View.VISIBLE);
                }
            }
        } else {// 按是否一次性购买判断
            // Outside the cases above, only plans that are not one-time can be renewed.
            if (!c.isOneTime()) {
                cloudTypeTv.setVisibility(View.VISIBLE);
            } else {//不允许续费
                cloudTypeTv.setVisibility(View.GONE);
            }
        }
    }
}
