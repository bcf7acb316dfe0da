/*
 * Pays for a cloud order passed in "chooseOrder" with Alipay or WeChat. onCreate fills in the
 * price, discount, record time and service period, registers the WeChat API and subscribes to
 * PayResultEvent on RxBus. The pay button creates a payment order through CloudOrderRepository for
 * the selected method and hands it to AliPayTask or to the WeChat app. Result codes from
 * AliPayTask's callback, from RxBus events and from local failures all pass through
 * payResultHandler: 5000 success, 5001 and 5004 failure, 5002 cancelled, 5003 waiting. After a
 * success the device's backup service is checked; when it is active or the check fails, backup is
 * switched off and a conflict dialog comes before the order list, otherwise the order list opens
 * directly.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.ActivityHelper;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.bean.CloudStatusInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.device.DeviceManager;
import com.dorvania.yicamera.network.callback.ResponseCallback;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.TimeUtils;
import com.dorvania.yicamera.view.LabelLayout;
import com.dorvania.yicamera.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.base.RxBus;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.cloud.newCloud.event.PayResultEvent;
import com.syvolin.cloud.newCloud.pay.AliPayTask;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class CloudPaymentOrderActivity extends SimpleBarRootActivity implements AliPayTask.PayResultCallback {
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    private CloudOrderInfo orderInfo;
    private String recordType;
    /**
     * Taken from orderInfo.orderNo in onCreate; used to create the payment, to mark the WeChat
     * paying order and to open the order list.
     */
    private String orderCode;
    private TextView alipayTitle;
    private TextView wxPayTitle;
    private Button payButton;
    private TextView paymentText;
    private TextView discountText;
    /**
     * Created in onCreate, once the activity has its context.
     */
    private IWXAPI wxApi;
    private String skuCode = "";

    /**
     * Disposed in onDestroy through disposeSubscription.
     */
    Disposable eventDisposable;
    private String deviceUid;

    private void payWithAlipay() {
        showLoading();
        String goodsCode = "";
        // goodsCode is filled from CHOOSE_SKU_ID (default 1) only when skuCode is non-empty;
        // otherwise both are sent empty.
        if (!TextUtils.isEmpty(skuCode)) {
            goodsCode = String.valueOf(getIntent().getIntExtra("CHOOSE_SKU_ID", 1));
        }
        CloudOrderRepository.createAlipayOrder(orderCode, skuCode, goodsCode, recordType, recordType, orderInfo.price, new CloudOrderRepository.ResultCallback<String>() {
            public void onResult(boolean isSuccess, int errorCode, String payInfo) {
                dismissLoading();
                // An empty payInfo counts as a failure and is posted as 5004.
                if (isSuccess && !TextUtils.isEmpty(payInfo)) {
                    // uid comes from orderInfo.uid.
                    String uid = deviceUid;
                    // This activity is passed as the PayResultCallback, so AliPayTask reports back
                    // through onPayResult.
                    new AliPayTask(CloudPaymentOrderActivity.this, uid, orderCode, CloudPaymentOrderActivity.this).execute(payInfo);

                } else {
                    payResultHandler.sendEmptyMessage(5004);
                }
            }
        });
    }

    /**
     * Created during activity construction, so messages are handled on the main thread's Looper.
     */
    private Handler payResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5000:
                    StatisticHelper.onEvent(CloudPaymentOrderActivity.this, YiEvent.APPCloudOrderConfirmPay);
                    getHelper().showMessage(R.string.cloud_order_pay_success);
                    // Navigation to the order list happens through checkBackupConflict, not here.
                    checkBackupConflict();
                    DeviceManager.getInstance().refreshCloudInfo(deviceUid);
                    break;
                case 5003:
                    getHelper().showMessage(R.string.cloud_order_pay_wait);
                    break;
                case 5002:
                    getHelper().showMessage(R.string.cloud_order_pay_cancel);
                    break;
                case 5001:
                // 5004 is the code this class posts itself when creating the payment order fails.
                case 5004:
                    getHelper().showMessage(R.string.cloud_order_pay_failure);
                    break;
                default:
                    break;
            }
        }
    };

    private void decorateLabel(TextView payLabel) {
        payLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cloud_pay, 0);
        payLabel.setCompoundDrawablePadding(DensityUtil.dip2px(10f));
    }

    private void navigateToOrderList(String orderCode) {
        Intent intent = new Intent(this, CloudMyOrderActivity.class);
        intent.putExtra("cloudOrderId", orderCode);
        // With CLEAR_TOP, an order list already in the task has the activities above it removed;
        // finish() also removes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        ActivityHelper.onFinish(this);
    }

    private void setCloudBackupEnabled(boolean enabled) {
        CloudOrderRepository.setBackupCloudEnabled(deviceUid, enabled, new CloudOrderRepository.ResultCallback<Void>() {
            @Override
            public void onResult(boolean isSuccess, int errorCode, Void result) {
                // Only a failure is reported to the user; the device's cloud info is refreshed
                // either way.
                if (!isSuccess) {
                    getHelper().showMessage(R.string.cloud_people_statistics_video_backup_cloud_conflict_prompt_toast);
                }
                DeviceManager.getInstance().refreshCloudInfo(deviceUid);
            }
        });
    }

    private void payWithWeixin() {
        // Checked before loading starts, so no payment order is created when WeChat is missing.
        if (!CloudOrderRepository.isWeixinInstalled(getApplicationContext())) {
            getHelper().showMessage(R.string.cloud_order_pay_no_install_weixin);
        } else {
            showLoading();
            String goodsCode = "";
            if (!TextUtils.isEmpty(skuCode)) {
                goodsCode = String.valueOf(getIntent().getIntExtra("CHOOSE_SKU_ID", 1));
            }
            CloudOrderRepository.createWeixinOrder(orderCode, skuCode, goodsCode, recordType, orderInfo.price, new CloudOrderRepository.ResultCallback<PayReq>() {
                public void onResult(boolean isSuccess, int errorCode, PayReq payReq) {
                    dismissLoading();
                    if (isSuccess) {
                        // The static callback and payingOrderCode are set before sendReq so they
                        // are in place when WeChat returns; the callback clears itself once it
                        // runs.
                        WXPayEntryActivity.payCallback = new WXPayEntryActivity.PayCallback() {
                            public void onPayFinished() {
                                StatisticHelper.onEvent(CloudPaymentOrderActivity.this, YiEvent.APPCloudOrderConfirmPay);
                                WXPayEntryActivity.payCallback = null;
                            }
                        };
                        CloudOrderRepository.payingOrderCode = orderCode;
                        wxApi.sendReq(payReq);
                    } else {
                        payResultHandler.sendEmptyMessage(5004);
                    }
                }
            });
        }
    }

    private void subscribePayEvents() {
        // Events are moved to the main thread and their code goes through the same handler as
        // Alipay results.
        eventDisposable = RxBus.getInstance().toObservable(PayResultEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PayResultEvent>() {
                    @Override
                    public void accept(PayResultEvent payResultEvent) throws Exception {
                        payResultHandler.sendEmptyMessage(payResultEvent.getCode());
                    }
                });
    }

    private void disposeSubscription() {
        // The guard makes the call a no-op when there is no subscription or it is already
        // disposed.
        if (eventDisposable != null && !eventDisposable.isDisposed()) {
            eventDisposable.dispose();
        }
    }

    private void checkBackupConflict() {
        // Loading with id 1 is dismissed in both the failure and the success callback.
        showLoading(1);
        DeviceManager.getInstance().queryCloudStatus(deviceUid, new ResponseCallback<CloudStatusInfo>() {
            @Override
            public void onFailure(int errorCode, Bundle msgData) {
                dismissLoading(1);
                showConflictDialog();
            }

            @Override
            public void onSuccess(int id, CloudStatusInfo response) {
                dismissLoading(1);
                // Example: backupService.state 1 leads to the conflict dialog; a null response, a
                // null backupService or any other state goes straight to the order list.
                if (response != null && response.backupService != null && response.backupService.state == 1) {
                    showConflictDialog();
                } else {
                    navigateToOrderList(orderCode);
                }
            }
        });
    }

    private void showConflictDialog() {
        // Backup is switched off before the dialog appears, without waiting for the user; only the
        // right button moves on to the order list.
        setCloudBackupEnabled(false);
        getHelper().showConfirmDialog(R.string.cloud_people_statistics_video_backup_cloud_conflict_prompt2, R.string.ok, new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView dialogView) {
            }

            @Override
            public void onDialogRightBtnClick(DialogView dialogView) {
                navigateToOrderList(orderCode);
            }
        });
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_payment_order);
        setTitle(R.string.cloud_payment_order_title);

        // Created here because it needs the activity context; payWithWeixin's callback uses it for
        // sendReq.
        wxApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
        wxApi.registerApp(WECHAT_APP_ID);

        LabelLayout alipayLabel = (LabelLayout) findView(R.id.alipayLabel);
        LabelLayout wxpayLabel = (LabelLayout) findView(R.id.wxPayLabel);
        alipayTitle = alipayLabel.getTitleView();
        wxPayTitle = wxpayLabel.getTitleView();
        // Alipay is selected by default; the pay button reads only alipayTitle's selection to pick
        // the method.
        alipayTitle.setSelected(true);
        wxPayTitle.setSelected(false);
        payButton = (Button) findView(R.id.btnPayment);

        paymentText = (TextView) findView(R.id.orderPaymentText);
        discountText = (TextView) findView(R.id.discountPaymentText);

        TextView orderRecordTimeText = (TextView) findView(R.id.paymentOrderRecordTime);
        TextView orderServiceDateText = (TextView) findView(R.id.paymentOrderServiceDate);


        alipayLabel.setOnClickListener(this);
        wxpayLabel.setOnClickListener(this);
        payButton.setOnClickListener(this);

        decorateLabel(alipayTitle);
        decorateLabel(wxPayTitle);

        // Required extra; a missing order makes the next lines throw.
        orderInfo = (CloudOrderInfo) getIntent().getSerializableExtra("chooseOrder");

        String deviceName;
        deviceUid = orderInfo.uid;
        DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceInfo(deviceUid);
        if (deviceInfo != null) {
            deviceName = deviceInfo.nickName;
        } else {
            deviceName = DeviceManager.getInstance().getDeviceName(this, orderInfo.deviceModel);
        }

        orderCode = orderInfo.orderNo;

        String orderTime = TimeUtils.formatServicePeriod(orderInfo.startTime, orderInfo.endTime);
        recordType = CloudOrderRepository.getRecordTime(this, orderInfo.serviceType, orderInfo.servicePeriod);
        String discount = orderInfo.savedPrice;
        orderRecordTimeText.setText(recordType);
        orderServiceDateText.setText(getString(R.string.cloud_payment_order_current_service_date) + orderTime);
        paymentText.setText(Html.fromHtml(String.format(getString(R.string.cloud_order_price_need_paid), orderInfo.price)));
        // The saved-amount line is shown only when savedPrice is non-empty, prefixed with the
        // currency symbol.
        if (!TextUtils.isEmpty(discount)) {
            String discountStr = CloudOrderRepository.getCurrencySymbol() + discount;
            discountText.setText(Html.fromHtml(String.format(getString(R.string.cloud_order_price_saved), discountStr)));
            discountText.setVisibility(View.VISIBLE);
        }
        // Subscribed after the views are set up; the handler can then receive pay results until
        // onDestroy disposes the subscription.
        subscribePayEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposeSubscription();
    }


    @Override
    protected void onPause() {
        super.onPause();
        StatisticHelper.reportPageDuration(this, pageDuration);
    }

    @Override
    public void onPayResult(int code) {
        payResultHandler.sendEmptyMessage(code);
    }

    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnPayment:
                boolean isAlipay = alipayTitle.isSelected();
                StatisticHelper.PaymentType type;
                if (isAlipay) {
                    payWithAlipay();
                    type = StatisticHelper.PaymentType.ALIPAY;
                } else {
                    payWithWeixin();
                    type = StatisticHelper.PaymentType.WEIXIN;
                }
                // Sent as soon as payment starts, before any result, and for WeChat even when the
                // app is not installed.
                StatisticHelper.onPayEvent(this, type, YiEvent.CloudOrderConfirmPay);
                break;
            case R.id.alipayLabel:
                alipayTitle.setSelected(true);
                wxPayTitle.setSelected(false);
                break;
            case R.id.wxPayLabel:
                alipayTitle.setSelected(false);
                wxPayTitle.setSelected(true);
                break;
        }
    }
}
