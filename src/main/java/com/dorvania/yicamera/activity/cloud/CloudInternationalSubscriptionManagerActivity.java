/*
 * Lists the user's active cloud subscription orders as cards, each showing its state, service
 * type, service and trial dates, and a horizontal strip of the devices it covers. On every resume
 * the orders are queried, filtered to unexpired ones, sorted and handed to the outer adapter,
 * which always adds one prompt footer row after them. The loader, the adapter and the click
 * handler share the orders list, so an order row's position is its index in that list. Tapping an
 * order opens a detail screen with that order and two flags gathered across the whole query
 * result.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Collections;
import java.util.List;

public class CloudInternationalSubscriptionManagerActivity extends SimpleBarRootActivity implements ItemClickAdapter.OnItemClickListener {
    /**
     * Holds only the orders kept by the filter in loadOrders, in sorted order; bindItem and
     * onItemClick both index into it by row position.
     */
    private List<CloudOrderInfo> orders;
    private ItemClickAdapter adapter;

    /**
     * Set when any queried order has status 3 or 7, including status 7 orders that the filter
     * drops; it is never reset, so it stays true across later reloads.
     */
    private boolean cloudOrderHadCancel;
    /**
     * Set when any queried order has service type 7, whether or not that order is shown; like the
     * flag above, it is never cleared once set.
     */
    private boolean hadServiceTime7;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_subscription_manager);
        setTitle(R.string.cloud_my_device_manager);
        orders = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) findView(R.id.subscriptionManagerRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The outer adapter draws one card per order plus a trailing footer, so its count is
        // always one more than the orders list.
        adapter = new ItemClickAdapter(R.layout.item_subscription_manager_list) {

            @Override
            public void bindItem(ViewHolder holder, int position) {
                int itemViewType = getItemViewType(position);
                // The footer row has no order behind it, and orders.get(position) would run past
                // the list, so binding stops here.
                if (itemViewType == 2) {
                    return;
                }
                CloudOrderInfo info = orders.get(position);
                // The uid and name lists are parallel comma-separated strings matched by index;
                // String.split never returns an empty array for an empty string, so an empty
                // string is mapped to an empty array to show the "no device" text.
                String[] deviceUids = info.deviceIds.isEmpty() ? new String[0] : info.deviceIds.split(",");
                String[] names = info.deviceIds.split(",");
                RecyclerView recyclerView = (RecyclerView) holder.getView(com.syvolin.alertui.R.id.recyclerView);
                // Each bind sets a new horizontal layout manager and a new inner adapter, because
                // recycled cards must drop the device strip of the order they showed before.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CloudInternationalSubscriptionManagerActivity.this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                if (deviceUids.length > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.cloudNoDeviceText).setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    holder.getTextView(R.id.cloudNoDeviceText).setVisibility(View.VISIBLE);
                }
                // This inner adapter captures the arrays of this row only, so its item count and
                // names follow the order being bound.
                recyclerView.setAdapter(new ItemClickAdapter(R.layout.item_cloud_choose_device) {
                    @Override
                    public int getItemCount() {
                        return deviceUids.length;
                    }

                    @Override
                    public void bindItem(ViewHolder holder, int position) {
                        String deviceName;
                        String stringName;
                        String deviceUid = deviceUids.length > position ? deviceUids[position] : null;
                        String deviceBindName = names.length > position ? names[position] : null;
                        // A uid that the device manager no longer knows falls back to a name built
                        // by CloudOrderRepository, and the card adds a "removed binding" label.
                        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(deviceUid);
                        TextView stateTextView = holder.getTextView(R.id.deviceStateText);
                        if (deviceInfo != null) {
                            deviceName = deviceInfo.getNickName();
                            stringName = deviceInfo.getLastDeviceSnapPath();
                            stateTextView.setVisibility(View.GONE);
                        } else {
                            // device is no longer bound to this account
                            deviceName = CloudOrderRepository.getCameraName(CloudInternationalSubscriptionManagerActivity.this, deviceUid, deviceBindName);
                            stateTextView.setVisibility(View.VISIBLE);
                            stateTextView.setText(R.string.cloud_international_subscription_removed_binding);
                            stringName = "";
                        }


                        File thumb = new File(stringName);
                        // The snapshot is loaded only when the file exists; otherwise the default
                        // camera drawable is shown.
                        if (thumb.exists()) {
                            ImageView iconView = holder.getImageView(R.id.deviceIcon);
                            // Disk and memory caching are both turned off, so every bind decodes
                            // the file at that path again instead of reusing an earlier decoded
                            // copy.
                            Glide.with(CloudInternationalSubscriptionManagerActivity.this).asDrawable().load(stringName)
                                    .thumbnail(0.5f)
                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                                            .error(R.drawable.img_camera_pic_def)
                                            .centerCrop())
                                    .into(iconView);
                        } else {
                            holder.getImageView(R.id.deviceIcon).setImageResource(R.drawable.img_camera_pic_def);
                        }

                        holder.getTextView(R.id.deviceNickname).setText(deviceName);
                        // The item layout also has a selection icon, which this read-only list
                        // hides.
                        holder.getImageView(R.id.deviceSelectIcon).setVisibility(View.GONE);
                    }
                });

                // The "using" text is used only for orderType 1. Other orders replace it with
                // either the cancelled-payment text or the in-subscription text.
                String orderState = getString(R.string.cloud_international_subscription_service_card_state_using);
                String typeName = getString(R.string.cloud_international_subscription_order_service);
                // For orderType 1 the prefix is cleared, so the service line shows only the
                // service text. Other orders get the order-service prefix in front of it.
                if (info.orderType == 1) {
                    holder.getTextView(R.id.subscriptionState).setText(R.string.cloud_international_subscription_service_card_state);
                    typeName = "";
                } else {
                    // Status 3 and 7 both read as cancelled payment. In practice only status 3
                    // rows reach this point, because the loader drops status 7 orders.
                    orderState = info.status == 3 || info.status == 7 ? getString(R.string.cloud_my_order_cancel_payment) : getString(R.string.cloud_international_subscription_in_subscription);
                    holder.getTextView(R.id.subscriptionState).setText(R.string.cloud_international_subscription_subscription_state);
                }
                holder.getTextView(R.id.orderItemState).setText(orderState);

                String serviceType = CloudOrderRepository.getServiceText(CloudInternationalSubscriptionManagerActivity.this, info.serviceType, info.servicePeriod, info.serviceUnit);
                holder.getTextView(R.id.orderItemServiceType).setText(typeName + serviceType);

                TextView serviceTimeTrialView = holder.getTextView(R.id.orderItemTrialServiceTime);
                // The trial date line appears only for orders with a trial; otherwise it is hidden
                // so a recycled card does not keep an old date.
                if (info.hasTrial()) {
                    serviceTimeTrialView.setVisibility(View.VISIBLE);
                    serviceTimeTrialView.setText(getString(R.string.cloud_payment_order_service_date_trial) + TimeUtils.formatDate(info.trialTime));
                } else {
                    serviceTimeTrialView.setVisibility(View.GONE);
                }
                holder.getTextView(R.id.orderItemServiceTime).setText(getString(R.string.cloud_payment_order_service_date) + TimeUtils.formatPeriod(info.startTime, info.endTime));
                holder.getTextView(R.id.orderItemCreateTime).setText(getString(R.string.cloud_order_time) + TimeUtils.formatOrderTime(info.createTime));
            }

            // the last row (type 2) is a prompt footer after the orders
            @Override
            public int getItemViewType(int position) {
                // For example, with three orders, positions 0 to 2 return type 1 and position 3
                // returns the footer type 2.
                if (position < orders.size()) {
                    return 1;
                }
                return 2;
            }

            @Override
            public int getItemCount() {
                return orders.size() + 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Only the footer uses its own prompt layout; order cards use the layout given to
                // the ItemClickAdapter constructor.
                if (viewType == 2) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_choose_device_prompt, parent, false);
                    return new ViewHolder(v);
                }
                return super.onCreateViewHolder(parent, viewType);
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list after returning from the detail screen.
        loadOrders();
    }

    private void loadOrders() {
        showLoading();
        CloudOrderRepository.queryOrders("", true, new CloudOrderRepository.ResultCallback<List<CloudOrderInfo>>() {

            @Override
            public void onResult(boolean success, int errorCode, List<CloudOrderInfo> value) {
                // The loading indicator is dismissed on failure as well as on success.
                dismissLoading();
                // The list is only cleared on success, so a failed load keeps the rows already
                // shown and their backing orders.
                if (success) {
                    orders.clear();
                    for (CloudOrderInfo info : value) {
                        if(info.status == 3 || info.status == 7){
                            cloudOrderHadCancel = true;
                        }
                        if(hadServiceTime7 == false && info.serviceType == 7){
                            hadServiceTime7 = true;
                        }
                        // Keeps orders that have not yet ended and are not status 7. A status 3
                        // order with a future end time still appears, marked as cancelled payment.
                        if (info.endTime >= System.currentTimeMillis() && info.status != 7) {
                            orders.add(info);
                        }
                    }
                    // With no active orders the list is hidden and the empty text is shown
                    // instead. This branch does not call notifyDataSetChanged.
                    if (orders.isEmpty()) {
                        findView(R.id.subscriptionManagerRecyclerView).setVisibility(View.GONE);
                        findView(R.id.emptySubscriptionText).setVisibility(View.VISIBLE);
                    } else {
                        // Sorting uses the natural ordering of CloudOrderInfo, which decides the
                        // card order.
                        Collections.sort(orders);
                        adapter.notifyDataSetChanged();
                        findView(R.id.subscriptionManagerRecyclerView).setVisibility(View.VISIBLE);
                        findView(R.id.emptySubscriptionText).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions at or past the list size belong to the footer, so taps on it are ignored.
        if (position < orders.size()) {
            Intent intent = new Intent(this, CloudInternationalManagerDetailActivity.class);
            // Sends the tapped order together with the two flags computed over every queried
            // order, including orders that the filter dropped.
            intent.putExtra("chooseOrder", orders.get(position));
            intent.putExtra("cloudOrderHadCancel", cloudOrderHadCancel);
            intent.putExtra("CLOUD_ORDER_HAD_SERVICE_TIME7", hadServiceTime7);
            startActivity(intent);
        }
    }
}
