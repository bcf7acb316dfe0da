package com.dorvania.yicamera;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.register.RouterMap;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.alert.AlertRepo;
import com.dorvania.yicamera.base.AntsCameraManagerProxy;
import com.dorvania.yicamera.base.AppShareManager;
import com.dorvania.yicamera.base.AntsImageDownloader;
import com.dorvania.yicamera.base.PasswordInvalidHandler;
import com.dorvania.yicamera.base.PlayerCameraInterfaceImpl;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.constants.KeyConst;
import com.dorvania.yicamera.db.AlertDbManager;
import com.dorvania.yicamera.db.DeviceShareDbManager;
import com.dorvania.yicamera.db.DevicesDbManager;
import com.dorvania.yicamera.db.GalleryDbManager;
import com.dorvania.yicamera.db.MessageDbManager;
import com.dorvania.yicamera.db.TimelapsedDbManager;
import com.dorvania.yicamera.db.TimelapsedVideoDbManager;
import com.dorvania.yicamera.db.TrafficDbManager;
import com.dorvania.yicamera.di.AppComponentImpl;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.room.AppDataBase;
import com.dorvania.yicamera.util.AlbumUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.otto.Bus;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.babycam.AppComponentHolder;
import com.syvolin.babycam.BabyModuleManager;
import com.syvolin.base.AppConstants;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.RxBus;
import com.syvolin.base.event.LogoutEvent;
import com.syvolin.cloud.e911.E911ModuleManager;
import com.syvolin.cloud.newCloud.CloudEnv;
import com.syvolin.cloud.newCloud.manager.CloudRecordDao;
import com.syvolin.cloud.newCloud.manager.CloudRecordManager;
import com.syvolin.cloud.google_billing.BillingManager;
import com.syvolin.cloud.google_billing.BillingModuleManager;
import com.syvolin.cloud.google_billing.db.BillingDatabase;
import com.syvolin.cloud.google_billing.db.BillingDbManager;
import com.syvolin.yiplayer.PlayerModuleManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

/**
 * The app's Application, named in the manifest: it holds the app-wide state that the screens share
 * and sets up what the start needs.
 */
public class AntsApplication extends BaseApplication {
    /** Xiaomi open platform app id and key, read by the Xiaomi sign-in and push code. */
    public static final String XIAOMI_APPID = String.valueOf(KeyConst.XIAOMI_APPID);
    public static final String XIAOMI_APP_KEY = "";
    /** The news feed's data center app key and secret, handed to the feed SDK at the start. */
    public static final String NEWS_FEED_APP_KEY = "";
    public static final String NEWS_FEED_SECRET_KEY = "";
    /** Preference key under which the time of the last activity notice is kept. */
    public static final String LAST_ACTIVITY = "LAST_ACTIVITY";

    /** The app's Otto event bus. */
    public static Bus bus = new Bus();
    /** Set when the main screen asks the app to exit; a later start clears it. */
    public static boolean shouldExit = false;
    /** The signed-in user's cameras, as last loaded. */
    public static ArrayList<DeviceInfo> myDeviceList = new ArrayList<>();

    private static AntsApplication antsApplication;

    public static AntsApplication getAntsApplication() {
        return antsApplication;
    }

    public static boolean isDebugMode() {
        return com.syvolin.base.BuildConfig.DEBUG;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        antsApplication = this;
        RegionConfig.init(this);
        appComponent = new AppComponentImpl(this);
        DevicesDbManager.getInstance().init(this);
        AlertDbManager.getInstance().init(this);
        MessageDbManager.getInstance().init(this);
        GalleryDbManager.getInstance().init(this);
        TrafficDbManager.getInstance().init(this);
        DeviceShareDbManager.getInstance().init(this);
        TimelapsedVideoDbManager.getInstance().init(this);
        TimelapsedDbManager.getInstance().init(this);
        AlbumUtil.getInstance().initContext(this);
        AlertRepo.Companion.init(AppDataBase.Companion.getInstance(this).alertDAO());
        AntsCameraManagerProxy cameras = new AntsCameraManagerProxy();
        AppComponentHolder.initComponent(appComponent, AppDataBase.Companion.getInstance(this), cameras, this);
        BabyModuleManager.init(appComponent, AppDataBase.Companion.getInstance(this), cameras, this);
        // The generated route classes reach ARouter as its build plugin hands them, then the
        // router is set going for the screens that navigate by route.
        RouterMap.load();
        ARouter.init(this);
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new AntsImageDownloader(this)).build());
        PlayerModuleManager.init(appComponent, new PlayerCameraInterfaceImpl());
        AntsCameraManage.setPasswordInvalidProcesser(new PasswordInvalidHandler(this));
        // A sign-out the server or a web page asks for (an expired token) signs the user out and
        // opens the sign-in screen, which tells why.
        RxBus.getInstance().toObservable(LogoutEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            if (UserManager.getInstance().getUser().isLogin()) {
                UserManager.getInstance().logout2(antsApplication);
                antsApplication.startActivity(new Intent(antsApplication, LoginPlatformActivity.class)
                        .putExtra(AppConstants.USER_PASSWORD_ERROR_KEY, event.type)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        E911ModuleManager.INSTANCE.init(appComponent, false);
        CloudEnv.AppConfig.setShareManager(new AppShareManager());
        // The cloud video download list's store, and the recorder that fills it.
        CloudRecordDao.getInstance().init(this);
        CloudRecordManager.getInstance().init(this);
        // The news feed SDK is set up here, as it asks: its default callbacks and the device's own id.
        com.netease.newsfeedshybrid.feeds.NNFHybridSDK.init(null, NEWS_FEED_APP_KEY, NEWS_FEED_SECRET_KEY, null);
        BillingModuleManager.INSTANCE.init(appComponent);
        BillingDatabase.Companion.getInstance(this);
        BillingDbManager.instance.init();
        BillingManager.instance.init(this);
        // The cloud module asks the app's server for a charge card's password by its serial number.
        com.syvolin.cloud.newCloud.CloudEnv.AppConfig.setCloudHelper((sn, callback) ->
                com.dorvania.yicamera.http.okhttp.CloudApi.chargeCardBySn(sn).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(callback::onResult, e -> callback.onDone()));
        // The Flutter pages' router, and their calls into the app on the engine's channels.
        com.idlefish.flutterboost.FlutterBoost.instance().setup(this, new com.dorvania.yicamera.flutter.FlutterBoostRouter());
        com.dorvania.yicamera.flutter.FlutterChannelHandler.registerChannels(this);
    }
}
