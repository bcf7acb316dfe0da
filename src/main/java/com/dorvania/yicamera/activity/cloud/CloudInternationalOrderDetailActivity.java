/*
 * Shows the details of one cloud order taken from the CloudOrderInfo in the launching intent's
 * chooseOrder extra: service, service and trial dates, next billing date, price, order number and
 * creation time. Everything is filled once in onCreate. Type 1 orders hide the billing date and
 * deduction type, and cancelled orders replace the next billing date with a coloured notice.
 */
package com.dorvania.yicamera.activity.cloud;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.util.TimeUtils;
import com.syvolin.base.ui.SimpleBarRootActivity;

public class CloudInternationalOrderDetailActivity extends SimpleBarRootActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_order_detail);
        setTitle(R.string.cloud_international_subscription_order_detail_title);
        // The intent must carry this extra, because every line below reads fields of order.
        CloudOrderInfo order = (CloudOrderInfo) getIntent().getSerializableExtra("chooseOrder");

        TextView subscriptionServiceText = (TextView) findView(R.id.subscriptionServiceText);
        TextView serviceTimeText = (TextView) findView(R.id.serviceTimeText);
        TextView freeSeviceTimeText = (TextView) findView(R.id.freeServiceTimeText);
        TextView billingDateText = (TextView) findView(R.id.billingDateText);
        TextView paymentText = (TextView) findView(R.id.paymentText);
        TextView orderNumText = (TextView) findView(R.id.orderNumText);
        TextView creatOrderTimeText = (TextView) findView(R.id.createOrderTimeText);
        // The trial layout is only ever made visible here, never hidden; its text is set further
        // down either way.
        if (order.hasTrial()){
            findView(R.id.freeServiceTimeLayout).setVisibility(View.VISIBLE);
        }
        String nextPaymentTimeTips = getString(R.string.cloud_international_subscription_order_next_payment_time);
        // States 3 and 7 mean the payment was cancelled
        if (order.status == 3 || order.status == 7) {
            String nextPaymentDeductionTips = getString(R.string.cloud_international_subscription_canceled_deduction_stop);
            SpannableStringBuilder ssb = new SpannableStringBuilder(nextPaymentTimeTips + nextPaymentDeductionTips);
            // The colour span covers only the appended notice. For example, a 6-character tips
            // string and a 7-character notice give the range 6 to 13. EXCLUSIVE_INCLUSIVE lets
            // text added later at the end take the colour too.
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cloud_manager_add_device)), nextPaymentTimeTips.length(), nextPaymentTimeTips.length()+nextPaymentDeductionTips.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            billingDateText.setText(ssb);
        } else {
            billingDateText.setText(nextPaymentTimeTips + TimeUtils.formatBillingDate(order.nextPaymentTime));
        }
        int orderType = order.orderType;
        String subscriptionServiceTips = getString(R.string.cloud_international_subscription_order_service);
        // Type 1 is a service card without recurring deduction
        if (orderType == 1) {
            // The billing text is set above for every order and only hidden afterwards for type 1,
            // so the cancel check above still runs for these orders.
            billingDateText.setVisibility(View.GONE);
            findView(R.id.deductionType).setVisibility(View.GONE);
            subscriptionServiceTips = "";
        }
        serviceTimeText.setText(getString(R.string.cloud_payment_order_service_date) + TimeUtils.formatPeriod(order.startTime, order.endTime));
        freeSeviceTimeText.setText(getString(R.string.cloud_payment_order_service_date_trial) + TimeUtils.formatDate(order.trialTime));
        subscriptionServiceText.setText(subscriptionServiceTips + CloudOrderRepository.getServiceText(this, order.serviceType, order.servicePeriod, order.serviceUnit));
        // %.2f rounds to two decimals in the default locale (4.5 becomes 4.50) before the currency
        // symbol is added and the result goes into the price template.
        String addStr = CloudOrderRepository.getCurrencySymbol() + String.format("%.2f", order.price);
        paymentText.setText(String.format(getString(R.string.cloud_international_deduction_price), addStr));
        orderNumText.setText(getString(R.string.cloud_order_no) + order.orderNo);
        creatOrderTimeText.setText(getString(R.string.cloud_order_time) + TimeUtils.formatOrderTime(order.createTime));
    }

}
