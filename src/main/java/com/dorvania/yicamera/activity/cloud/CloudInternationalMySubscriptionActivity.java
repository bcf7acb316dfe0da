/*
 * Lists the user's cloud orders, each row showing its state, service, dates and the devices it
 * covers in a nested horizontal list. onCreate builds the outer adapter over the orders field and
 * then calls loadOrders. The loadOrders callback replaces that field and either refreshes the list
 * or shows the empty text. Tapping a row opens the order detail screen with the whole order.
 * Tapping a row's deduction-record link opens the deduction history for that order number.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.adapter.ItemClickAdapter;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.base.ui.SimpleBarRootActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudInternationalMySubscriptionActivity extends SimpleBarRootActivity implements ItemClickAdapter.OnItemClickListener {
    private ItemClickAdapter adapter;
    /**
     * Empty until loadOrders succeeds; the adapter and onItemClick both index into whatever list
     * this field holds at that moment.
     */
    private List<CloudOrderInfo> orders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_my_subscription);
        setTitle(R.string.cloud_international_my_order);
        orders = new ArrayList<>();
        RecyclerView orderRecyclerView = (RecyclerView) findView(R.id.paymentOrderRecyclerView);
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ItemClickAdapter(R.layout.item_order_list_international) {
            @Override
            public void bindItem(ViewHolder holder, int position) {
                CloudOrderInfo order = orders.get(position);
                // String.split never returns an empty array for an empty input (it gives one empty
                // element), so an empty uids string is mapped to an empty array to show the
                // no-device text.
                final String[] uids = order.deviceIds.isEmpty() ? new String[0] : order.deviceIds.split(",");
                final String[] models = order.deviceIds.split(",");
                // A fresh layout manager and adapter are attached on every bind, so a recycled row
                // never keeps the devices of the order it showed before.
                RecyclerView deviceList = (RecyclerView) holder.getView(com.syvolin.alertui.R.id.recyclerView);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CloudInternationalMySubscriptionActivity.this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                deviceList.setLayoutManager(linearLayoutManager);
                // uids.length drives both this visibility switch and the inner adapter's item
                // count, so an order with no device ids shows only the no-device text.
                if (uids.length > 0) {
                    deviceList.setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.cloudNoDeviceText).setVisibility(View.GONE);
                } else {
                    deviceList.setVisibility(View.GONE);
                    holder.getTextView(R.id.cloudNoDeviceText).setVisibility(View.VISIBLE);
                }
                deviceList.setAdapter(new ItemClickAdapter(R.layout.item_cloud_choose_device) {
                    @Override
                    public void bindItem(ViewHolder holder, int position) {
                        String uid = uids[position];
                        String model = models[position];
                        // A uid that DevicesManager does not know leaves device null, which gives
                        // an empty snapshot path that names no existing file, so the default
                        // camera picture is used.
                        DeviceInfo device = DevicesManager.getInstance().getDeviceByUid(uid);
                        String nickName = CloudOrderRepository.getCameraName(CloudInternationalMySubscriptionActivity.this, uid, model);
                        String deviceIcon = device != null ? device.getLastDeviceSnapPath() : "";
                        File iconFile = new File(deviceIcon);
                        if (iconFile.exists()) {
                            ImageView icon = holder.getImageView(R.id.deviceIcon);
                            // Glide's memory and disk caches are both skipped, so a snapshot
                            // rewritten at the same path is loaded again instead of coming from
                            // cache. A half-size thumbnail shows first, and a failed load falls
                            // back to the default picture.
                            Glide.with(CloudInternationalMySubscriptionActivity.this).asDrawable().load(deviceIcon).thumbnail(0.5f).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.img_camera_pic_def).centerCrop()).into(icon);
                        } else {
                            holder.getImageView(R.id.deviceIcon).setImageResource(R.drawable.img_camera_pic_def);
                        }
                        holder.getTextView(R.id.deviceNickname).setText(nickName);
                        // The selection icon is part of the shared item layout, but it is always
                        // hidden in this list.
                        holder.getImageView(R.id.deviceSelectIcon).setVisibility(View.GONE);
                    }

                    @Override
                    public int getItemCount() {
                        return uids.length;
                    }
                });

                // This default state text stays only for type 1 orders that have not ended; the
                // other branch always overwrites it.
                String subscriptionState = getString(R.string.cloud_international_subscription_service_card_state_using);
                String subscriptionService = getString(R.string.cloud_international_subscription_order_service);
                int orderType = order.orderType;
                // Type 1 is a service card without recurring deduction
                if (orderType == 1) {
                    // endTime is compared with System.currentTimeMillis, so it is in epoch
                    // milliseconds; for example, an endTime 1000 ms before now marks the card
                    // expired.
                    if (order.endTime < System.currentTimeMillis()) {
                        subscriptionState = getString(R.string.coupon_expired);
                    }
                    holder.getTextView(R.id.subscriptionState).setText(R.string.cloud_international_subscription_service_card_state);
                    // Type 1 rows hide the deduction-record link, so the click listener set on it
                    // below cannot be reached for them.
                    holder.getTextView(R.id.deductionRecord).setVisibility(View.GONE);
                    // Clearing the prefix leaves the service line as only the getServiceText
                    // result for type 1.
                    subscriptionService = "";
                } else {
                    // States 3 and 7 mean the payment was cancelled
                    if (order.status == 3 || order.status == 7) {
                        subscriptionState = getString(R.string.cloud_my_order_cancel_payment);
                    } else {
                        subscriptionState = getString(R.string.cloud_international_subscription_in_subscription);
                    }
                    holder.getTextView(R.id.deductionRecord).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.subscriptionState).setText(R.string.cloud_international_subscription_subscription_state);
                }
                holder.getTextView(R.id.orderItemState).setText(subscriptionState);

                holder.getTextView(R.id.orderItemServiceType).setText(subscriptionService + CloudOrderRepository.getServiceText(CloudInternationalMySubscriptionActivity.this, order.serviceType, order.servicePeriod, order.serviceUnit));
                holder.getTextView(R.id.orderItemServiceTime).setText(getString(R.string.cloud_payment_order_service_date) + TimeUtils.formatPeriod(order.startTime, order.endTime));
                TextView trialServiceTimeText = holder.getTextView(R.id.orderItemTrialServiceTime);
                // The trial row is hidden again when there is no trial, so a recycled row does not
                // keep an earlier order's trial date.
                if (order.hasTrial()) {
                    trialServiceTimeText.setVisibility(View.VISIBLE);
                    trialServiceTimeText.setText(getString(R.string.cloud_payment_order_service_date_trial) + TimeUtils.formatDate(order.trialTime));
                } else {
                    trialServiceTimeText.setVisibility(View.GONE);
                }
                holder.getTextView(R.id.orderItemCreateTime).setText(getString(R.string.cloud_order_time) + TimeUtils.formatOrderTime(order.createTime));
                // The listener captures this row's order and is replaced on each bind, so the link
                // always opens the records of the order now shown.
                holder.getTextView(R.id.deductionRecord).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CloudInternationalMySubscriptionActivity.this, CloudInternationalDeductionRecordActivity.class);
                        intent.putExtra("chooseOrderNo", order.orderNo);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return orders.size();
            }
        };
        orderRecyclerView.setAdapter(adapter);
        // Taps on a whole row go to onItemClick; the deduction link's own listener handles its
        // taps separately.
        adapter.setOnItemClickListener(this);
        loadOrders();
    }

    private void loadOrders() {
        showLoading();
        // On success the result replaces orders before notifyDataSetChanged, so binding reads the
        // new list. On failure the old list stays and a request-failure message is shown.
        CloudOrderRepository.queryOrders("", true, new CloudOrderRepository.ResultCallback<List<CloudOrderInfo>>() {
            @Override
            public void onResult(boolean isSuccess, int errorCode, List<CloudOrderInfo> result) {
                dismissLoading();
                if (isSuccess) {
                    orders = result;
                    if (result.isEmpty()) {
                        // An empty result hides the list without notifying the adapter, leaving
                        // the empty text in its place.
                        findView(R.id.paymentOrderRecyclerView).setVisibility(View.GONE);
                        findView(R.id.emptySubscriptionText).setVisibility(View.VISIBLE);
                    } else {
                        adapter.notifyDataSetChanged();
                        findView(R.id.paymentOrderRecyclerView).setVisibility(View.VISIBLE);
                        findView(R.id.emptySubscriptionText).setVisibility(View.GONE);
                    }
                } else {
                    getHelper().showMessage(R.string.request_failure);
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, CloudOrderDetailV2Activity.class);
        // position indexes the current orders list, and the whole order object is passed under the
        // chooseOrder key.
        intent.putExtra("chooseOrder", orders.get(position));
        startActivity(intent);
    }
}
