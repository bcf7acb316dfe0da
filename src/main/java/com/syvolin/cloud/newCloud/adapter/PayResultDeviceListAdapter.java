/*
 * Shows a selectable list of devices. Each row takes its title, an icon resource id and an
 * optional service-time line from a ServiceStatusBean. setDatas sets the data, the selected index
 * and the mode together, and calls no notify, so the caller must refresh the adapter afterward. In
 * multi-select mode the selection icon follows each row's level. In single-select mode the row at
 * mPosition shows as selected, and other rows depend on isEnabled. A tap on the selection icon
 * sends the row position to the listener, which must be set before rows can be tapped because it
 * is called without a check.
 */
package com.syvolin.cloud.newCloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.bean.ServiceStatusBean;
import com.syvolin.cloud.newCloud.util.DateFormatUtil;

import java.util.List;

public class PayResultDeviceListAdapter extends RecyclerView.Adapter<PayResultDeviceListAdapter.DeviceViewHolder> {

    private Context mContext;
    private List<ServiceStatusBean> mData;
    private int mPosition;
    private boolean mIsMoreSelect;
    private OnItemClickListener mOnItemClickListener;

    public PayResultDeviceListAdapter(Context context){
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {

        holder.deviceName.setText(mData.get(position).getTitle());
        // getCount is used directly as a drawable resource id.
        holder.deviceIcon.setImageResource(mData.get(position).getCount());
        holder.serviceTime.setVisibility(View.GONE);
        if (mIsMoreSelect){
            // Level 0 shows the unselected message icon, level 1 an unchecked box with an optional
            // time line, and any other level the selected icon.
            if (mData.get(position).getLevel() == 0){
                holder.selectIcon.setImageResource(R.drawable.message_select_nor);
            } else if (mData.get(position).getLevel() == 1){
                holder.selectIcon.setImageResource(R.drawable.night_vision_icon_unchecked);
                if (mData.get(position).getTimeStamp() == 0 || mData.get(position).getState() == 0){
                    // serviceTime is hidden at the start of every bind, so a recycled holder
                    // does not keep it from an earlier row.
                    holder.serviceTime.setVisibility(View.GONE);
                } else {
                    // The time line appears only when both timestamp and state are nonzero, and it
                    // formats the state together with the formatted date.
                    holder.serviceTime.setText(mContext.getString(R.string.pay_result_select_device_time_text, mData.get(position).getState(), DateFormatUtil.formatDate(mData.get(position).getTimeStamp())));
                    holder.serviceTime.setVisibility(View.VISIBLE);
                }
            } else {
                holder.selectIcon.setImageResource(R.drawable.alert_item_select);
            }
        } else {
            // An mPosition that matches no row, such as -1, leaves every row unselected.
            if (mPosition == position) {
                holder.selectIcon.setImageResource(R.drawable.alert_item_select);
            } else {
                if (mData.get(position).isEnabled()) {
                    if (mData.get(position).getTimeStamp() == 0|| mData.get(position).getState() == 0){
                        holder.serviceTime.setVisibility(View.GONE);
                    } else {
                        holder.serviceTime.setText(mContext.getString(R.string.pay_result_select_device_time_text, mData.get(position).getState(), DateFormatUtil.formatDate(mData.get(position).getTimeStamp())));
                        holder.serviceTime.setVisibility(View.VISIBLE);
                    }
                    holder.selectIcon.setImageResource(R.drawable.night_vision_icon_unchecked);
                } else {
                    // Disabled rows get a separate icon and never show a time line.
                    holder.selectIcon.setImageResource(R.drawable.yh_list_icon_selected_nor);
                }
            }
        }
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is reported, not the holder's current adapter
                // position.
                mOnItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_pay_result_device_list2, parent, false);
        return new DeviceViewHolder(itemView);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder {
        ImageView deviceIcon, selectIcon;
        TextView deviceName, serviceTime;

        public DeviceViewHolder(View view) {
            super(view);
            deviceIcon = view.findViewById(R.id.iv_deviceIcon_2);
            serviceTime = view.findViewById(R.id.tv_serviceTime);
            deviceName = view.findViewById(R.id.tv_deviceName);
            selectIcon = view.findViewById(R.id.iv_selectIcon);
        }
    }

    /**
     * No notify is issued here, so rows already on screen keep their old state until the caller
     * refreshes.
     */
    public void setDatas(List<ServiceStatusBean> datas, int position, boolean isMoreSelect) {
        mData = datas;
        mPosition = position;
        mIsMoreSelect = isMoreSelect;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {

        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
