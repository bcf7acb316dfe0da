package com.syvolin.cloud.newCloud.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.RxBus;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.bean.UserInfo;
import com.syvolin.base.di.AppComponent;
import com.syvolin.base.di.AppParams;
import com.syvolin.base.di.HttpEngine;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.cloud.R;
import com.syvolin.cloud.config.ParamsConst;
import com.syvolin.cloud.config.RoutePaths;
import com.syvolin.cloud.event.CloudServiceChangedEvent;
import com.syvolin.cloud.event.NearbyCloudRefreshEvent;
import com.syvolin.cloud.newCloud.CloudEnv;
import com.syvolin.cloud.newCloud.CloudEnvironment;
import com.syvolin.cloud.newCloud.bean.CloudAlarmStatus;
import com.syvolin.cloud.newCloud.bean.CloudDeviceInfo;
import com.syvolin.cloud.newCloud.bean.CloudVideoDay;
import com.syvolin.cloud.newCloud.bean.DeviceAdBanner;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo;
import com.syvolin.cloud.newCloud.bean.NearlysevendayBean;
import com.syvolin.cloud.newCloud.bean.OrderInfo;
import com.syvolin.cloud.newCloud.bean.QuarterInfo;
import com.syvolin.cloud.newCloud.bean.QuickViewInfo;
import com.syvolin.cloud.newCloud.bean.QuickViewStat;
import com.syvolin.cloud.newCloud.bean.ServiceInfo;
import com.syvolin.cloud.newCloud.bean.WechatPayInfo;
import com.syvolin.cloud.newCloud.http.CloudService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/**
 * The app's one cloud manager. It keeps the cloud state of the signed-in user's cameras as the
 * cloud server last reported it (each camera's plan, the services bought, the free plans and the
 * seven-day notice), asks the cloud server for them through CloudService, and opens the cloud
 * pages: purchase, management and activation. onLogout() forgets all of it.
 */
public class CloudManager {
    /**
     * A plan ending within this many days is reminded of on the device list.
     */
    private static final int REMIND_DAYS = 7;

    private static CloudManager instance;

    private final Map<String, DeviceCloudInfo> deviceCloudInfos = new ConcurrentHashMap<>();
    private final List<ServiceInfo> serviceInfos = new CopyOnWriteArrayList<>();
    private final Map<String, FreeCloudInfo> freeCloudInfos = new ConcurrentHashMap<>();
    private final Map<String, List<CloudVideoDay>> cloudVideoDays = new ConcurrentHashMap<>();
    private volatile NearlysevendayBean nearlysevendayBean;
    private volatile QuarterInfo quarterInfo;

    /**
     * Set by CloudManagerMembersInjector when the cloud component injects this manager; without it the module's
     * CloudService for the signed-in user is used.
     */
    CloudService cloudService;
    HttpEngine httpEngine;
    AppParams appParams;
    String platform;
    IYiStatistic statistic;
    IUserDataSource userDataSource;

    private CloudService cloudService() {
        CloudService injected = cloudService;
        return injected != null ? injected : CloudEnv.getCloudService();
    }

    private AppParams appParams() {
        AppParams injected = appParams;
        return injected != null ? injected : BaseApplication.getInstance().appComponent.getAppParams();
    }

    public static synchronized CloudManager getInstance() {
        if (instance == null) {
            instance = new CloudManager();
        }
        return instance;
    }

    /**
     * Null when no plan is known for the camera.
     */
    public DeviceCloudInfo getDeviceCloudInfo(String uid) {
        return uid == null ? null : deviceCloudInfos.get(uid);
    }

    /**
     * The video service (not a face-detection one) the camera is bound to, or null.
     */
    public ServiceInfo getServiceInfo(String uid) {
        for (ServiceInfo info : serviceInfos) {
            if (!info.isFaceService() && info.hasDevice(uid)) {
                return info;
            }
        }
        return null;
    }

    /**
     * The face-detection service the camera is bound to, or null.
     */
    public ServiceInfo getFaceServiceInfo(String uid) {
        for (ServiceInfo info : serviceInfos) {
            if (info.isFaceService() && info.hasDevice(uid)) {
                return info;
            }
        }
        return null;
    }

    /**
     * A face-detection service in service that still has room for a camera, or null.
     */
    public ServiceInfo getAvailableFaceService() {
        for (ServiceInfo info : serviceInfos) {
            if (info.isFaceService() && info.isInService() && info.getUidList().size() < info.getDeviceMaxCnt()) {
                return info;
            }
        }
        return null;
    }

    /**
     * The user's first video service still in service, or null when the user has none.
     */
    public ServiceInfo getCloudServiceInfo() {
        for (ServiceInfo info : serviceInfos) {
            if (!info.isFaceService() && info.isInService()) {
                return info;
            }
        }
        return null;
    }

    /**
     * Whether the user has any service still in service.
     */
    public boolean hasCloudSubscription() {
        for (ServiceInfo info : serviceInfos) {
            if (info.isInService()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the user has bought any service, in service or not.
     */
    public boolean hasCloudOrders() {
        return !serviceInfos.isEmpty();
    }

    /**
     * After a camera is paired: the welcome to the cloud shows while the user has no service.
     */
    public boolean shouldShowWelcome() {
        return serviceInfos.isEmpty();
    }

    /**
     * Whether the server counts the user as new to the cloud (seven-day notice's newUserFlag 1).
     */
    public boolean isNewUser() {
        NearlysevendayBean bean = nearlysevendayBean;
        return bean != null && bean.getNewUserFlag() == 1;
    }

    /**
     * The free plan of the camera, or null.
     */
    public FreeCloudInfo getFreeCloudInfo(String uid) {
        return uid == null ? null : freeCloudInfos.get(uid);
    }

    public List<FreeCloudInfo> getFreeCloudInfos() {
        return new ArrayList<>(freeCloudInfos.values());
    }

    /**
     * The first free plan that can still be activated, or null.
     */
    public FreeCloudInfo getActivateReminder() {
        for (FreeCloudInfo info : freeCloudInfos.values()) {
            if (info.shouldActive()) {
                return info;
            }
        }
        return null;
    }

    /**
     * A bound camera whose plan ends within REMIND_DAYS and does not renew, or null.
     */
    public DeviceCloudInfo getExpireReminder() {
        for (DeviceCloudInfo info : deviceCloudInfos.values()) {
            if (info.hasBind() && info.isInService() && !info.isAutoRenew()
                    && endsWithinRemindDays(info.getEndTime())) {
                return info;
            }
        }
        return null;
    }

    /**
     * A service in service that ends within REMIND_DAYS and does not renew by itself, or null.
     */
    public ServiceInfo getRenewReminder() {
        for (ServiceInfo info : serviceInfos) {
            if (info.isInService() && !info.isAutoRenew() && endsWithinRemindDays(info.getEndTime())) {
                return info;
            }
        }
        return null;
    }

    private static boolean endsWithinRemindDays(long endTime) {
        long left = endTime - System.currentTimeMillis();
        return left > 0 && left <= TimeUnit.DAYS.toMillis(REMIND_DAYS);
    }

    public NearlysevendayBean getNearlySevenDayBean() {
        return nearlysevendayBean;
    }

    public void setNearlySevenDay(NearlysevendayBean bean) {
        nearlysevendayBean = bean;
    }

    public void resetNearlySevenDay() {
        nearlysevendayBean = null;
        quarterInfo = null;
    }

    /** The days that have cloud records of the cameras, for the multi-camera view's calendar. */
    public void getVideoDays(String[] uids, CloudVideoLoader.LoadCallback<List<CloudVideoDay>> callback) {
        CloudVideoDays.query(cloudService(), isChina(), uids, new CloudVideoLoader.LoadCallback<List<CloudVideoDay>>() {
            @Override
            public void onSuccess(List<CloudVideoDay> days) {
                if (uids.length == 1) {
                    cloudVideoDays.put(uids[0], days);
                }
                callback.onSuccess(days);
            }

            @Override
            public void onFailure(int errorCode) {
                callback.onFailure(errorCode);
            }
        });
    }

    /** The days that getVideoDays last looked up for this camera alone, or null before any. */
    public List<CloudVideoDay> getCloudVideoDays(String uid) {
        return cloudVideoDays.get(uid);
    }

    /** The signed-in user's info, or null when nobody is signed in. */
    public UserInfo getUserInfo() {
        return BaseApplication.getInstance().appComponent.getUserManager().getUserInfo();
    }

    /**
     * The notice that puts a dot on the cloud tab: the seven-day notice while it has a tip to show,
     * else null.
     */
    public NearlysevendayBean getTabPointInfo() {
        NearlysevendayBean bean = nearlysevendayBean;
        return bean != null && !TextUtils.isEmpty(bean.getIndexTips()) ? bean : null;
    }

    /**
     * Asks the server for the camera's plan and keeps it.
     */
    public Observable<DeviceCloudInfo> queryDeviceCloudInfo(String uid) {
        return cloudService().queryDeviceCloudInfo(uid).doOnNext(info -> deviceCloudInfos.put(uid, info));
    }

    /**
     * The camera's days with cloud video between startTime and endTime (seconds), as one quick
     * view stat for the camera.
     */
    public Observable<QuickViewInfo> getQuickView(String uid, long startTime, long endTime) {
        return cloudService().getCloudVideoDates(uid, startTime, endTime).map(days -> {
            QuickViewStat stat = new QuickViewStat();
            stat.setUid(uid);
            stat.setDays(days);
            List<QuickViewStat> stats = new ArrayList<>();
            stats.add(stat);
            QuickViewInfo info = new QuickViewInfo();
            info.setStats(stats);
            return info;
        });
    }


    /**
     * Asks the server for the user's services and keeps them in place of the old ones.
     */
    public Observable<List<ServiceInfo>> queryServiceInfo() {
        return cloudService().queryServiceList(CloudEnvironment.getAppPlatform()).doOnNext(infos -> {
            serviceInfos.clear();
            serviceInfos.addAll(infos);
        });
    }

    /**
     * Asks the server for the user's services and gives those of the given plan (sku), which a
     * charge card of that plan can extend.
     */
    public Observable<List<ServiceInfo>> getSkuServices(int skuId) {
        return queryServiceInfo().map(infos -> {
            List<ServiceInfo> services = new ArrayList<>();
            for (ServiceInfo info : infos) {
                if (info.getSkuId() == skuId) {
                    services.add(info);
                }
            }
            return services;
        });
    }

    /**
     * At sign-in: asks the server for the user's services on the given platform, keeps them and
     * tells whether any of them is in service.
     */
    public Observable<Boolean> queryCloudState(String appPlatform) {
        return cloudService().queryServiceList(appPlatform).doOnNext(infos -> {
            serviceInfos.clear();
            serviceInfos.addAll(infos);
        }).map(infos -> hasCloudSubscription());
    }

    /**
     * Asks the server for the plan of each of the user's cameras and keeps them in place of the
     * old ones.
     */
    public Observable<List<CloudDeviceInfo>> queryCloudDeviceInfo() {
        return cloudService().queryDeviceCloudList().doOnNext(infos -> {
            deviceCloudInfos.clear();
            for (CloudDeviceInfo info : infos) {
                if (info.getEiNumber() != null && info.getDeviceCloudStatus() != null) {
                    deviceCloudInfos.put(info.getEiNumber(), info.getDeviceCloudStatus());
                }
            }
        });
    }

    /**
     * Asks the server for the seven-day notice; the caller keeps it with setNearlySevenDay.
     */
    public Observable<NearlysevendayBean> queryNearlySevenDay() {
        return cloudService().getDevicenearlysevenday();
    }

    /**
     * Asks the server for the camera's free plan and keeps it.
     */
    public Observable<FreeCloudInfo> queryFreeCloudInfo(String uid) {
        return cloudService().getCloudFreeInfo(uid).doOnNext(info -> freeCloudInfos.put(uid, info));
    }

    /**
     * Activates the camera's free plan on the server; its cloud state is then asked for again.
     */
    public Observable<String> activateFreeCloud(String uid) {
        return cloudService().activateDeviceCloud(uid).doOnNext(result -> {
            freeCloudInfos.remove(uid);
            RxBus.getDefault().post(new CloudServiceChangedEvent());
        });
    }

    /**
     * Each camera's cloud services as the alarm pages show them, by camera uid.
     */
    public Observable<HashMap<String, List<CloudAlarmStatus>>> getCloudAlarmStatus() {
        return cloudService().getAlarmVideoInfo();
    }

    public Observable<List<DeviceAdBanner>> getDeviceAdBanners() {
        return cloudService().getCloudBannerList();
    }

    /**
     * The pending order that follows the given one.
     */
    public Observable<OrderInfo> getOrderInfo(String orderCode) {
        return cloudService().getPendingOrder(orderCode);
    }

    public Observable<WechatPayInfo> getWechatPayInfo(String orderCode) {
        return cloudService().getWechatPayInfo(orderCode);
    }

    /**
     * Takes the camera off the service with the given order (null: the video service it is bound
     * to) on the server; then its cloud state is asked for again.
     */
    public void unbindDevice(String businessOrderCode, String uid) {
        String orderCode = businessOrderCode;
        if (orderCode == null) {
            ServiceInfo info = getServiceInfo(uid);
            orderCode = info == null ? null : info.getBusinessOrderCode();
        }
        if (orderCode == null || uid == null) {
            return;
        }
        cloudService().setDeviceBind(orderCode, uid, false).subscribe(
                result -> RxBus.getDefault().post(new CloudServiceChangedEvent()),
                Throwable::printStackTrace);
    }

    /**
     * Whether the quarter (four-camera) view is open to the user without a plan, as the server
     * last said; until it has answered (the first call asks it), it is not.
     */
    public boolean isQuarterEnabled() {
        QuarterInfo info = quarterInfo;
        if (info == null) {
            cloudService().getQuarterInfo().subscribe(answer -> quarterInfo = answer, Throwable::printStackTrace);
            return false;
        }
        return info.getEnabled();
    }

    /**
     * After a payment: the services, the cameras' plans and the seven-day notice are asked for
     * again.
     */
    public void refreshAfterPayment() {
        RxBus.getDefault().post(new CloudServiceChangedEvent());
        RxBus.getDefault().post(new NearbyCloudRefreshEvent());
    }

    /**
     * Marks the cloud state as changed by a payment: the screens that show it reload it.
     */
    public void setNeedRefresh(boolean needRefresh) {
        if (needRefresh) {
            RxBus.getDefault().post(new CloudServiceChangedEvent());
        }
    }

    /**
     * Back in the app after a payment made on a page: the cloud state is asked for again and the
     * cloud management opens.
     */
    public void returnAfterPayment() {
        refreshAfterPayment();
        openCloudManagement();
    }

    /**
     * Whether the payment just made is the user's first plan: the services known before the
     * refresh hold none in service.
     */
    public boolean isNewPayment() {
        return !hasCloudSubscription();
    }

    /**
     * Whether the page after a payment lets the user bind cameras to the plan: the user has
     * cameras of their own.
     */
    public boolean isShowPayResult() {
        AppComponent component = BaseApplication.getInstance().appComponent;
        return component != null && !component.getDeviceDataSource().getMyCameraList().isEmpty();
    }

    /**
     * Whether every camera of the user has a plan, as last read.
     */
    public boolean isBindDeviceCompleted() {
        AppComponent component = BaseApplication.getInstance().appComponent;
        if (component == null) {
            return false;
        }
        for (com.syvolin.base.bean.DeviceInfo2 device : component.getDeviceDataSource().getMyCameraList()) {
            if (!deviceCloudInfos.containsKey(device.getUid())) {
                return false;
            }
        }
        return true;
    }

    /**
     * A camera was bound to the plan just bought: the app hears of it.
     */
    public void bindDevice(String uid) {
        CloudEnv.BindCallback callback = CloudEnv.AppConfig.getBindCallback();
        if (callback != null) {
            callback.onBound(uid);
        }
    }

    /**
     * Asks the server for the plans offered in the given scene (platform); emits true once they
     * have come.
     */
    public Observable<Boolean> queryProducts(String sceneType) {
        return cloudService().getSkuData(null, sceneType, null).map(answer -> true);
    }

    /**
     * A plan's length in words: "1 year" for 12 months, else the months.
     */
    public static String getServiceTimeText(android.content.Context context, int months) {
        if (months > 0 && months % 12 == 0) {
            return context.getResources().getQuantityString(R.plurals.cloud_service_years, months / 12, months / 12);
        }
        return context.getResources().getQuantityString(R.plurals.cloud_service_months, months, months);
    }

    /**
     * Forgets the signed-out user's cloud state.
     */
    public void onLogout() {
        deviceCloudInfos.clear();
        serviceInfos.clear();
        freeCloudInfos.clear();
        cloudVideoDays.clear();
        resetNearlySevenDay();
    }

    /**
     * The user chose the ad-free way in the consent form: that is a cloud plan, so the purchase
     * page opens.
     */
    public void onUserPrefersAdFree() {
        openCloudPurchase(null, null);
    }

    /**
     * Opens the cloud purchase page; from is the entry's tracking id (ParamsConst.CLOUD_BUY_ID_*),
     * uid the camera to buy for. Either may be null.
     */
    public void openCloudPurchase(String from, String uid) {
        openPage(ParamsConst.INSTANCE.getCLOUD_BUY_URL(), from, uid);
    }

    /**
     * Opens the purchase page for several cameras at once.
     */
    public void openMultiDeviceCloudPage() {
        openPage(ParamsConst.INSTANCE.getCLOUD_BUY_URL_NEW(), null, null);
    }

    /**
     * Opens the purchase page for the user's one camera that has no plan.
     */
    public void openSingleDeviceCloudPage() {
        openPage(ParamsConst.INSTANCE.getCLOUD_BUY_URL(), null, null);
    }

    /**
     * Opens the purchase page for new customers, from the given entry.
     */
    public void openNewCustomerPage(String from) {
        openPage(ParamsConst.INSTANCE.getCLOUD_BUY_NEW_PERSON_URL(), from, null);
    }

    /**
     * Whether the alert calendar offers to unlock the days before the kept alerts: no plan of this
     * version's server does.
     */
    public boolean isUnlockEnabled() {
        return false;
    }

    /** Unlocks the older alert days: through the cloud purchase page. */
    public void unlock() {
        openCloudPurchase(null, null);
    }

    /**
     * Whether a camera without a plan opens the purchase page itself: outside China. In China the
     * page opened is the plan list of the China server.
     */
    public boolean isPurchasePageEnabled() {
        return !isChina();
    }

    /**
     * Whether the emergency response service is bought on its own page rather than on the cloud
     * purchase page: where the cloud purchase page is not used.
     */
    public boolean useE911BuyPage() {
        return !isPurchasePageEnabled();
    }

    /**
     * Opens the discover page of the camera list: the introduction of the cloud services.
     */
    public void openDiscover() {
        openPage(ParamsConst.INSTANCE.getCLOUD_INTRO_URL(), null, null);
    }

    public void openCloudPage(String from) {
        openPage(ParamsConst.INSTANCE.getCLOUD_INTRO_URL(), from, null);
    }

    /**
     * Opens the cloud introduction page for the camera uid.
     */
    public void openCloud(String uid) {
        openPage(ParamsConst.INSTANCE.getCLOUD_INTRO_URL(), null, uid);
    }

    /**
     * Opens the user's cloud orders, from the given entry, for the camera uid.
     */
    public void openService(String from, String uid) {
        openPage(ParamsConst.INSTANCE.getCLOUD_ORDERS_URL(), from, uid);
    }

    public void openAlarmVideoPage(String from, String uid) {
        openPage(ParamsConst.ALARM_VIDEO, from, uid);
    }

    public void openOneKeyRenewPage(String from, String uid) {
        openPage(ParamsConst.CLOUD_ONE_KEY_RENEW, from, uid);
    }

    public void openBabyService() {
        openPage(ParamsConst.INSTANCE.getCLOUD_BUY_BABY_SERVICE(), null, null);
    }

    /**
     * Opens the help page of the baby service.
     */
    public void openBabyServiceHelp() {
        openPage(ParamsConst.INSTANCE.getCLOUD_BUY_BABY_SERVICE_HELP(), null, null);
    }

    /**
     * Opens the page that renews the user's plan.
     */
    public void openRenewPage() {
        openRenewPage(null, null);
    }

    /**
     * Opens the page that renews the plan, from the given entry and for the given camera.
     */
    public void openRenewPage(String from, String uid) {
        openPage(ParamsConst.INSTANCE.getCLOUD_RENEW(), from, uid);
    }

    /**
     * Opens the page that renews the given order (of the given plan), from the given entry.
     */
    public void renewOrder(String orderCode, String skuId, String from) {
        ARouter.getInstance().build(isChina() ? RoutePaths.webviewChina : RoutePaths.webview)
                .withString("path", Uri.parse(pageUrl(ParamsConst.INSTANCE.getCLOUD_RENEW(), from, null)).buildUpon()
                        .appendQueryParameter("orderCode", orderCode)
                        .appendQueryParameter("skuId", skuId).build().toString())
                .navigation();
    }

    /**
     * Opens the page of the given order that is still to be paid.
     */
    public void openPendingBill(String orderCode) {
        openOrderDetail(orderCode);
    }

    /**
     * Opens the page of the given order.
     */
    public void openOrderDetail(String orderCode) {
        ARouter.getInstance().build(isChina() ? RoutePaths.webviewChina : RoutePaths.webview)
                .withString("path", Uri.parse(pageUrl(ParamsConst.INSTANCE.getCLOUD_ORDER_DETAIL_URL(), null, null))
                        .buildUpon().appendQueryParameter("orderCode", orderCode).build().toString())
                .navigation();
    }

    /**
     * Opens the page that tells how a service waiting to start works.
     */
    public void openPendingDetail() {
        openPage(ParamsConst.INSTANCE.getCLOUD_PENDING_FAQ(), null, null);
    }

    /**
     * Opens the app's store of cameras.
     */
    public void goBuyDevice() {
        ARouter.getInstance().build("/device/store").navigation();
    }

    /**
     * Asks the server about the charge card with the given password: its ChargeCardInfo, as JSON.
     */
    public Observable<JsonElement> chargeCard(String chargeCardPwd) {
        return cloudService().queryChargeCard(chargeCardPwd).map(info -> new Gson().toJsonTree(info));
    }

    /**
     * Opens the list of the user's cloud orders.
     */
    public void openHistoryOrder() {
        openPage(ParamsConst.INSTANCE.getCLOUD_ORDERS_URL(), null, null);
    }

    /**
     * Opens the list of the user's cloud orders (the Me tab's orders entry).
     */
    public void openOrderList() {
        android.content.Context context = com.dorvania.yicamera.AntsApplication.getAntsApplication();
        context.startActivity(new android.content.Intent(context, com.dorvania.yicamera.activity.cloud.CloudMyOrderActivity.class)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens the user's cloud services (the Me tab's cloud entry in China).
     */
    public void openCloudService() {
        openService(null, null);
    }

    /**
     * Opens the online customer service chat (the customer service screen's send and its "chat"
     * answer), for the question asked last.
     */
    public void openChat(String questionId) {
        android.content.Context context = com.dorvania.yicamera.AntsApplication.getAntsApplication();
        context.startActivity(new android.content.Intent(context, com.dorvania.yicamera.activity.user.CustomerFeedbackActivity.class)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens the page of the rights the camera's owner receives with it.
     */
    public void openInterestsPage(String uid) {
        openPage(ParamsConst.INSTANCE.getCLOUD_RECEIVER_LEGAL_RIGHT(), null, uid);
    }

    /**
     * Opens the face-detection purchase page for the camera; bound tells the page whether the
     * camera already has a video service.
     */
    public void openFaceDetectionPurchase(String uid, boolean bound) {
        ARouter.getInstance().build(isChina() ? RoutePaths.faceWebviewChina : RoutePaths.webview)
                .withString("path", Uri.parse(pageUrl(ParamsConst.CLOUD_SMARTSERVICES, null, uid)).buildUpon()
                        .appendQueryParameter("bound", String.valueOf(bound)).build().toString())
                .withString("uid", uid)
                .navigation();
    }

    /**
     * Opens the page that activates the camera's free plan.
     */
    public void activateFreeCloud(String uid, String nickname) {
        ARouter.getInstance().build(isChina() ? RoutePaths.webviewChina : RoutePaths.webview)
                .withString("path", Uri.parse(pageUrl(ParamsConst.INSTANCE.getCLOUD_ACTIVATE_URL(), null, uid)).buildUpon()
                        .appendQueryParameter("nickname", nickname == null ? "" : nickname).build().toString())
                .withString("uid", uid)
                .navigation();
    }

    /**
     * Turns the face-detection flag of the camera on or off for the signed-in user, as the alarm
     * settings do (mode "0"); the face service's business type is taken as 2. A failure is only
     * printed.
     */
    public void setFaceDetectionEnabled(String uid, boolean enabled) {
        String account = BaseApplication.getInstance().appComponent.getUserManager().getUserInfo().geAccount();
        cloudService().setCloudFaceFlag(enabled, uid, "0", account, 2)
                .subscribe(answer -> { }, Throwable::printStackTrace);
    }

    /**
     * The camera's flags for the user, among them "faceFlag", from the face service (business
     * type 2).
     */
    public Observable<com.google.gson.JsonElement> getCloudFaceFlag(String uid, String userId) {
        return cloudService().getCloudFlag(uid, userId, 2);
    }

    /**
     * Turns the camera's face-detection flag on or off for the user; mode as the server takes it.
     */
    public Observable<String> setCloudFaceFlag(boolean enabled, String uid, String mode, String userId) {
        return cloudService().setCloudFaceFlag(enabled, uid, mode, userId, 2);
    }

    /**
     * The camera's cloud upload flags for the user, "flag" and "mode", from the video service
     * (business type 1).
     */
    public Observable<JsonElement> queryCloudFlag(String uid, String userId) {
        return cloudService().getCloudFlag(uid, userId, 1);
    }

    /**
     * Turns the camera's cloud upload on or off; mode as the server takes it.
     */
    public Observable<String> updateCloudSwitch(boolean enabled, String uid, String mode) {
        return cloudService().setCloudFlag(enabled, uid, mode);
    }

    /**
     * Reports a cloud event of the given name to the app's usage statistics.
     */
    public void trackEvent(String event) {
        BaseApplication.getInstance().appComponent.getYiStatistic().with(BaseApplication.getInstance()).event(event).report();
    }

    public void openCloudManagement() {
        ARouter.getInstance().build(isChina() ? RoutePaths.flutterCloudManage : "/cloud/management").navigation();
    }

    private void openPage(String page, String from, String uid) {
        ARouter.getInstance().build(isChina() ? RoutePaths.webviewChina : RoutePaths.webview)
                .withString("path", pageUrl(page, from, uid))
                .withString("uid", uid)
                .navigation();
    }

    /**
     * The cloud web page with the given ParamsConst key, asked for the given entry and camera.
     */
    private String pageUrl(String page, String from, String uid) {
        Uri.Builder builder = Uri.parse(appParams().buildUrl(page)).buildUpon();
        if (!TextUtils.isEmpty(from)) {
            builder.appendQueryParameter("from", from);
        }
        if (!TextUtils.isEmpty(uid)) {
            builder.appendQueryParameter("uid", uid);
        }
        return builder.build().toString();
    }

    private static ServerInfo serverInfo() {
        try {
            AppComponent component = BaseApplication.getInstance().appComponent;
            return component == null ? null : component.getServerInfo();
        } catch (RuntimeException e) {
            // No application yet.
            return null;
        }
    }

    private static boolean isChina() {
        ServerInfo info = serverInfo();
        return info != null && info.getServer() != null
                && info.getServerLocation() == ServerInfo.ServerLocation.CHINA;
    }
}
