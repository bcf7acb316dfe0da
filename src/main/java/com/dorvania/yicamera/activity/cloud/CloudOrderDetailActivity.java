/*
 * Shows one cloud order, passed in the "chooseOrder" extra. The screen lists the device name and
 * cover image, service state, record type, service period, order number, order time and amount
 * due. loadOrderDetail runs from onCreate once the layout is set. For an unpaid order (orderStatus
 * 1) it also shows the time-out area and wires its pay and cancel buttons. Pay opens
 * CloudPaymentOrderActivity with the same order. Cancel asks for confirmation, calls
 * CloudOrderRepository.cancelOrder and, on success, finishes with RESULT_OK.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.device.DeviceManager;
import com.dorvania.yicamera.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.ui.SimpleBarRootActivity;

import java.io.File;

public class CloudOrderDetailActivity extends SimpleBarRootActivity {

    private CloudOrderInfo orderInfo;
    private DeviceInfo deviceInfo;
    private String recordType;

    /**
     * Maps orderStatus to a label: for 2, "not used" when serviceNotUsed (checked first, so it
     * wins if both flags are set), else "used" when serviceUsed, else "using". Status 1 maps to
     * not paid and -1 to cancelled. Any other status keeps "using".
     */
    private String getServiceState(CloudOrderInfo orderInfo) {
        int retId = R.string.cloud_order_service_using;
        if (orderInfo.orderStatus == 2) {
            if (orderInfo.serviceNotUsed) {
                retId = R.string.cloud_order_service_not_used;
            } else if (orderInfo.serviceUsed) {
                retId = R.string.cloud_order_service_used;
            }
        } else if (orderInfo.orderStatus == 1) {
            retId = R.string.cloud_my_order_not_payment;
        } else if (orderInfo.orderStatus == -1) {
            retId = R.string.cloud_my_order_cancel_payment;
        }
        return getString(retId);
    }

    private void loadOrderDetail() {
        // The extra must be present; without it orderInfo is null and the next line throws.
        orderInfo = (CloudOrderInfo) getIntent().getSerializableExtra("chooseOrder");
        // Null when DeviceManager does not know the uid; the name then comes from the device model
        // and no cover path is set.
        deviceInfo = DeviceManager.getInstance().getDeviceInfo(orderInfo.uid);
        if (orderInfo.orderStatus == 1) {
            findViewById(R.id.timeOutLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.btnGoPay).setOnClickListener(this);
            findViewById(R.id.btnCancelOrder).setOnClickListener(this);
        }
        TextView orderDeviceName = (TextView) findView(R.id.orderDeviceName);
        TextView orderServiceState = (TextView) findView(R.id.orderServiceState);
        TextView orderPayment = (TextView) findView(R.id.orderPayment);
        TextView orderRecordType = (TextView) findView(R.id.orderRecordType);
        TextView orderServiceTime = (TextView) findView(R.id.orderServiceTime);
        TextView orderNo = (TextView) findView(R.id.orderNo);
        TextView orderTime = (TextView) findView(R.id.orderTime);
        ImageView imageView = (ImageView) findView(R.id.orderDeviceImage);
        // Stays empty when there is no device info; an empty path names no existing file, so the
        // default image is used below.
        String coverPath = "";
        String deviceName;
        if (deviceInfo != null) {
            deviceName = deviceInfo.nickName;
            coverPath = deviceInfo.getThumbnailPath();
        } else {
            deviceName = DeviceManager.getInstance().getDeviceName(this, orderInfo.deviceModel);
        }
        recordType = CloudOrderRepository.getRecordTimeDetail(this, orderInfo.recordType, orderInfo.recordSubType, orderInfo.serviceLength);
        String orderEffectDate = TimeUtils.formatServicePeriod(orderInfo.serviceStartTime, orderInfo.serviceEndTime);
        String orderTimeStr = TimeUtils.formatOrderTime(orderInfo.orderTime);
        orderDeviceName.setText(getString(R.string.cloud_payment_order_device_name) + deviceName);
        orderServiceState.setText(getString(R.string.cloud_order_service_state) + getServiceState(orderInfo));
        orderRecordType.setText(getString(R.string.cloud_payment_order_record_time) + recordType);
        orderServiceTime.setText(getString(R.string.cloud_payment_order_service_date) + orderEffectDate);
        orderNo.setText(getString(R.string.cloud_order_no) + orderInfo.orderCode);
        orderTime.setText(getString(R.string.cloud_order_time) + orderTimeStr);
        double payAmount;
        // The discount applies only while the current epoch-millisecond time is before
        // discountEndTime. For productType 7, discountAmount is itself the price; otherwise it is
        // subtracted from totalPrice. Example: totalPrice 9.9 with discountAmount 10 gives -0.1,
        // which is raised to 0.01.
        if (orderInfo.hasDiscount && System.currentTimeMillis() < orderInfo.discountEndTime) {
            payAmount = orderInfo.productType == 7 ? orderInfo.discountAmount : (orderInfo.totalPrice - orderInfo.discountAmount);
            if (payAmount < 0.01) payAmount = 0.01;
            orderPayment.setText(String.format(getString(R.string.cloud_all_order_payment), payAmount));
        } else {
            orderPayment.setText(String.format(getString(R.string.cloud_all_order_payment), orderInfo.totalPrice));
        }
        File file = new File(coverPath);
        if (file.exists()) {
            // Disk and memory caching are both off, so the current file contents are read each
            // time instead of a cached bitmap.
            Glide.with(this).asDrawable().load(coverPath).thumbnail(0.5f).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(R.drawable.img_camera_pic_def).centerCrop()).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.img_camera_pic_def);
        }
    }

    private void cancelOrder() {
        getHelper().showConfirmDialog(R.string.cloud_order_cancel_prompt, new DialogClickListener() {
            // The left button leaves the order as it is.
            public void onDialogLeftBtnClick(DialogView dialogView) {
            }

            public void onDialogRightBtnClick(DialogView dialogView) {
                showLoading();
                CloudOrderRepository.cancelOrder(orderInfo.uid, orderInfo.orderCode, false, new CloudOrderRepository.ResultCallback() {
                    public void onResult(boolean isSuccess, int errorCode, Object result) {
                        // Loading is dismissed before either message, whatever the outcome.
                        dismissLoading();
                        if (isSuccess) {
                            getHelper().showMessage(R.string.cloud_order_cancel_succcess);
                            finishWithResult();
                        } else {
                            getHelper().showMessage(R.string.cloud_order_cancel_failure);
                        }
                    }
                });
            }
        });
    }

    private void finishWithResult() {
        // RESULT_OK is set only after a successful cancel; leaving any other way keeps the default
        // result.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnCancelOrder:
                cancelOrder();
                break;
            case R.id.btnGoPay:
                Intent intent = new Intent(this, CloudPaymentOrderActivity.class);
                // Passed under the same "chooseOrder" key that CloudPaymentOrderActivity reads;
                // this detail screen stays open underneath.
                intent.putExtra("chooseOrder", orderInfo);
                startActivity(intent);
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_order_detail);
        setTitle(R.string.cloud_order_detail_title);
        loadOrderDetail();
    }
}
