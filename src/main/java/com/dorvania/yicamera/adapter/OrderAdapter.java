/*
 * Binds CloudOrderInfo entries to order rows that show the device name and thumbnail, service
 * type, service dates, a state label from getOrderState and the amount to pay after any coupon.
 * Pending orders, those with orderState 1, also show a countdown to the 24-hour automatic
 * cancellation, and their pay and cancel buttons forward the order to the OrderOperationListener
 * set by setSimpleOrderListener. resetOrderInfoList swaps in a new list and asks the list view to
 * redraw.
 */
package com.dorvania.yicamera.adapter;

import android.Manifest;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.device.DeviceManager;
import com.dorvania.yicamera.listener.OrderOperationListener;
import com.dorvania.yicamera.permission.PermissionUtil;
import com.dorvania.yicamera.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private Context mContext;
    private List<CloudOrderInfo> orderInfoList;
    /**
     * Both storage permissions must be granted before the local thumbnail file is loaded.
     */
    private String[] permissionArray = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private OrderOperationListener callback;

    public OrderAdapter(Context mContext, List<CloudOrderInfo> orderInfoList) {
        this.mContext = mContext;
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
        final CloudOrderInfo order = orderInfoList.get(position);
        // The device is looked up by the order's uid; when it is not known locally the row falls
        // back to a default name derived from the order's model.
        DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceInfo(order.uid);
        OrderViewHolder holder;
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_list, null);
            holder.timeOutLayout = convertView.findViewById(R.id.timeOutLayout);
            holder.deviceImage = (ImageView) convertView.findViewById(R.id.orderItemDeviceImage);
            holder.deviceNameText = (TextView) convertView.findViewById(R.id.orderItemDeviceName);
            holder.serviceTypeText = (TextView) convertView.findViewById(R.id.orderItemServiceType);
            holder.serviceTimeText = (TextView) convertView.findViewById(R.id.orderItemServiceTime);
            holder.paymentText = (TextView) convertView.findViewById(R.id.orderItemPayment);
            holder.orderStateText = (TextView) convertView.findViewById(R.id.orderItemState);
            holder.timeOutText = (TextView) convertView.findViewById(R.id.orderTimeOut);
            holder.paymentButton = (TextView) convertView.findViewById(R.id.orderPayment);
            holder.cancelButton = (TextView) convertView.findViewById(R.id.orderCancel);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        String deviceName;
        String deviceImageUrl = "";
        if (deviceInfo != null) {
            deviceName = deviceInfo.nickName;
            deviceImageUrl = deviceInfo.getThumbnailPath();
        } else {
            deviceName = DeviceManager.getInstance().getDefaultDeviceName(mContext, order.model);
        }
        String serviceType = CloudOrderRepository.getServiceTypeText(mContext, order.serviceSubtype, order.serviceDuration, order.durationUnit);
        String serviceTime = TimeUtils.formatDateRange(order.serviceStartTime, order.serviceEndTime);

        // The thumbnail loads only when the file exists and storage access is granted; disk and
        // memory caching are turned off, so each bind reads the file again.
        if (new File(deviceImageUrl).exists() && PermissionUtil.hasPermissions(mContext, permissionArray)) {
            Glide.with(mContext)
                    .asDrawable()
                    .load(deviceImageUrl)
                    .thumbnail(0.5f)
                    .apply(
                            new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .placeholder(R.drawable.img_camera_pic_def)
                                    .centerCrop()
                    )
                    .into(holder.deviceImage);
        } else {
            // Clearing first cancels any Glide load still pending on a recycled ImageView so it
            // cannot overwrite the default picture set next.
            Glide.with(mContext).clear(holder.deviceImage);
            holder.deviceImage.setImageResource(R.drawable.img_camera_pic_def);
        }

        holder.orderStateText.setText(mContext.getString(getOrderState(order)));
        holder.deviceNameText.setText(mContext.getString(R.string.cloud_payment_order_device_name) + deviceName);
        holder.serviceTypeText.setText(mContext.getString(R.string.cloud_payment_order_record_time) + serviceType);
        holder.serviceTimeText.setText(mContext.getString(R.string.cloud_payment_order_service_date) + serviceTime);
        // The coupon price applies to paid or cancelled orders regardless of expiry, but to a
        // pending order only until couponExpireTime passes; after that the full price is shown.
        if (order.hasCoupon && (order.orderState != 1 || System.currentTimeMillis() <= order.couponExpireTime)) {
            double priceDouble;
            // For type 7 the coupon amount is itself the price; for other types it is subtracted
            // from the order price.
            if(order.couponType == 7) {
                priceDouble = order.couponAmount;
            } else {
                priceDouble = order.price - order.couponAmount;
            }
            // The price is floored at 0.01: price 9.9 with a 10.0 coupon gives -0.1, which is
            // shown as 0.01.
            if (priceDouble < 0.01) {
                priceDouble = 0.01;
            }

            String price = String.format(mContext.getString(R.string.cloud_all_order_payment), priceDouble);
            holder.paymentText.setText(price);
        } else {
            String price = String.format(mContext.getString(R.string.cloud_all_order_payment), order.price);
            holder.paymentText.setText(price);
        }
        if (order.orderState == 1) {//待支付
            holder.timeOutLayout.setVisibility(View.VISIBLE);
            //未支付自动取消时间24H
            long time = 0;
            long orderCreateTime = order.createTime;//毫秒
            // This is the time elapsed since creation in whole minutes, and leftTimeHour rounds it
            // up to hours: 150 minutes gives 2 hours plus 30 minutes, counted as 3, so the text
            // shows 21 hours left.
            long leftTimeMinute = ((System.currentTimeMillis() - orderCreateTime) / (1000 * 60));
            long leftMinute = leftTimeMinute % 60;
            long leftTimeHour = leftTimeMinute / 60;
            if (leftMinute != 0) {
                leftTimeHour = leftTimeHour + 1;//如果有零点几小时，再加一个小时
            }
            // Cleared first so a recycled row never keeps an older countdown when neither branch
            // below sets text.
            holder.timeOutText.setText("");
            if (leftTimeHour < 24) {
                time = 24 - leftTimeHour;
                holder.timeOutText.setText(String.format(mContext.getString(R.string.cloud_order_hour_auto_cancel), time));
            } else if (leftTimeHour == 24) {
                // In the last rounded hour the countdown switches to minutes: 1410 minutes elapsed
                // gives 24 rounded hours and 30 minutes left; at 1440 minutes or more the text
                // stays empty.
                time = 24 * 60 - leftTimeMinute;
                if (time > 0) {
                    holder.timeOutText.setText(String.format(mContext.getString(R.string.cloud_order_minute_auto_cancel), time));
                }
            }


            // Listeners are re-created on every bind so a recycled row's buttons always refer to
            // the order now at this position; a null callback makes the buttons do nothing.
            holder.paymentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onPayClick(order);
                    }
                }
            });
            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCancelClick(order);
                    }
                }
            });
        } else {
            holder.timeOutLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The new list replaces the old reference without copying, and notifyDataSetChanged rebinds
     * all visible rows.
     */
    public void resetOrderInfoList(List<CloudOrderInfo> orderInfoList) {
        this.orderInfoList = orderInfoList;
        notifyDataSetChanged();
    }

    public void setSimpleOrderListener(OrderOperationListener callback) {
        this.callback = callback;
    }

    /**
     * Returns a string resource id: state 2 gives "not used" when isNotUsed is set (checked before
     * isUsedUp), "used" when isUsedUp is set, otherwise "in use"; state 1 gives "not paid", -1
     * gives "cancelled", and any other state falls back to "in use".
     */
    private int getOrderState(CloudOrderInfo order) {
        int orderStateRes = R.string.cloud_order_service_using;

        if (order.orderState == 2) {//正常使用中的订单
            if (order.isNotUsed) {
                orderStateRes = R.string.cloud_order_service_not_used;
            } else if (order.isUsedUp) {
                orderStateRes = R.string.cloud_order_service_used;
            }

        } else if (order.orderState == 1) {//待支付
            orderStateRes = R.string.cloud_my_order_not_payment;
        } else if (order.orderState == -1) {//订单未支付，取消状态
            orderStateRes = R.string.cloud_my_order_cancel_payment;
        }
        return orderStateRes;
    }


    private final class OrderViewHolder {
        public View timeOutLayout;
        public ImageView deviceImage;
        public TextView deviceNameText;
        public TextView serviceTypeText;
        public TextView serviceTimeText;
        public TextView paymentText;
        public TextView orderStateText;
        public TextView timeOutText;
        public TextView paymentButton;
        public TextView cancelButton;
    }
}
