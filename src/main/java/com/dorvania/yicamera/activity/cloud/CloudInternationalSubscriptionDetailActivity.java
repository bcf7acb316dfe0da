/*
 * Shows the details of one subscription order passed in the intent: the service name, the date
 * range, the trial period, the next billing date or a stopped-billing notice, and the charge
 * amount. Several sections are hidden or shown depending on the order's type, service type and
 * trial flag. A horizontal list shows each device id from the order with its resolved name, its
 * last snapshot and a notice when the device is no longer bound.
 */
package com.dorvania.yicamera.activity.cloud;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

//订阅详情
public class CloudInternationalSubscriptionDetailActivity extends SimpleBarRootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_subscription_detail);
        setTitle(R.string.cloud_international_subscription_subscription_detail_title);
        TextView subscriptionServiceText = findView(R.id.subscriptionServiceText);
        TextView serviceDateText = findView(R.id.serviceTimeText);
        TextView serviceTimeText = findView(R.id.freeServiceTimeText);
        TextView cloudDueText = findView(R.id.billingDateText);
        TextView payments = findView(R.id.paymentText);

        // Expects the serialized order under "chooseOrder", the key the subscription home screen
        // uses.
        CloudOrderInfo order = (CloudOrderInfo) getIntent().getSerializableExtra("chooseOrder");
        // An empty deviceIds gives zero list items. Otherwise there is one item per
        // comma-separated id.
        final String[] uids = order.deviceIds.isEmpty() ? new String[0] : order.deviceIds.split(",");
        // Holds the same ids. bindItem turns each one into a display name with getCameraName. It
        // is read only for indexes below uids.length.
        final String[] nicknames = order.deviceIds.split(",");
        String content = getString(R.string.cloud_international_subscription_order_next_payment_time);
        //扣款已停止时显示文案
        if (order.status == 3 || order.status == 7) {
            String cancel = getString(R.string.cloud_international_subscription_canceled_deduction_stop);
            SpannableStringBuilder builder = new SpannableStringBuilder(content + cancel);
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cloud_manager_add_device)), content.length(), (content + cancel).length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            cloudDueText.setText(builder);
        } else {
            // Uses the next payment time when it is positive, and falls back to the order's start
            // time otherwise.
            cloudDueText.setText(content + TimeUtils.formatDate(order.nextPaymentTime > 0 ? order.nextPaymentTime : order.startTime));
        }

        serviceDateText.setText(getString(R.string.cloud_payment_order_service_date) + TimeUtils.formatDateRange(order.startTime, order.endTime));
        serviceTimeText.setText(getString(R.string.cloud_payment_order_service_date_trial) + TimeUtils.formatTrialPeriod(order.trialTime));
        String service = getString(R.string.cloud_international_subscription_order_service);
        // For orderType 1, the service label prefix is dropped and only the service text is shown.
        service = order.orderType == 1 ? "" : service;
        subscriptionServiceText.setText(service + CloudOrderRepository.getServiceText(this, order.serviceType, order.servicePeriod, order.serviceUnit));

        // The price is formatted with two decimals, for example 4.5 gives "4.50", and placed after
        // the currency symbol.
        String priceText = CloudOrderRepository.getCurrencySymbol() + String.format("%.2f", order.price);
        payments.setText(String.format(getString(R.string.cloud_international_deduction_price), priceText));

        // orderType 1 hides the next-billing section, and also hides the payment section when
        // serviceType is 7. orderType 2 shows the free-period section only when the order has a
        // trial.
        if (order.orderType == 1) {
            findView(R.id.cloudDueLayout).setVisibility(View.GONE);
            if (order.serviceType == 7) {
                findView(R.id.paymentLayout).setVisibility(View.GONE);
            }
        } else if (order.orderType == 2) {
            if (order.hasTrial()) {
                findView(R.id.freeServiceTimeLayout).setVisibility(View.VISIBLE);
            }
        }
        RecyclerView recyclerView = findView(com.syvolin.alertui.R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new ItemClickAdapter(R.layout.item_cloud_choose_device) {
            @Override
            public void bindItem(ViewHolder holder, int position) {
                String uid = uids[position];
                String nickname = nicknames[position];
                DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);
                String icon = "";
                nickname = CloudOrderRepository.getCameraName(CloudInternationalSubscriptionDetailActivity.this, uid, nickname);
                TextView bindingState = holder.getTextView(R.id.deviceStateText);
                // A device that is no longer found shows the removed-binding text and keeps the
                // empty icon path.
                if (null != deviceInfo) {
                    icon = deviceInfo.getLastDeviceSnapPath();
                    bindingState.setVisibility(View.GONE);
                } else {
                    bindingState.setVisibility(View.VISIBLE);
                    bindingState.setText(R.string.cloud_international_subscription_removed_binding);
                }
                File file = new File(icon);
                // The snapshot is loaded only when the path names an existing file. Otherwise the
                // default camera picture is set. Disk and memory caching are turned off, so each
                // bind decodes the current file contents rather than a cached copy.
                if (file.exists()) {
                    ImageView deviceIcon = holder.getImageView(R.id.deviceIcon);
                    Glide.with(CloudInternationalSubscriptionDetailActivity.this)
                            .asDrawable()
                            .load(icon)
                            .thumbnail(0.5f)
                            .apply((new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .error(R.drawable.img_camera_pic_def)
                                    .centerCrop()))
                            .into(deviceIcon);
                } else {
                    holder.getImageView(R.id.deviceIcon).setImageResource(R.drawable.img_camera_pic_def);
                }
                holder.getTextView(R.id.deviceNickname).setText(nickname);
                // The selection mark from the shared item layout is always hidden, because this
                // list is for display only.
                holder.getImageView(R.id.deviceSelectIcon).setVisibility(View.GONE);
            }

            @Override
            public int getItemCount() {
                return uids.length;
            }
        });
    }
}
