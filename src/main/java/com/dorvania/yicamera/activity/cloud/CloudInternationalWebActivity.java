/*
 * Hosts a web page for cloud-storage subscriptions and answers its script calls through
 * @JavascriptInterface methods, returning JSON strings built from the launching intent, the device
 * list and the signed-in user. When the page sends a payment order, the order is parsed into a
 * CloudOrderInfo and paid either through the WeChat open SDK or through an AliPayTask. Results
 * from that task, and PayResultEvent codes from the RxBus, are all sent as codes to messageHandler
 * on the main thread. A success code checks the paid device for a cloud video-backup conflict
 * before moving on to the order or management screens. Fields set by one bridge call, such as
 * pendingDeviceUid, orderCode and deviceUids, are read later in that path.
 */
package com.dorvania.yicamera.activity.cloud;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.user.UserAwardsActivity;
import com.dorvania.yicamera.base.ShareManager;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.base.ActivityHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.bean.CloudStorageInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.bean.CloudStatusInfo;
import com.dorvania.yicamera.config.VideoPathProvider;
import com.dorvania.yicamera.device.DeviceManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.AccountApi;
import com.dorvania.yicamera.network.callback.ResponseCallback;
import com.syvolin.base.RxBus;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.syvolin.base.ui.DialogClickListener;
import com.syvolin.base.ui.DialogView;
import com.syvolin.cloud.newCloud.event.PayResultEvent;
import com.syvolin.cloud.newCloud.activity.CloudManagementServiceManageActivity;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.cloud.newCloud.pay.AliPayTask;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudInternationalWebActivity extends WebViewActivity implements AliPayTask.PayResultCallback {

    /**
     * Used both to create the IWXAPI instance and to register the app with it in initView, so the
     * two calls must get the same id.
     */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Set by checkPaymentResult; while it is true, onBackPressed ignores the back key.
     */
    private boolean paymentSucceeded;
    /**
     * Caller tag from the INTENT_FROM extra, 0 when absent. Tags 1 and 2 report page duration in
     * onPause; tags 2 and 3 let startBuyCloud open the purchase flow instead of finishing.
     */
    private int fromSource;
    private IWXAPI wxApi;
    /**
     * Device uid from the last payment order the page sent. When it is non-empty, a successful
     * payment goes through the backup-conflict check instead of navigating at once.
     */
    private String pendingDeviceUid;
    private List<DeviceInfo> devices;
    /**
     * Copied from deviceUid only when the page calls querySubscriptionalInfo. checkPaymentResult
     * splits it on commas to refresh each device, and navigateAfterPayment picks its target by
     * device count while it is empty.
     */
    private String deviceUids;
    private boolean freeUse;
    /**
     * Order number of the last payment order, handed to the screen opened after payment.
     */
    private String orderCode;

    /**
     * Taken from the device_uid extra, or from the only device's UID when exactly one device
     * exists; with zero or several devices and no extra it stays empty.
     */
    private String deviceUid;
    public boolean renewJump = false;
    private boolean fromBaby;
    Disposable subscription;
    /**
     * Built during construction on the main thread, so it runs on the main looper; bridge calls
     * and payment callbacks post result codes here to reach the UI. 5000 is success, 5001 and 5004
     * failure, 5002 cancel and 5003 wait; any other code is ignored.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5000:
                    StatisticHelper.reportPayCloudSuccess(CloudInternationalWebActivity.this, true);

                    getHelper().showMessage(R.string.cloud_order_pay_success);

                    // With a paid device known, navigation waits for the backup check, while the
                    // device's cloud info refresh starts alongside it.
                    if (!TextUtils.isEmpty(pendingDeviceUid)) {
                        checkBackupConflict();
                        DeviceManager.getInstance().refreshCloudInfo(pendingDeviceUid);
                    } else {
                        navigateAfterPayment(orderCode);
                    }
                    break;
                case 5001:
                    getHelper().showMessage(R.string.cloud_order_pay_failure);
                    break;
                case 5002:
                    getHelper().showMessage(R.string.cloud_order_pay_cancel);
                    break;
                case 5003:
                    getHelper().showMessage(R.string.cloud_order_pay_wait);
                    break;
                case 5004:
                    getHelper().showMessage(R.string.cloud_order_pay_failure);
                    break;
            }
        }
    };

    private String buildRecordDescription(int cloudType, int recordTime, boolean recordAllDay) {
        // Result has the form "<period text> <recordTime> <mode text>": for example the period
        // text, then 7, then the all-day string when recordAllDay is true, or the other
        // recording-mode string otherwise.
        String recordString = CloudOrderRepository.getServicePeriodText(CloudInternationalWebActivity.this, cloudType) + " " + recordTime + " ";
        recordString += recordAllDay ? getString(R.string.cloud_international_subscription_record_all_day) : getString(R.string.cloud_international_subscription_record_VMD);
        return recordString;
    }

    @Override
    public void onPayResult(int status) {
        // Called with the AliPayTask outcome; the status is used directly as a handler code, so
        // only values 5000 to 5004 show a message.
        messageHandler.sendEmptyMessage(status);
    }


    /**
     * Turns a flat object string into a JSONObject. For {"orderCode":"A1","paymentMode":"1"} the
     * braces are removed, the text is split on commas into two pieces, the quotes are dropped, and
     * each piece is split at the colon, giving orderCode=A1 and paymentMode=1, both stored as
     * strings. Values must not contain commas, colons, quotes or braces, because those characters
     * are removed or used as separators.
     */
    private JSONObject parseOrderDetail(String orderDetail) {
        AntsLog.d("paymentOrder", "orderDetail = " + orderDetail);


        // 将大括号转为空字符串
        String string_kv = "";
        if (!TextUtils.isEmpty(orderDetail)) {
            string_kv = orderDetail.replace("{", "").replace("}", "");
        }
        AntsLog.d("paymentOrder", "string_kv = " + string_kv);

        // 将单个数值数据对象以 ， 为分隔符拆分出来
        String[] data_kv = string_kv.split(",");

        JSONObject jsonObj = new JSONObject();
        // Any exception stops the loop; pairs already put are kept and the partly filled object is
        // returned. Empty input gives a single empty piece that has no value[1], so the result is
        // an empty object.
        try {
            // 遍历拆分的键值对
            for (String kv : data_kv) {
                // The -1 limit keeps a trailing empty value, so couponCode: becomes ["couponCode",
                // ""] and is stored as an empty string; text after a second colon is dropped.
                String[] value = kv.replaceAll("\"", "").split(":", -1);
                AntsLog.d("paymentOrder", "kv = " + kv);
                AntsLog.d("paymentOrder", "value[0] = " + value[0]);
                AntsLog.d("paymentOrder", "value[1] = " + value[1]);
                jsonObj.put(value[0], TextUtils.isEmpty(value[1]) ? "" : value[1]);
            }
        } catch (Exception e) {

        }

        AntsLog.d("paymentOrder", "jsonObject.toString() = " + jsonObj.toString());
        return jsonObj;
    }

    /**
     * Asks the order repository for a payment string. On success with non-empty data it runs an
     * AliPayTask, whose outcome comes back through onPayResult; otherwise it posts 5004. totalFee
     * must parse as a double, or this throws before any request, and paymentOrder turns that into
     * 5004.
     */
    private void requestOrderPayment(final CloudOrderInfo orderInfo) {

        String orderID = orderInfo.orderNo;
        String fare = orderInfo.totalFee;
        String couponCode = orderInfo.couponCode;
        String selectSkuID = orderInfo.skuId + "";
        String totalfree = orderInfo.totalFee;
        CloudOrderRepository.createAlipayOrder(orderID, couponCode, selectSkuID, fare, fare, Double.parseDouble(totalfree), new CloudOrderRepository.ResultCallback<String>() {
            @Override
            public void onResult(boolean isSuccess, int responseCode, String data) {
                if (isSuccess && !TextUtils.isEmpty(data)) {
                    String deviceUid = CloudInternationalWebActivity.this.deviceUid;
                    new AliPayTask(CloudInternationalWebActivity.this, data, deviceUid, CloudInternationalWebActivity.this).execute(data);
                } else {
                    messageHandler.sendEmptyMessage(5004);
                }
            }

        });
    }

    /**
     * Switches video backup for pendingDeviceUid. A failed call shows the conflict toast, and the
     * device's cloud info is refreshed whether the call succeeds or fails.
     */
    private void setCloudBackupEnabled(final boolean enabled) {
        CloudOrderRepository.setBackupCloudEnabled(pendingDeviceUid, enabled, new CloudOrderRepository.ResultCallback<Void>() {
            @Override
            public void onResult(boolean isSuccess, int code, Void data) {
                if (!isSuccess) {
                    getHelper().showMessage(R.string.cloud_people_statistics_video_backup_cloud_conflict_prompt_toast);
                }
                DeviceManager.getInstance().refreshCloudInfo(pendingDeviceUid);
            }
        });
    }

    @Override
    protected void initView() {
        // The screens that open this page hand its address over as "path".
        if (TextUtils.isEmpty(getIntent().getStringExtra(INTENT_KEY_URL))) {
            getIntent().putExtra(INTENT_KEY_URL, getIntent().getStringExtra("path"));
        }
        super.initView();
        fromBaby = getIntent().getBooleanExtra("intent_key_from_baby", false);
        addJsInterface(this, "subscription");
        fromSource = getIntent().getIntExtra("INTENT_FROM", 0);

        wxApi = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
        wxApi.registerApp(WECHAT_APP_ID);

        devices = DevicesManager.getInstance().getDeviceList();
        // When the caller names no device, the only device is used.
        deviceUid = getIntent().getStringExtra("device_uid");
        if (TextUtils.isEmpty(deviceUid) && devices.size() == 1) {
            deviceUid = devices.get(0).UID;
        }

        // Subscribed here and disposed in onDestroy, so pay results are handled only while this
        // activity exists.
        subscribeToPayEvents();
    }

    /**
     * Stops with a message when WeChat is not installed; otherwise it asks the repository for a
     * prepared PayReq and sends it. Before sending, the order number is stored in
     * CloudOrderRepository.payingOrderCode and a static WXPayEntryActivity callback is set that
     * clears itself when called. A non-numeric totalFee throws here, and paymentOrder turns that
     * into 5004.
     */
    private void payWithWeixin(final CloudOrderInfo orderInfo) {
        String price = orderInfo.totalFee;
        if (!CloudOrderRepository.isWeixinInstalled(getApplicationContext())) {
            getHelper().showMessage(R.string.cloud_order_pay_no_install_weixin);
            return;
        }

        CloudOrderRepository.createWeixinOrder(orderInfo.orderNo, orderInfo.couponCode, "",
                price, Double.parseDouble(orderInfo.totalFee), new CloudOrderRepository.ResultCallback<PayReq>() {
                    @Override
                    public void onResult(boolean isSuccess, int responseCode, PayReq data) {
                        if (isSuccess) {
                            WXPayEntryActivity.payCallback = new WXPayEntryActivity.PayCallback() {
                                @Override
                                public void onPayFinished() {
                                    WXPayEntryActivity.payCallback = null;
                                }
                            };
                            CloudOrderRepository.payingOrderCode = orderInfo.orderNo;
                            wxApi.sendReq(data);
                        }
                    }
                });
    }

    private void subscribeToPayEvents() {
        // Events are observed on the main thread and their code forwarded to messageHandler, the
        // same path the AliPayTask results take.
        subscription = RxBus.getInstance().toObservable(PayResultEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PayResultEvent>() {
            @Override
            public void accept(PayResultEvent payResultEvent) throws Exception {
                messageHandler.sendEmptyMessage(payResultEvent.getCode());
            }
        });
    }

    /**
     * With deviceUids empty and, for example, 3 devices, it opens MainActivity on the cloud tab
     * with the management screen stacked above it. With deviceUids set, or with 0 or 1 devices, it
     * opens the order list with the order id instead. This activity finishes in both cases.
     */
    private void navigateAfterPayment(String orderCode) {
        if (TextUtils.isEmpty(deviceUids) && devices.size() > 1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("main_fragment", R.id.rbCloudTab);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Intent manageIntent = new Intent(this, CloudManagementServiceManageActivity.class);
            manageIntent.putExtra("cloudOrderId", orderCode);
            // startActivities stacks the management screen above MainActivity, so backing out of
            // it lands on the cloud tab.
            startActivities(new Intent[]{intent, manageIntent});
        } else {
            Intent intent = new Intent(this, CloudMyOrderV2Activity.class);
            intent.putExtra("cloudOrderId", orderCode);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    private void disposeSubscription() {
        // Skips a subscription that was never made or is already disposed.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    /**
     * Queries the paid device's cloud status while loading indicator 1 is shown. A failed query is
     * treated like a conflict. On success, backupService.state 1 opens the conflict dialog, while
     * state 0 or a missing backupService goes straight to navigation.
     */
    private void checkBackupConflict() {
        showLoading(1);
        DeviceManager.getInstance().queryCloudStatus(pendingDeviceUid, new ResponseCallback<CloudStatusInfo>() {
            @Override
            public void onFailure(int responseCode, Bundle errorData) {
                dismissLoading(1);
                showConflictDialog();
            }

            @Override
            public void onSuccess(int responseCode, CloudStatusInfo responseData) {
                dismissLoading(1);
                // status 1 means the video backup is already switched on
                if (responseData != null && responseData.backupService != null && responseData.backupService.state == 1) {
                    showConflictDialog();
                } else {
                    navigateAfterPayment(orderCode);
                }
            }
        });
    }

    private void showConflictDialog() {
        // Backup is switched off before the dialog appears, so it ends up off whichever button is
        // pressed; only the right button goes on to navigation, and the left one leaves the user
        // on this page.
        setCloudBackupEnabled(false);
        getHelper().showConfirmDialog(R.string.cloud_people_statistics_video_backup_cloud_conflict_prompt2, R.string.ok, new DialogClickListener() {
            @Override
            public void onDialogLeftBtnClick(DialogView dv) {
            }

            @Override
            public void onDialogRightBtnClick(DialogView dv) {
                navigateAfterPayment(orderCode);
            }
        });
    }

    @Override
    public void onNavigationIconClick(View view) {
        // The toolbar icon goes through onBackPressed so that it is blocked after a successful
        // payment as well.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (paymentSucceeded) {
            return;
        }
        super.onBackPressed();
    }

    @JavascriptInterface
    public void paymentSuccess() {
        StatisticHelper.reportPayCloudSuccess(CloudInternationalWebActivity.this, true);
        Intent intent = new Intent();
        intent.putExtra("finish_parent_activity", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @JavascriptInterface
    public void paymentOrder(String orderDetail) {
        try {
            JSONObject orderObject = parseOrderDetail(orderDetail);
            CloudOrderInfo orderInfo = new CloudOrderInfo();
            orderInfo.orderNo = orderObject.optString("orderCode");
            orderInfo.couponCode = orderObject.optString("couponCode");
            orderInfo.skuId = orderObject.optInt("selectSkuId");
            orderInfo.servicePeriod = orderObject.optInt("serviceTime");
            orderInfo.serviceType = orderObject.optInt("productSubType");
            orderInfo.totalFee = orderObject.optString("totalfee");
            // Stored before paying so the success code knows which device to check and which order
            // to open.
            pendingDeviceUid = orderObject.optString("deviceUid");
            orderCode = orderInfo.orderNo;
            // 0: WeChat Pay, 1: order payment task
            int paymentMode = orderObject.optInt("paymentMode");
            if (paymentMode == 0) {
                payWithWeixin(orderInfo);
            } else if (paymentMode == 1) {
                requestOrderPayment(orderInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            messageHandler.sendEmptyMessage(5004);
        }
    }

    @JavascriptInterface
    public void queryOrderDetail(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            CloudOrderInfo orderInfo = new com.google.gson.Gson().fromJson(jsonObject.toString(), CloudOrderInfo.class);

            if (orderInfo != null) {
                Intent intent = new Intent(this, CloudOrderDetailV2Activity.class);
                intent.putExtra("chooseOrder", orderInfo);
                startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void openGiftPack() {
        ActivityHelper.openGiftPack(this, true);
    }

    @JavascriptInterface
    public String orderJumpPayment() {

        CloudOrderInfo cloudOrderInfo = (CloudOrderInfo) getIntent().getSerializableExtra("KEY_PAYMENT");

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("uid", cloudOrderInfo.uid);
        map.put("productId", String.valueOf(cloudOrderInfo.productId));
        map.put("serviceTime", String.valueOf(cloudOrderInfo.servicePeriod));
        map.put("startTime", String.valueOf(cloudOrderInfo.startTime));
        map.put("endTime", String.valueOf(cloudOrderInfo.endTime));

        map.put("orderCode", cloudOrderInfo.orderNo);
        map.put("skuId", String.valueOf(cloudOrderInfo.skuId));
        map.put("totalfree", cloudOrderInfo.totalFee);
        map.put("couponCode", cloudOrderInfo.couponCode);
        map.put("productSubType", String.valueOf(cloudOrderInfo.serviceType));
        map.put("couponDiscount", String.valueOf(cloudOrderInfo.couponDiscount));
        map.put("producePrice", String.valueOf(cloudOrderInfo.producePrice));

        return new JSONObject(map).toString();
    }

    @JavascriptInterface
    public void querySubscribeManager() {
        startActivity(new Intent(this, CloudManagementServiceManageActivity.class));
    }

    @JavascriptInterface
    public String querySubscriptionalInfo() {
        Intent intent = getIntent();
        CloudStorageInfo cloudStorageInfo = (CloudStorageInfo) intent.getSerializableExtra("INTENT_PRODUCT_STORAGE");
        deviceUids = deviceUid;
        String startTime = "";
        String serviceTime = "";
        String couponCode = "";
        freeUse = intent.getBooleanExtra("is_free_use", false);
        String nickname = intent.getStringExtra("chooseDeviceNickname");
        couponCode = intent.getStringExtra("cloudCouponCode");
        // Read as an int and kept as text, so a missing extra gives "0", and parseInt below turns
        // it back into a number.
        String cloudCouponTime = intent.getIntExtra("cloudCouponTime", 0) + "";
        if (!TextUtils.isEmpty(couponCode)) {
            startTime = com.dorvania.yicamera.util.TimeUtils.formatServiceTime(cloudStorageInfo.serviceTime + Integer.parseInt(cloudCouponTime), 0, false);
            serviceTime = com.dorvania.yicamera.util.TimeUtils.formatServiceTime(Integer.parseInt(cloudCouponTime), 0, false);
        } else {
            if (freeUse) {
                startTime = com.dorvania.yicamera.util.TimeUtils.formatServiceTime(cloudStorageInfo.serviceTime + 1, 0, false);
                serviceTime = com.dorvania.yicamera.util.TimeUtils.formatServiceTime(1, 0, false);
            } else {
                startTime = com.dorvania.yicamera.util.TimeUtils.formatServiceTime(cloudStorageInfo.serviceTime, 0, true);
            }
        }

        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("user_id", user.getUserAccount());
        if (!TextUtils.isEmpty(deviceUids)) {
            map.put("uid", deviceUids);
        }
        map.put("free_use", String.valueOf(freeUse));
        map.put("service_time", startTime);
        map.put("product_id", String.valueOf(cloudStorageInfo.productId));
        map.put("subscription_service", buildRecordDescription(cloudStorageInfo.serviceTime, cloudStorageInfo.productSubtype, cloudStorageInfo.isSupportAllDay));
        AccountApi accountApi = new AccountApi();
        // Only the keys put so far (user_id, the optional uid, free_use, service_time, product_id
        // and subscription_service) go into signParams, keyed with the token and the secret joined
        // by '&'. Everything put after this line, the hmac included, is outside it, so moving a
        // put across this line changes what is signed.
        String hamc = accountApi.signParams(map, user.getUserToken() + "&" + user.getUserTokenSecret());
        map.put("hmac", hamc);

        // String.format uses the default locale, so the decimal separator follows it; 9.5 gives
        // "9.50" under a locale that uses a dot.
        map.put("product_price", String.format("%.2f", cloudStorageInfo.productPrice));
        map.put("currency", CloudOrderRepository.getCurrency());
        if (!TextUtils.isEmpty(nickname)) {
            map.put("nickname", nickname);
        }
        if (!TextUtils.isEmpty(couponCode)) {
            map.put("free_service_time", serviceTime);
            map.put("coupon_code", couponCode);
        } else if (freeUse) {
            map.put("free_service_time", serviceTime);
        }
        map.put("appversion", "1");
        String path = intent.getStringExtra("path");
        // The country code is added only when the page address starts with the international cloud
        // page path.
        if (path.startsWith(VideoPathProvider.getInternationalCloudPagePath())) {
            map.put("country", Locale.getDefault().getCountry());
        }
        return new JSONObject(map).toString();
    }

    @JavascriptInterface
    public void checkPaymentResult(boolean isSuccess) {
        StatisticHelper.reportPayCloudSuccess(this, isSuccess);

        paymentSucceeded = isSuccess;
        if (isSuccess) {
            if (!TextUtils.isEmpty(deviceUids)) {
                String[] cloudDeviceIds = deviceUids.split(",");
                for (String deviceId : cloudDeviceIds) {
                    DeviceManager.getInstance().refreshCloudInfo(deviceId);
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideTitleBar(true);
                }
            });
        }
    }

    @JavascriptInterface
    public String getDeviceService() {
        getIntent().getStringExtra("key_order_code");
        String productId = getIntent().getStringExtra("key_produce_id");
        User user = UserManager.getInstance().getUser();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(deviceUid)) {
            map.put("uid", deviceUid);
            DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceInfo(deviceUid);
            if (deviceInfo != null) {
                map.put("devicename", deviceInfo.nickName);
            }
        }
        if (!TextUtils.isEmpty(productId)) {
            map.put("productid", productId);
        }
        map.put("userid", user.getUserAccount());
        map.put("token", user.getUserToken());
        map.put("tokensecret", user.getUserTokenSecret());
        map.put("emptyflag", "1");

        return new JSONObject(map).toString();
    }

    @Override
    protected void onPause() {
        super.onPause();

        String path = getIntent().getStringExtra("path");
        // Callers tagged 1 or 2 report a page-duration event using the inherited pageDuration.
        if (fromSource == 1 || fromSource == 2) {
            StatisticHelper.reportYiEventDuration(this, YiEvent.PageCloudIntroductionH5, pageDuration);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pay events from reaching a destroyed activity.
        disposeSubscription();
    }

    @JavascriptInterface
    public String getStatisticData() {
        User user = UserManager.getInstance().getUser();
        String userType = user.getUserType();
        String loginType = "xiaomi";
        if ("20".equals(userType)) {
            loginType = "syvolin";
        }

        String resPower = DensityUtil.screenWidth + "x" + DensityUtil.screenHeight;
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("names", "yihomecamera");
        map.put("loginType", loginType);
        map.put("loginId", user.getUserAccount());
        map.put("edition", "5.3.5_20210223");
        map.put("mobileModel", Build.MODEL);
        map.put("opeSystem", Build.VERSION.RELEASE);
        map.put("mobileType", "android");
        map.put("resPowe", resPower);
        map.put("mobileLanguage", Locale.getDefault().getLanguage());
        return new JSONObject(map).toString();
    }

    @JavascriptInterface
    public String getUserDetail() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Returns only the account id and a fixed version string.
        map.put("user_id", UserManager.getInstance().getUser().getUserAccount());
        map.put("version", "5.3.5_20210223");
        return new JSONObject(map).toString();
    }

    @JavascriptInterface
    public String toLottery() {
        // Returns the extra intent string unchanged, or null when it is absent.
        String input = getIntent().getStringExtra("extra");
        AntsLog.d("CloudInternationalWebActivity", "lottery: " + input);
        return input;
    }

    @JavascriptInterface
    public Boolean isRenewJump() {
        // Reads the extra on every call and mirrors it into the public renewJump field.
        renewJump = getIntent().getBooleanExtra("key_is_renew_jump", false);
        return renewJump;
    }

    @JavascriptInterface
    public void jumpMyOrder() {
        // When opened from the baby flow, this page just closes. Otherwise the order list opens
        // above it with cloudOrderIsSuccess false, and this page stays open.
        if (fromBaby) {
            finish();
        } else {
            Intent intent = new Intent(this, CloudMyOrderV2Activity.class);
            intent.putExtra("cloudOrderIsSuccess", false);
            startActivity(intent);
        }
    }

    @JavascriptInterface
    public void checkOrderCancelFeedbackResult2(boolean feedbackSuccess, boolean showPackage) {
        // A failed feedback does nothing. On success the toast is posted to the UI thread because
        // bridge calls run off it; the result then carries CLOUD_IS_NEED_SHOW_PACKAGE and the
        // activity finishes.
        if (feedbackSuccess) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getHelper().showMessage(R.string.cloud_international_subscription_subscription_cancelled_feedback_success);
                }
            });
            Intent intent = new Intent();
            intent.putExtra("CLOUD_IS_NEED_SHOW_PACKAGE", showPackage);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @JavascriptInterface
    public void setMenuText(String input) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @JavascriptInterface
    public void shareAwards(String input) {
        AntsLog.d("CloudInternationalWebActivity", " shareAwards  input: " + input);
        if (TextUtils.isEmpty(input)) return;
        try {
            JSONObject jsonObject = new JSONObject(input);
            String awardUrl = jsonObject.optString("awardUrl");
            String awardTitle = jsonObject.optString("awardTitle");
            String awardContent = jsonObject.optString("awardContent");
            String awardIconUrl = jsonObject.optString("awardIconUrl");
            ShareManager.ShareContent shareContent = new ShareManager.ShareContent();
            shareContent.setTitle(awardTitle);
            shareContent.setUrl(awardUrl);
            shareContent.setThumbUrl(awardIconUrl);
            shareContent.setDescription(awardContent);
            ShareManager.getInstance().shareWithChooser(shareContent, CloudInternationalWebActivity.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public String getAwardDetail(String input) {
        AntsLog.d("CloudInternationalWebActivity", " getAwardDetail: input " + input);
        if (TextUtils.isEmpty(input)) return "";
        String signature = "";
        try {
            JSONObject jsonObject = new JSONObject(input);
            String deliveryName = jsonObject.optString("deliveryName");
            String deliveryMobile = jsonObject.optString("deliveryMobile");
            String deliveryAddress = jsonObject.optString("deliveryAddress");
            String actResultId = jsonObject.optString("actResultId");
            signature = ActivityHelper.getAwardSignature(actResultId, deliveryName, deliveryMobile, deliveryAddress);
            AntsLog.d("CloudInternationalWebActivity", " url signature: " + signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return signature;
    }

    @JavascriptInterface
    public void toMyAwards() {
        // Reuses and retargets this activity's own intent, so every extra it arrived with is
        // passed to the awards screen, and later getIntent() calls here see the awards component.
        Intent intent = getIntent();
        intent.setClass(CloudInternationalWebActivity.this, UserAwardsActivity.class);
        startActivity(intent);

    }

    @JavascriptInterface
    public void startBuyCloud() {
        StatisticHelper.reportYiEvent(CloudInternationalWebActivity.this, YiEvent.PageCloudIntroductionH5_BuyCloud);
        // Callers tagged 2 or 3 open the purchase flow for deviceUid and keep this page open;
        // every other caller just closes it.
        if (fromSource == 2 || fromSource == 3) {
            CloudManager.getInstance().openCloudPurchase(null, deviceUid);
        } else {
            finish();
        }
    }

    @JavascriptInterface
    public void shareWorldCup(String input) {
        // Works like shareAwards but reads pageUrl, shareTitle, shareDescribe and imgUrl; empty
        // input returns at once and bad JSON is only logged.
        if (TextUtils.isEmpty(input)) return;
        try {
            JSONObject jsonObject = new JSONObject(input);

            String pageUrl = jsonObject.optString("pageUrl");
            String shareTitle = jsonObject.optString("shareTitle");
            String shareDescribe = jsonObject.optString("shareDescribe");
            String imgUrl = jsonObject.optString("imgUrl");
            ShareManager.ShareContent shareContent = new ShareManager.ShareContent();
            shareContent.setTitle(shareTitle);
            shareContent.setUrl(pageUrl);
            shareContent.setThumbUrl(imgUrl);
            shareContent.setDescription(shareDescribe);
            ShareManager.getInstance().shareWithChooser(shareContent, CloudInternationalWebActivity.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
