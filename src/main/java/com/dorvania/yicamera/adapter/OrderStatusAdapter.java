/*
 * Binds a list of cloud-service orders to list rows. Each row shows the order's status, creation
 * time, device count and service text. getView reuses a row through the ViewHolder stored in its
 * tag, then fills it from the CloudOrderInfo at that position. Only orders with status 1 show the
 * payment and cancel buttons and an auto-cancel countdown, and their clicks go to the listener set
 * through setSimpleOrderListener. resetOrderInfoList swaps the backing list and asks the list view
 * to redraw.
 */
package com.dorvania.yicamera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.listener.OrderOperationListener;
import com.dorvania.yicamera.util.TimeUtils;

import java.util.List;

public class OrderStatusAdapter extends BaseAdapter {

    /**
     * Backing list. It is read directly by getCount, getItem and getView, so it must be non-null
     * whenever the list view asks for rows.
     */
    private List<CloudOrderInfo> orderInfoList;
    private Context mContext;
    /**
     * Optional receiver of payment and cancel clicks; each click checks it for null at the moment
     * it happens.
     */
    private OrderOperationListener callback;

    public OrderStatusAdapter(Context context, List<CloudOrderInfo> orderInfoList) {
        mContext = context;
        this.orderInfoList = orderInfoList;
    }

    @Override
    public int getCount() {
        return orderInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return orderInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final CloudOrderInfo orderInfo = orderInfoList.get(position);
        View view;
        // The first time a row is used, its child views are looked up once and cached in a
        // ViewHolder kept in the view's tag; recycled rows read the holder back from that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_order_status_list, null);
            holder.topEmptyView = view.findViewById(R.id.topEmptyView);
            holder.serviceNameView = (TextView) view.findViewById(com.syvolin.alertui.R.id.tvServiceName);
            holder.orderStatusView = (TextView) view.findViewById(R.id.tvOrderStatus);
            holder.generateTimeView = (TextView) view.findViewById(R.id.tvGenerateTime);
            holder.deviceNumView = (TextView) view.findViewById(R.id.tvDeviceNum);
            holder.supportInfoView = (TextView) view.findViewById(R.id.tvSupportInfo);
            holder.autoCancelView = (TextView) view.findViewById(R.id.orderTimeOut);
            holder.paymentView = (TextView) view.findViewById(R.id.orderPayment);
            holder.cancelView = (TextView) view.findViewById(R.id.orderCancel);
            holder.bottomLayout = (LinearLayout) view.findViewById(R.id.orderButtonlayout);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The spacer is shown only above the first row and must be reset on every bind, because a
        // recycled row may have been at position 0 before.
        if (position == 0) {
            holder.topEmptyView.setVisibility(View.VISIBLE);
        } else {
            holder.topEmptyView.setVisibility(View.GONE);
        }
        holder.serviceNameView.setText(R.string.order_center_yi_cloud_service);
        holder.orderStatusView.setText(mContext.getString(getOrderState(orderInfo)));
        holder.generateTimeView.setText(mContext.getString(R.string.order_center_generate_time, TimeUtils.formatTime(orderInfo.createTime)));
        // The device count is the number of comma-separated entries in deviceIds: "a,b,c" gives 3,
        // and a null or empty string gives 0.
        int did_count = 0;
        if (!TextUtils.isEmpty(orderInfo.deviceIds)) {
            String[] did_array = orderInfo.deviceIds.split(",");
            did_count = did_array.length;
        }
        holder.deviceNumView.setText(mContext.getString(R.string.order_center_order_support_device_num, did_count));
        String serviceText = CloudOrderRepository.getServiceText(mContext, orderInfo.serviceType, orderInfo.servicePeriod, orderInfo.serviceUnit);
        holder.supportInfoView.setText(serviceText);

        // Only unpaid orders (status 1) get the button bar; any other status hides it, so
        // listeners left on a recycled row cannot be reached.
        if (orderInfo.status == 1) {
            holder.bottomLayout.setVisibility(View.VISIBLE);
            // Cleared first so a recycled row keeps no old countdown. When more than 24 hours have
            // passed, it stays empty.
            holder.autoCancelView.setText("");
            // Elapsed minutes are rounded up to whole hours. 90 minutes gives 1 hour with
            // remainder 30, so 2 hours and "22" hours left. 1400 minutes gives 23 with remainder
            // 20, so 24, and the minute branch shows 1440 − 1400 = 40. At exactly 1440 minutes the
            // count is 24 with 0 minutes left, so nothing is shown.
            long elapsedMinutes = (System.currentTimeMillis() - orderInfo.createTime) / (60 * 1000);    //获取分钟
            long remainder = elapsedMinutes % 60; //获取余数
            long autoCancelTime = elapsedMinutes / 60;                 //获取小时
            if (remainder != 0) {
                autoCancelTime += 1;
            }
            if (autoCancelTime < 24) {
                String autoCancelText = String.format(mContext.getString(R.string.cloud_order_hour_auto_cancel), 24 - autoCancelTime);
                holder.autoCancelView.setText(autoCancelText);
            } else if (autoCancelTime == 24) {
                long remainMinutes = 1440 - elapsedMinutes;
                if (remainMinutes > 0) {
                    String autoCancelText = String.format(mContext.getString(R.string.cloud_order_minute_auto_cancel), remainMinutes);
                    holder.autoCancelView.setText(autoCancelText);
                }
            }
            // The listeners are set again on each bind so that a recycled row passes the order now
            // at this position, not the one it showed before.
            holder.paymentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onPaymentClick(orderInfo);
                    }
                }
            });
            holder.cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCancelClick(orderInfo);
                    }
                }
            });
        } else {
            holder.bottomLayout.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Maps an order to a status string resource. The default is "payment finished". Status 2
     * becomes "not used" or "used" only when the matching flag is set, and serviceNotUsed is
     * checked first. Status 1 maps to "not paid" and -1 to "cancelled"; any other value keeps the
     * default.
     */
    private int getOrderState(CloudOrderInfo orderInfo) {
        int state = R.string.cloud_my_order_payment_finish;
        if (orderInfo.status == 2) {
            if (orderInfo.serviceNotUsed) {
                state = R.string.cloud_order_service_not_used;
            } else if (orderInfo.serviceUsed) {
                state = R.string.cloud_order_service_used;
            }
        } else if (orderInfo.status == 1) {
            state = R.string.cloud_my_order_not_payment;
        } else if (orderInfo.status == -1) {
            state = R.string.cloud_my_order_cancel_payment;
        }
        return state;
    }

    /**
     * Replaces the list reference rather than copying it, then calls notifyDataSetChanged so
     * visible rows are rebound.
     */
    public void resetOrderInfoList(List<CloudOrderInfo> orderInfoList) {
        this.orderInfoList = orderInfoList;
        notifyDataSetChanged();
    }

    public void setSimpleOrderListener(OrderOperationListener callback) {
        this.callback = callback;
    }

    /**
     * Caches a row's child views so getView skips findViewById on recycled rows.
     */
    private final class ViewHolder {
        public View topEmptyView;
        public TextView serviceNameView;
        public TextView orderStatusView;
        public TextView generateTimeView;
        public TextView deviceNumView;
        public TextView supportInfoView;
        public TextView autoCancelView;
        public TextView paymentView;
        public TextView cancelView;
        public LinearLayout bottomLayout;
    }

}
