/*
 * Shows an order summary for one cloud storage product on one device, lets the user pick one of
 * two payment options, then opens a payment web page. onCreate reads the uid, coupon details,
 * free-use and coupon flags and the product from the intent, then initViews builds the summary
 * from them. The intent must therefore carry INTENT_PRODUCT_STORAGE, or initViews fails. Clicks
 * toggle which indicator is selected. Confirming passes the product, the coupon data and a URL
 * chosen from that selection to CloudInternationalWebActivity under request 4007.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudStorageInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.config.AppConfig;
import com.dorvania.yicamera.config.VideoPathProvider;
import com.dorvania.yicamera.device.DeviceManager;
import com.dorvania.yicamera.util.TimeUtils;
import com.dorvania.yicamera.view.LabelLayout;

import org.json.JSONArray;

public class CloudInternationalChoosePaymentActivity extends CloudInternationalBuyBaseActivity {
    private CloudStorageInfo productStorage;
    private String uid, couponCode;
    private int couponTime;
    private long pageStartTime;
    private boolean isFreeUse, isCouponUse;
    /**
     * The payment choice lives in the indicators' selected flags, and openPaymentWebPage reads
     * creditCardIndicator.isSelected() to pick the URL.
     */
    private ImageView paypalIndicator, creditCardIndicator;


    private void initViews() {
        LabelLayout paypalLayout = (LabelLayout) findView(R.id.paypalLayout);
        LabelLayout creditCardLayout = (LabelLayout) findView(R.id.creditCardLayout);
        TextView deviceNames = (TextView) findView(R.id.cloudDeviceNames);
        TextView activateService = (TextView) findView(R.id.cloudActivateService);
        TextView trialStartTime = (TextView) findView(R.id.cloudTrialStartTime);
        TextView trialEndTime = (TextView) findView(R.id.cloudTrialEndTime);
        TextView serviceStartTime = (TextView) findView(R.id.cloudServiceStartTime);
        TextView serviceEndTime = (TextView) findView(R.id.cloudServiceEndTime);
        TextView deductionPrice = (TextView) findView(R.id.cloudDeductionPrice);
        TextView creditText = (TextView) creditCardLayout.getDescriptionView();
        creditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        paypalIndicator = (ImageView) paypalLayout.getIndicatorView();
        creditCardIndicator = (ImageView) creditCardLayout.getIndicatorView();
        // Only a serviceTime of 12 enables the credit-card option; otherwise its indicator is
        // hidden and the layout is disabled.
        if (productStorage.serviceTime == 12) {
            creditCardIndicator.setImageResource(R.drawable.ic_cloud_pay);
            creditCardLayout.setLayoutEnable(true);
        } else {
            creditCardIndicator.setVisibility(View.GONE);
            creditCardLayout.setLayoutEnable(false);
        }
        // The paypalLayout option starts selected, so the payment-URL path is the default.
        paypalIndicator.setImageResource(R.drawable.ic_cloud_pay);
        paypalIndicator.setSelected(true);
        paypalLayout.setOnClickListener(this);
        creditCardLayout.setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);

        DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceInfo(uid);
        if (deviceInfo != null) {
            deviceNames.setText(getString(R.string.cloud_payment_order_device_name) + deviceInfo.nickName);
        } else {
            deviceNames.setText(R.string.cloud_payment_order_device_name);
        }
        activateService.setText(CloudOrderRepository.getServiceText(this, productStorage.productSubtype, productStorage.serviceTime, 1));
        // When both flags are set, free use wins: it counts a trial of 1 and then adds
        // serviceTime, while a coupon uses couponTime instead. Example: couponTime 3 and
        // serviceTime 12 give a trial end from getEndDate(3) and a service end from
        // getEndDate(15).
        if (isFreeUse || isCouponUse) {
            trialStartTime.setText(getString(R.string.cloud_payment_order_service_trial_start_time) + TimeUtils.formatDateTime(System.currentTimeMillis()));
            if (isFreeUse) {
                trialEndTime.setText(getString(R.string.cloud_payment_order_service_trial_end_time) + TimeUtils.getEndDate(1, false));
                serviceEndTime.setText(getString(R.string.cloud_payment_order_service_end_time) +
                        TimeUtils.getEndDate(1 + productStorage.serviceTime, false));
            } else {
                trialEndTime.setText(getString(R.string.cloud_payment_order_service_trial_end_time) + TimeUtils.getEndDate(couponTime, false));
                serviceEndTime.setText(getString(R.string.cloud_payment_order_service_end_time) +
                        TimeUtils.getEndDate(couponTime + productStorage.serviceTime, false));
            }
            trialStartTime.setVisibility(View.VISIBLE);
            trialEndTime.setVisibility(View.VISIBLE);
        } else {
            trialStartTime.setVisibility(View.GONE);
            trialEndTime.setVisibility(View.GONE);
            // Without a trial, the end date is serviceTime from now, and getEndDate's second
            // argument is true rather than false.
            serviceEndTime.setText(getString(R.string.cloud_payment_order_service_end_time) + TimeUtils.getEndDate(productStorage.serviceTime, true));
        }
        serviceStartTime.setText(getString(R.string.cloud_payment_order_service_start_time) + TimeUtils.formatDateTime(System.currentTimeMillis()));
        SpannableStringBuilder priceText = null;
        String priceTextHead = getString(R.string.cloud_payment_order_deduction_price);
        // String.format without a locale uses the default locale, so the decimal separator can
        // differ by device.
        String mDeductionPrice = CloudOrderRepository.getCurrencySymbol() + String.format("%.2f", productStorage.productPrice);
        priceText = new SpannableStringBuilder(priceTextHead + mDeductionPrice);
        // The colour span covers only the price after the heading. Example: a 10-character heading
        // followed by a 6-character price colours characters 10 to 16, end exclusive.
        priceText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_F69828)),
                priceTextHead.length(), priceTextHead.length() + mDeductionPrice.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        deductionPrice.setText(priceText);
    }

    private void openPaymentWebPage() {
        Intent intent = new Intent(this, CloudInternationalWebActivity.class);
        intent.putExtra("INTENT_PRODUCT_STORAGE", productStorage);
        JSONArray jsonArray = new JSONArray();
        DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceInfo(uid);
        // The nickname and uid extras are added only when the device is known. The nickname goes
        // as a one-element JSON array string.
        if (deviceInfo != null) {
            jsonArray.put(deviceInfo.nickName);
            intent.putExtra("uid", uid);
            intent.putExtra("chooseDeviceNickname", jsonArray.toString());
        }
        // Coupon code and time are sent only when is_coupon_use was set.
        if (isCouponUse) {
            intent.putExtra("cloudCouponCode", couponCode);
            intent.putExtra("cloudCouponTime", couponTime);
        }
        intent.putExtra("is_free_use", isFreeUse);
        // The payment URL carries the app's URL parameters plus flag=1. The credit-card URL
        // replaces it when that indicator is selected.
        String redirectUrl = VideoPathProvider.getPaymentUrl() + AppConfig.getUrlParams() + "&flag=" + 1;
        intent.putExtra("path", creditCardIndicator.isSelected() ? VideoPathProvider.getCreditCardUrl() : redirectUrl);
        startActivityForResult(intent, 4007);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first. The ids below then handle confirm and the two
        // payment choices, which are kept mutually exclusive.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btnConfirm) {
            openPaymentWebPage();
        } else if (id == R.id.paypalLayout) {
            paypalIndicator.setSelected(true);
            creditCardIndicator.setSelected(false);
        } else if (id == R.id.creditCardLayout) {
            paypalIndicator.setSelected(false);
            creditCardIndicator.setSelected(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_international_choose_payment);
        setTitle(R.string.cloud_international_subscription_choose_product_title);
        pageStartTime = System.currentTimeMillis();
        Intent intent = getIntent();
        uid = intent.getStringExtra("uid");
        couponCode = intent.getStringExtra("cloudCouponCode");
        couponTime = intent.getIntExtra("cloudCouponTime", 0);
        isFreeUse = intent.getBooleanExtra("is_free_use", false);
        isCouponUse = intent.getBooleanExtra("is_coupon_use", false);
        // A missing or empty coupon code is normalised, so couponCode is never null afterwards.
        if (TextUtils.isEmpty(couponCode)) {
            couponCode = "";
        }
        productStorage = (CloudStorageInfo) intent.getSerializableExtra("INTENT_PRODUCT_STORAGE");
        // initViews must run after all extras are read, since it uses productStorage, uid,
        // couponTime and both flags.
        initViews();
    }
}
