package com.dorvania.yicamera.base;

import android.content.Context;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.CloudDeviceInfo;
import com.dorvania.yicamera.bean.CloudFreeInfo;
import com.dorvania.yicamera.bean.CloudInfo;
import com.dorvania.yicamera.bean.CloudOrderInfo;
import com.dorvania.yicamera.bean.CloudServiceCode;
import com.dorvania.yicamera.bean.CloudStorageInfo;
import com.dorvania.yicamera.bean.CloudStatusInfo;
import com.dorvania.yicamera.bean.DeductionRecord;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.bean.UserCouponInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.JsonResponseHandler;
import com.dorvania.yicamera.util.FileUtils2;
import com.dorvania.yicamera.util.TimeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.http.RetrofitUtil;
import com.syvolin.cloud.newCloud.CloudEnv;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.tencent.mm.opensdk.modelpay.PayReq;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's coupons on the cloud server: the list, a coupon by its code, and the
 * exchange of a code; the user's orders, the cancelling of an unpaid one and its payment by Alipay
 * or WeChat; a camera's cloud state. Each answer comes back with the server's code and its data. Also where a
 * group camera's snapshot is kept, as the group screens call it.
 */
public class CloudOrderRepository {

    public interface ResultCallback<T> {
        void onResult(boolean success, int responseCode, T result);
    }

    private static final int OK = 20000;

    /** The order being paid in WeChat, whose answer comes to another screen. */
    public static String payingOrderCode;
    /** The cameras that loadCloudDevices last gave. */
    private static List<CloudDeviceInfo> chooseDevices = new ArrayList<>();

    private static CloudApiClient2 client() {
        User user = UserManager.getInstance().getUser();
        return new CloudApiClient2(user.getUserToken(), user.getTokenSecret());
    }

    private static String userAccount() {
        return UserManager.getInstance().getUser().getUserAccount();
    }

    public static void getUserCoupons(final ResultCallback<List<UserCouponInfo>> callback) {
        client().queryStorageCoupon(userAccount(), new Handler<List<UserCouponInfo>>(callback) {
            @Override
            List<UserCouponInfo> parse(JSONObject json) {
                List<UserCouponInfo> list = new Gson().fromJson(String.valueOf(json.optJSONArray("data")),
                        new TypeToken<List<UserCouponInfo>>() { }.getType());
                return list == null ? new ArrayList<UserCouponInfo>() : list;
            }
        });
    }

    public static void queryCoupon(String couponCode, final ResultCallback<UserCouponInfo> callback) {
        client().checkCoupon(userAccount(), couponCode, new Handler<UserCouponInfo>(callback) {
            @Override
            UserCouponInfo parse(JSONObject json) {
                return new Gson().fromJson(String.valueOf(json.optJSONObject("data")), UserCouponInfo.class);
            }
        });
    }

    public static void exchangeCoupon(String couponCode, final ResultCallback<Boolean> callback) {
        client().submitCoupon(userAccount(), couponCode, new Handler<Boolean>(callback) {
            @Override
            Boolean parse(JSONObject json) {
                return Boolean.TRUE;
            }
        });
    }

    /** Claims the gift pack's coupons for the signed-in user (the gift pack dialog's one tap). */
    public static void claimGiftPack(final ResultCallback<Boolean> callback) {
        client().fetchGiftPackGifts(userAccount(), new Handler<Boolean>(callback) {
            @Override
            Boolean parse(JSONObject json) {
                return Boolean.TRUE;
            }
        });
    }

    /** The user's orders (of the camera, or all of them with an empty uid; time cards only or none). */
    public static void queryOrders(String uid, boolean isTimeCard, final ResultCallback<List<CloudOrderInfo>> callback) {
        client().queryOrders(userAccount(), uid, null, null, isTimeCard, new Handler<List<CloudOrderInfo>>(callback) {
            @Override
            List<CloudOrderInfo> parse(JSONObject json) {
                List<CloudOrderInfo> list = new Gson().fromJson(String.valueOf(json.optJSONArray("data")),
                        new TypeToken<List<CloudOrderInfo>>() { }.getType());
                return list == null ? new ArrayList<CloudOrderInfo>() : list;
            }
        });
    }

    public static void cancelOrder(String uid, String orderCode, boolean isTimeCard, final ResultCallback<Object> callback) {
        client().cancelOrder(userAccount(), uid, orderCode, isTimeCard, new Handler<Object>(callback) {
            @Override
            Object parse(JSONObject json) {
                return Boolean.TRUE;
            }
        });
    }

    /** The Alipay order string for paying the order (its price, with a coupon's code if any). */
    public static void createAlipayOrder(String orderCode, String couponCode, String skuId, String productName, String description,
                                         double price, final ResultCallback<String> callback) {
        client().createAlipayInfo(userAccount(), orderCode, couponCode, skuId, productName, description, String.valueOf(price),
                new Handler<String>(callback) {
                    @Override
                    String parse(JSONObject json) {
                        return json.optString("data");
                    }
                });
    }

    /** WeChat's prepaid order for paying the order, as the request handed to WeChat. */
    public static void createWeixinOrder(String orderCode, String couponCode, String skuId, String productName, double price,
                                         final ResultCallback<PayReq> callback) {
        client().createWeixinPrepay(userAccount(), orderCode, couponCode, skuId, productName, String.valueOf(price),
                new Handler<PayReq>(callback) {
                    @Override
                    PayReq parse(JSONObject json) {
                        JSONObject data = json.optJSONObject("data");
                        PayReq req = new PayReq();
                        req.appId = data.optString("appid");
                        req.partnerId = data.optString("partnerid");
                        req.prepayId = data.optString("prepayid");
                        req.packageValue = data.optString("package");
                        req.nonceStr = data.optString("noncestr");
                        req.timeStamp = data.optString("timestamp");
                        req.sign = data.optString("sign");
                        return req;
                    }
                });
    }

    /** Whether the user may still take the free trial month (the server's PayPal trial period). */
    public static void checkFreeTrial(String uid, final ResultCallback<Boolean> callback) {
        client().queryPaypalTrialPeriod(userAccount(), new Handler<Boolean>(callback) {
            @Override
            Boolean parse(JSONObject json) {
                return json.optJSONObject("data") != null && json.optJSONObject("data").optBoolean("trial");
            }
        });
    }

    /** The server region the products are priced in: the phone's currency. */
    public static String getRegion() {
        return java.util.Currency.getInstance(java.util.Locale.getDefault()).getCurrencyCode();
    }

    /** The currency of the prices (the region's). */
    public static String getCurrency() {
        return getRegion();
    }

    /** " / n months" after a plan's price. */
    public static String getMonthUnitText(Context context, int months) {
        return "/" + context.getString(R.string.system_months, months);
    }

    /** The text of a plan's term in months. */
    public static String getServicePeriodText(Context context, int months) {
        return context.getString(R.string.system_months, months);
    }

    /**
     * The products on sale, grouped by upload type (all day first as the server lists them), then
     * by days of recording, each group's terms in order of length.
     */
    public static void queryProducts(String paymentType, String productId, String region,
                                     final ResultCallback<List<List<List<CloudStorageInfo>>>> callback) {
        client().queryProducts(userAccount(), paymentType, region, productId, new Handler<List<List<List<CloudStorageInfo>>>>(callback) {
            @Override
            List<List<List<CloudStorageInfo>>> parse(JSONObject json) {
                List<CloudStorageInfo> list = new Gson().fromJson(String.valueOf(json.optJSONArray("data")),
                        new TypeToken<List<CloudStorageInfo>>() { }.getType());
                Map<Boolean, Map<Integer, List<CloudStorageInfo>>> groups = new LinkedHashMap<>();
                for (CloudStorageInfo info : list == null ? new ArrayList<CloudStorageInfo>() : list) {
                    if (!groups.containsKey(info.isSupportAllDay)) {
                        groups.put(info.isSupportAllDay, new LinkedHashMap<Integer, List<CloudStorageInfo>>());
                    }
                    Map<Integer, List<CloudStorageInfo>> byDays = groups.get(info.isSupportAllDay);
                    if (!byDays.containsKey(info.productSubtype)) {
                        byDays.put(info.productSubtype, new ArrayList<CloudStorageInfo>());
                    }
                    byDays.get(info.productSubtype).add(info);
                }
                List<List<List<CloudStorageInfo>>> result = new ArrayList<>();
                for (Map<Integer, List<CloudStorageInfo>> byDays : groups.values()) {
                    List<List<CloudStorageInfo>> type = new ArrayList<>();
                    for (List<CloudStorageInfo> terms : byDays.values()) {
                        Collections.sort(terms);
                        type.add(terms);
                    }
                    result.add(type);
                }
                return result;
            }
        });
    }

    /** A service code (charge card) by its password: what it gives and its state. */
    public static void queryServiceCode(String uid, String password, final ResultCallback<CloudServiceCode> callback) {
        client().checkCharge(userAccount(), uid, password, new Handler<CloudServiceCode>(callback) {
            @Override
            CloudServiceCode parse(JSONObject json) {
                return new Gson().fromJson(String.valueOf(json.optJSONObject("data")), CloudServiceCode.class);
            }
        });
    }

    /** The text of what a service code gives: its days of recording and its term in months. */
    public static String getServiceCodeDescription(Context context, int productType, int productDuration, int productOption) {
        return getServiceText(context, productType, productDuration, 1);
    }

    /** Makes an order on the server (of a product, or of a service code's password); its answer's fields. */
    public static void createOrder(String uid, String productId, String region, String paymentType, String password,
                                   String couponCode, final ResultCallback<Map<String, Object>> callback) {
        client().generateOrder(userAccount(), uid, productId, region, paymentType, password, couponCode,
                new Handler<Map<String, Object>>(callback) {
                    @Override
                    Map<String, Object> parse(JSONObject json) {
                        return new Gson().fromJson(String.valueOf(json.optJSONObject("data")),
                                new TypeToken<Map<String, Object>>() { }.getType());
                    }
                });
    }

    /** The name of the camera whose plan is still active on another subscription, empty if none. */
    public static void queryActiveDevice(String uid, final ResultCallback<String> callback) {
        client().queryActiveOrderByUid(userAccount(), uid, new Handler<String>(callback) {
            @Override
            String parse(JSONObject json) {
                return json.optString("data");
            }
        });
    }

    /** Whether WeChat is installed on the phone (the app's own check, `ActivityHelper.isWeixinInstalled`). */
    public static boolean isWeixinInstalled(Context context) {
        return new com.syvolin.base.ui.ActivityHelper(context).isWeixinInstalled();
    }

    /** The camera's cloud state (its video backup to the cloud). */
    public static void queryCloudStatus(String uid, final ResultCallback<CloudStatusInfo> callback) {
        client().queryCloudStats(userAccount(), uid, new Handler<CloudStatusInfo>(callback) {
            @Override
            CloudStatusInfo parse(JSONObject json) {
                return new Gson().fromJson(String.valueOf(json.optJSONObject("data")), CloudStatusInfo.class);
            }
        });
    }

    /** Turns the camera's video backup to the cloud on or off. */
    public static void setBackupCloudEnabled(String uid, boolean enabled, final ResultCallback<Void> callback) {
        client().setCloudBackup(userAccount(), uid, enabled, new Handler<Void>(callback) {
            @Override
            Void parse(JSONObject json) {
                return null;
            }
        });
    }

    /** The camera's name: its nickname on the account, else its model. */
    public static String getCameraName(Context context, String uid, String model) {
        DeviceInfo device = DevicesManager.getInstance().getDeviceByUid(uid);
        return device != null ? device.getNickName() : model;
    }

    /**
     * The camera's cloud service as the server holds it (the cloud's device info): its time, the
     * days clips are kept, its video minutes, its switch and mode, its renewal and product.
     */
    public static void queryCloudInfo(String uid, final ResultCallback<CloudInfo> callback) {
        CloudManager.getInstance().queryDeviceCloudInfo(uid).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<DeviceCloudInfo>() {
                    @Override
                    public void onNext(DeviceCloudInfo device) {
                        CloudInfo info = new CloudInfo();
                        info.days = device.getMaxVideoActiveDays();
                        info.cloudOpen = device.isOpenCloud();
                        info.cloudSwitchOn = device.isOpenCloud();
                        info.cloudModeOn = device.isOpenDetection();
                        info.startTime = device.getStartTime();
                        info.endTime = device.getEndTime();
                        info.nextPaymentTime = device.getEndTime();
                        info.recordMinutes = device.getSumVideoDuration();
                        info.uploadMinutes = device.getTodayVideoDuration();
                        info.serviceType = device.getBusinessType();
                        info.autoRenew = device.isAutoRenew();
                        info.productId = device.getSkuId();
                        callback.onResult(true, OK, info);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callback.onResult(false, e instanceof RetrofitUtil.APIException ? ((RetrofitUtil.APIException) e).code : -1, null);
                    }
                });
    }

    /** Turns the camera's cloud recording on or off, in its mode (true: events only). */
    public static void setCloudEnabled(String uid, boolean enable, boolean cloudMode, final ResultCallback<Void> callback) {
        CloudManager.getInstance().updateCloudSwitch(enable, uid, cloudMode ? "0" : "1").observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onNext(String value) {
                        callback.onResult(true, OK, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callback.onResult(false, -1, null);
                    }
                });
    }

    /**
     * The account's cameras with their cloud service state as the server holds it (the cloud's
     * device list), with each camera's model and snapshot on the phone.
     */
    public static void loadCloudDevices(final ResultCallback<List<CloudDeviceInfo>> callback) {
        CloudManager.getInstance().queryCloudDeviceInfo().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<com.syvolin.cloud.newCloud.bean.CloudDeviceInfo>>() {
                    @Override
                    public void onNext(List<com.syvolin.cloud.newCloud.bean.CloudDeviceInfo> list) {
                        List<CloudDeviceInfo> devices = new ArrayList<>();
                        for (com.syvolin.cloud.newCloud.bean.CloudDeviceInfo each : list) {
                            CloudDeviceInfo info = new CloudDeviceInfo();
                            DeviceInfo device = DevicesManager.getInstance().getDeviceByUid(each.getEiNumber());
                            DeviceCloudInfo status = each.getDeviceCloudStatus();
                            info.uid = each.getEiNumber();
                            info.model = device != null ? device.model : "";
                            info.imagePath = device != null ? device.getLastDeviceSnapPath() : "";
                            info.nickname = getCameraName(AntsApplication.getAntsApplication(), info.uid, info.model);
                            info.deviceName = info.model;
                            info.serviceState = status == null || status.getStartTime() == 0 ? 0 : status.isInService() ? 2 : 1;
                            devices.add(info);
                        }
                        chooseDevices = devices;
                        callback.onResult(true, OK, devices);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callback.onResult(false, -1, new ArrayList<CloudDeviceInfo>());
                    }
                });
    }

    /** The camera's free cloud cards (charge cards) still to activate. */
    public static void queryFreeCharge(String uid, final ResultCallback<List<CloudFreeInfo>> callback) {
        client().queryChargeCards(userAccount(), uid, new Handler<List<CloudFreeInfo>>(callback) {
            @Override
            List<CloudFreeInfo> parse(JSONObject json) {
                List<CloudFreeInfo> list = new Gson().fromJson(String.valueOf(json.optJSONArray("data")),
                        new TypeToken<List<CloudFreeInfo>>() { }.getType());
                return list == null ? new ArrayList<CloudFreeInfo>() : list;
            }
        });
    }

    /** The deductions of the subscription (its order number) by the payment service. */
    public static void getDeductionRecords(String orderNo, final ResultCallback<List<DeductionRecord>> callback) {
        client().queryPaypalTransactions(userAccount(), orderNo, new Handler<List<DeductionRecord>>(callback) {
            @Override
            List<DeductionRecord> parse(JSONObject json) {
                List<DeductionRecord> list = new Gson().fromJson(String.valueOf(json.optJSONArray("data")),
                        new TypeToken<List<DeductionRecord>>() { }.getType());
                return list == null ? new ArrayList<DeductionRecord>() : list;
            }
        });
    }

    /** The cameras of the cloud's device list as loadCloudDevices last gave them, to choose from. */
    public static List<CloudDeviceInfo> getChooseDeviceList(boolean international) {
        return new ArrayList<>(chooseDevices);
    }

    /**
     * The cameras (uids, comma-separated) bound to the plan of the order, in place of those bound
     * before (none: the plan's cameras are all taken off).
     */
    public static void bindOrderDevices(String uids, String orderNo, final ResultCallback<Void> callback) {
        CloudEnv.getCloudService().setDeviceBind(orderNo, uids, true).subscribe(
                result -> callback.onResult(true, OK, null), e -> callback.onResult(false, -1, null));
    }

    /** The end date of the service of the first of the cameras (uids) that is in one; empty: none is. */
    public static void checkDeviceService(final String uids, final ResultCallback<String> callback) {
        CloudManager.getInstance().queryCloudDeviceInfo().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<com.syvolin.cloud.newCloud.bean.CloudDeviceInfo>>() {
                    @Override
                    public void onNext(List<com.syvolin.cloud.newCloud.bean.CloudDeviceInfo> list) {
                        String expire = "";
                        for (com.syvolin.cloud.newCloud.bean.CloudDeviceInfo each : list) {
                            DeviceCloudInfo status = each.getDeviceCloudStatus();
                            if (expire.isEmpty() && status != null && status.isInService()
                                    && java.util.Arrays.asList(uids.split(",")).contains(each.getEiNumber())) {
                                expire = TimeUtils.formatDate(status.getEndTime());
                            }
                        }
                        callback.onResult(true, OK, expire);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        callback.onResult(false, -1, null);
                    }
                });
    }

    /** Ends the subscription of the order: the order is cancelled on the server. */
    public static void cancelSubscription(String uids, String orderNo, boolean isTimeCard, final ResultCallback<Object> callback) {
        cancelOrder(uids, orderNo, isTimeCard, callback);
    }

    /** The text of an order's recording: its days of recording and its term in days. */
    public static String getRecordTime(Context context, int recordType, int serviceLength) {
        return getServiceText(context, recordType, serviceLength, 0);
    }

    /** The symbol of the phone's currency. */
    public static String getCurrencySymbol() {
        return java.util.Currency.getInstance(java.util.Locale.getDefault()).getSymbol();
    }

    /** The text of an order's service: its days of recording and its term (unit 1: months, else days). */
    public static String getServiceText(Context context, int serviceType, int servicePeriod, int serviceUnit) {
        return getServiceSubtypeName(context, serviceType) + ", " + context.getString(serviceUnit == 1
                ? R.string.system_months : R.string.cloud_service_days, servicePeriod);
    }

    /** The snapshot file of a group's camera, in the signed-in user's data folder. */
    public static String getGroupSnapshotPath(String groupId, String uid) {
        File dir = new File(FileUtils2.getUserDataPath(AntsApplication.getAntsApplication()), "group");
        dir.mkdirs();
        return new File(dir, groupId + "_" + uid + ".jpg").getAbsolutePath();
    }

    /** The name of a coupon's service subtype: its days of recording. */
    public static String getServiceSubtypeName(Context context, int serviceSubtype) {
        return serviceSubtype + context.getString(R.string.cloud_payment_order_record_time_type);
    }

    /** Hands the server's code and the parsed data (when the code is success) to the callback. */
    private abstract static class Handler<T> extends JsonResponseHandler {
        private final ResultCallback<T> callback;

        Handler(ResultCallback<T> callback) {
            this.callback = callback;
        }

        abstract T parse(JSONObject json);

        @Override
        public void onJsonResult(int code, JSONObject response) {
            int responseCode = response.optInt("code", -1);
            if (responseCode == OK) {
                callback.onResult(true, responseCode, parse(response));
            } else {
                callback.onResult(false, responseCode, null);
            }
        }

        @Override
        public void onResult(int code, String response) {
            callback.onResult(false, code, null);
        }
    }

    // CloudInternationalSubscriptionCloudActivity: the state of its current order's service
    /**
     * The string of the order's service state by its term, as the China subscription page tells
     * it: in use from its start until its end, expired from its end, not started before its start;
     * -1 for an order without a term (not paid).
     */
    public static int getServiceStateRes(CloudOrderInfo order) {
        long now = System.currentTimeMillis();
        if (order.startTime == 0 && order.endTime == 0) {
            return -1;
        }
        if (now >= order.endTime) {
            return R.string.cloud_order_service_used;
        }
        return now >= order.startTime ? R.string.cloud_order_service_using : R.string.cloud_order_service_not_used;
    }

    // CloudServiceChooseActivity
    /** The products on sale by days of recording, each group's terms in order (queryProducts' upload types one after another). */
    public static void queryProductList(String paymentType, String productId, String region,
                                        final ResultCallback<List<List<CloudStorageInfo>>> callback) {
        queryProducts(paymentType, productId, region, new ResultCallback<List<List<List<CloudStorageInfo>>>>() {
            @Override
            public void onResult(boolean success, int responseCode, List<List<List<CloudStorageInfo>>> types) {
                List<List<CloudStorageInfo>> groups = new ArrayList<>();
                if (types != null) {
                    for (List<List<CloudStorageInfo>> type : types) {
                        groups.addAll(type);
                    }
                }
                callback.onResult(success, responseCode, groups);
            }
        });
    }
}
