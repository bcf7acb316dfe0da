/*
 * Adapts the app's own singletons to the interfaces that the shared modules ask for through
 * AppComponent. The component makes one instance of each nested adapter when it is constructed and
 * returns that same instance on every call, so all modules share them. The server info and HTTP
 * engine are instead built fresh on each call from the current region and signed-in user.
 * AppDevices forwards to DevicesManager, AppUser to the app's UserManager, AppStatistic and
 * AppPageTracker to StatisticHelper, and AppParamsImpl turns page keys into addresses on the
 * AppUrls host. Until loadParams succeeds, buildUrl maps every key to "/" plus the key.
 */
package com.dorvania.yicamera.di;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dorvania.yicamera.BindVoicePackageConsumer;
import com.dorvania.yicamera.BindVoicePackageErrorConsumer;
import com.dorvania.yicamera.Get4GDormancyTimeHandler;
import com.dorvania.yicamera.GetAlarmVoiceFileConsumer;
import com.dorvania.yicamera.GetAlarmVoiceFileErrorConsumer;
import com.dorvania.yicamera.GetVoicePackagesConsumer;
import com.dorvania.yicamera.GetVoicePackagesErrorConsumer;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.User;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.http.CloudApiClient2;
import com.dorvania.yicamera.http.okhttp.CloudApi;
import com.dorvania.yicamera.region.RegionConfig;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IPageTracker;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.bean.UserInfo;
import com.syvolin.base.bean.UserManager;
import com.syvolin.base.di.AppComponent;
import com.syvolin.base.di.AppParams;
import com.syvolin.base.di.HttpEngine;
import com.syvolin.base.http.HttpConfig;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.P2PDevice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;

/**
 * The app's side of the modules' AppComponent: the signed-in user (UserManager), the camera list
 * (DevicesManager), statistics (StatisticHelper), the server address (AppUrls) and the app's
 * settings. AntsApplication creates it once, with itself, and sets it on BaseApplication.
 */
public class AppComponentImpl implements AppComponent {

    /**
     * The same value goes into the HttpConfig built by getServerInfo and is returned by
     * getPlatform, so requests and modules report one platform.
     */
    private static final String PLATFORM = "neutral";
    private static final String FLAVOR = "yihome";

    private final Application application;
    /**
     * One AppDevices object backs both getDeviceDataSource and getDeviceManager, and one AppUser
     * backs both user getters, so a change made through one getter shows through the other.
     */
    private final AppDevices devices = new AppDevices();
    private final AppUser user = new AppUser();
    private final AppStatistic statistic = new AppStatistic();
    private final AppPageTracker pageTracker = new AppPageTracker();
    private final AppParamsImpl appParams = new AppParamsImpl();

    public AppComponentImpl(Application application) {
        this.application = application;
    }

    @Override
    public IDeviceDataSource getDeviceDataSource() {
        return devices;
    }

    @Override
    public IUserDataSource getUserDataSource() {
        return user;
    }

    @Override
    public DeviceManager getDeviceManager() {
        return devices;
    }

    @Override
    public UserManager getUserManager() {
        return user;
    }

    @Override
    public IYiStatistic getYiStatistic() {
        return statistic;
    }

    @Override
    public IPageTracker getPageTracker() {
        return pageTracker;
    }

    @Override
    public HttpEngine getHttpEngine() {
        // The user of the engine is the one signed in when a call is made: modules set up at the
        // start (billing, E911) keep their engine across sign-ins.
        UserInfo signedIn = (UserInfo) java.lang.reflect.Proxy.newProxyInstance(UserInfo.class.getClassLoader(),
                new Class<?>[]{UserInfo.class}, (proxy, method, args) -> method.invoke(user.getUserInfo(), args));
        // The proxy forwards each UserInfo call to whatever user.getUserInfo() returns at that
        // moment. The ServerInfo, however, is built once here, so its region and token are the
        // ones current when getHttpEngine is called.
        return new HttpEngine(getServerInfo(), signedIn);
    }

    @Override
    public AppParams getAppParams() {
        return appParams;
    }

    @Override
    public ServerInfo getServerInfo() {
        // China is checked first, then USA, then EU; any other region falls through to ASIA.
        ServerInfo.ServerLocation location;
        if (RegionConfig.isChinaServer()) {
            location = ServerInfo.ServerLocation.CHINA;
        } else if (RegionConfig.isUsaServer()) {
            location = ServerInfo.ServerLocation.USA;
        } else if (RegionConfig.isEuServer()) {
            location = ServerInfo.ServerLocation.EUROPE;
        } else {
            location = ServerInfo.ServerLocation.ASIA;
        }
        User current = com.dorvania.yicamera.base.UserManager.getInstance().getUser();
        // The token, token secret and package name come from the user signed in at the time of
        // this call; nothing is cached between calls.
        HttpConfig config = new HttpConfig(current.getUserToken(), current.getUserTokenSecret(), current.getUserTokenSecret(),
                application.getPackageName(), PLATFORM);
        // The host is the same for every location: the base read from the "app.server.url" system
        // property, with trailing slashes removed. Only the location tag differs between regions.
        return new ServerInfo(new ServerInfo.Server(AppUrls.getHost(), location), config);
    }

    @Override
    public String getPlatform() {
        return PLATFORM;
    }

    @Override
    public String getFlavor() {
        return FLAVOR;
    }

    @Override
    public com.syvolin.base.di.AppConfig appConfig() {
        return appConfig;
    }

    /**
     * Field initializers run during construction, so appConfig is set before any caller can reach
     * appConfig(), even though it is declared below it.
     */
    private final AppSwitches appConfig = new AppSwitches();

    /** The region the user picked and the server's app config (ConfigStore). */
    private static final class AppSwitches implements com.syvolin.base.di.AppConfig {
        @Override
        public boolean isChinaServer() {
            return RegionConfig.isChinaServer();
        }

        @Override
        public boolean isShareMarkEnabled() {
            // loadConfig is called on every query, so a changed config takes effect on the next
            // call.
            return com.dorvania.yicamera.region.ConfigStore.loadConfig().shareMark;
        }
    }

    /**
     * The camera list of the signed-in user, as DevicesManager keeps it.
     */
    private static final class AppDevices implements DeviceManager {

        /**
         * The singleton is looked up on each call rather than held in a field.
         */
        private DevicesManager manager() {
            return DevicesManager.getInstance();
        }

        /**
         * All four uid lookups go to getDeviceByUid; they differ only in the name a module calls.
         */
        @Override
        public DeviceInfo2 getDeviceInfo(String uid) {
            return manager().getDeviceByUid(uid);
        }

        @Override
        public DeviceInfo2 getDevice(String uid) {
            return manager().getDeviceByUid(uid);
        }

        @Override
        public DeviceInfo2 getDeviceByUid(String uid) {
            return manager().getDeviceByUid(uid);
        }

        @Override
        public DeviceInfo2 findDevice(String uid) {
            return manager().getDeviceByUid(uid);
        }

        /**
         * Six of the list getters return the visible devices; only getMyCameraList narrows to
         * getMyDevices, and getCloudDeviceList narrows to cloud-capable cameras.
         */
        @Override
        public List<DeviceInfo2> getDeviceList() {
            return manager().getAllVisibleDevices();
        }

        @Override
        public List<DeviceInfo2> getDevices() {
            return manager().getAllVisibleDevices();
        }

        @Override
        public List<DeviceInfo2> getAllDevices() {
            return manager().getAllVisibleDevices();
        }

        @Override
        public List<DeviceInfo2> devices() {
            return manager().getAllVisibleDevices();
        }

        @Override
        public List<DeviceInfo2> getPlayerDeviceList() {
            return manager().getAllVisibleDevices();
        }

        @Override
        public List<DeviceInfo2> getCameraList() {
            return manager().getAllVisibleDevices();
        }

        @Override
        public List<DeviceInfo2> getMyCameraList() {
            return manager().getMyDevices();
        }

        @Override
        public List<DeviceInfo2> getCloudDeviceList() {
            // Copying into a new ArrayList gives a List<DeviceInfo2>. Changes made to the returned
            // list do not reach the manager.
            return new ArrayList<DeviceInfo2>(manager().getCloudSupportedDevices());
        }

        @Override
        public void setDeviceList(List<DeviceInfo2> list) {
            // The old list is cleared before anything is added. Every element must be the app's
            // DeviceInfo; any other DeviceInfo2 fails the cast partway through, after the clear
            // has already run.
            manager().clearDevices();
            for (DeviceInfo2 device : list) {
                manager().addDevice((DeviceInfo) device);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void sortDeviceList(List<DeviceInfo2> list) {
            // Casting through List<?> lets a List<DeviceInfo2> be passed where List<DeviceInfo> is
            // expected; its elements must really be DeviceInfo.
            manager().sortDevicesByStickPosition((List<DeviceInfo>) (List<?>) list);
        }

        @Override
        public JSONArray getAbilitySet() {
            return manager().getDeviceJsonArray();
        }

        @Override
        public void getDormancyTime(String uid, BaseObserver<Integer> observer) {
            User current = com.dorvania.yicamera.base.UserManager.getInstance().getUser();
            // Each call builds a new client with the signed-in user's token and secret, and the
            // handler passes the answer on to the observer.
            new CloudApiClient2(current.getUserToken(), current.getUserTokenSecret())
                    .querySleepConfig(uid, new Get4GDormancyTimeHandler(observer));
        }

        @Override
        @SuppressWarnings("unchecked")
        public void queryDormancyTime(String uid, BaseObserver observer) {
            // The raw observer is passed on as BaseObserver<Integer> without a check, so it must
            // expect an Integer.
            getDormancyTime(uid, (BaseObserver<Integer>) observer);
        }

        @Override
        public void getVoicePackageList(String did, BaseObserver<org.json.JSONObject> observer) {
            CloudApi.getVoicePackages(did).subscribe(new GetVoicePackagesConsumer(observer), new GetVoicePackagesErrorConsumer(observer));
        }

        @Override
        public void getVoiceFile(String did, int index, String language, BaseObserver<org.json.JSONObject> observer) {
            CloudApi.getPackageFileUrl(did, index, language, 1)
                    .subscribe(new GetAlarmVoiceFileConsumer(observer), new GetAlarmVoiceFileErrorConsumer(observer));
        }

        @Override
        public void bindVoicePackage(String did, int key, String name, BaseObserver<org.json.JSONObject> observer) {
            CloudApi.setDeviceLanguage(did, key, name).subscribe(new BindVoicePackageConsumer(), new BindVoicePackageErrorConsumer());
        }

        /** No request for the account's VIP state is named by the app: the observer is told so. */
        @Override
        public void getVipInfo(BaseObserver<org.json.JSONObject> observer) {
            observer.onError(new UnsupportedOperationException("no VIP info request"));
        }

        /** No request for the live view's ad title is named by the app: the observer is told so. */
        @Override
        public void requestSubTitleInfo(BaseObserver<Object> observer) {
            observer.onError(new UnsupportedOperationException("no ad title request"));
        }

        @Override
        public P2PDevice getP2PDevice(DeviceInfo2 deviceInfo) {
            // Both P2PDevice getters resolve the device by its did through
            // DeviceInfo.getP2PDevice, so "get" and "create" behave the same here.
            return DeviceInfo.getP2PDevice(deviceInfo.getDid());
        }

        @Override
        public P2PDevice createP2PDevice(DeviceInfo2 deviceInfo) {
            return DeviceInfo.getP2PDevice(deviceInfo.getDid());
        }

        @Override
        public AntsCamera getAntsCamera(P2PDevice device) {
            // As with P2PDevice, both camera getters defer to AntsCameraManage.getAntsCamera.
            return AntsCameraManage.getAntsCamera(device);
        }

        @Override
        public AntsCamera createAntsCamera(P2PDevice device) {
            return AntsCameraManage.getAntsCamera(device);
        }

        @Override
        public void startTimelapsedPhotography(String uid, String endTime, String interval, BaseObserver<Boolean> observer) {
            // Neither time-lapse call sends a request: each one reports an error to the observer
            // straight away.
            observer.onError(new UnsupportedOperationException("time-lapse is set on the camera"));
        }

        @Override
        public void stopTimelapsedPhotographyByUID(String uid, String type, BaseObserver<Boolean> observer) {
            observer.onError(new UnsupportedOperationException("time-lapse is set on the camera"));
        }
    }

    /**
     * The signed-in user, as UserManager keeps it.
     */
    private static final class AppUser implements UserManager, IUserDataSource {
        /**
         * Kept only in this object and false at start. setDebug feeds both isDebug and
         * shouldShowDebug, and nothing saves it across restarts.
         */
        private boolean debug;

        private User current() {
            return com.dorvania.yicamera.base.UserManager.getInstance().getUser();
        }

        @Override
        public UserInfo getUserInfo() {
            // Both user getters read the app's UserManager on each call, so after a new sign-in
            // they return the new user.
            return current();
        }

        @Override
        public UserInfo getUser() {
            return current();
        }

        @Override
        public boolean isChinaUser() {
            // Both checks go by the user's country, not by the server region;
            // AppSwitches.isChinaServer reports the server region.
            return RegionConfig.isChinaCountry();
        }

        @Override
        public boolean isDomesticUser() {
            return RegionConfig.isChinaCountry();
        }

        @Override
        public boolean isLoggedIn() {
            return current().isLogin();
        }

        @Override
        public boolean isVip() {
            return false;
        }

        @Override
        public boolean isTestEnvironment() {
            return false;
        }

        @Override
        public boolean isDebug() {
            return debug;
        }

        @Override
        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        @Override
        public boolean shouldShowDebug() {
            return debug;
        }

        @Override
        public boolean shouldShortenDeviceName() {
            return false;
        }

        @Override
        public String getDateFormat() {
            return "yyyy-MM-dd";
        }

        @Override
        public void openPurchasePage() {
        }
    }

    /**
     * Statistics events, reported through StatisticHelper.
     */
    private static final class AppStatistic implements IYiStatistic {

        @Override
        public Builder with(final Context context) {
            // with() returns a new builder each time, so event, flag and params belong to that one
            // report. A repeated param key replaces its earlier value.
            return new Builder() {
                private String event;
                private boolean realTime;
                private final HashMap<String, String> params = new HashMap<>();

                @Override
                public Builder event(String event) {
                    this.event = event;
                    return this;
                }

                @Override
                public Builder param(String key, String value) {
                    params.put(key, value);
                    return this;
                }

                @Override
                public Builder setRealTime(boolean realTime) {
                    this.realTime = realTime;
                    return this;
                }

                @Override
                public void report() {
                    // Only report passes the realTime flag; reportDuration sends the duration
                    // without it.
                    StatisticHelper.reportEventWithFlag(context, realTime, event, params);
                }

                @Override
                public void reportDuration(long duration) {
                    StatisticHelper.reportEventWithDuration(context, event, params, duration);
                }
            };
        }
    }

    /**
     * Page visits, reported through StatisticHelper.
     */
    private static final class AppPageTracker implements IPageTracker {

        @Override
        public IPageTracker with(Context context) {
            // The context is ignored and the same tracker is returned, so calls can be chained.
            return this;
        }

        @Override
        public void onPagePaused(Activity activity) {
            // Page pauses are the only page event this tracker reports.
            StatisticHelper.reportActivityStop(activity);
        }
    }

    /**
     * Web page addresses by key, read from an assets properties file; every address is a path on
     * the app's server.
     */
    private static final class AppParamsImpl implements AppParams {
        private final Properties params = new Properties();

        @Override
        public void loadParams(Context context, String assetPath) {
            // The stream is closed by try-with-resources. On any failure every entry is cleared,
            // so buildUrl falls back to "/" plus the key for all keys rather than using a partial
            // set. A second successful load adds to the earlier entries, and keys found again
            // replace their old values.
            try (InputStream in = context.getAssets().open(assetPath)) {
                params.load(in);
            } catch (Exception e) {
                params.clear();
            }
        }

        @Override
        public String buildUrl(String key) {
            // A key missing from the file becomes "/" plus the key. A value of "cloud/buy" and one
            // of "/cloud/buy" both give the host followed by "/cloud/buy".
            String path = params.getProperty(key, "/" + key);
            return AppUrls.getHost() + (path.startsWith("/") ? path : "/" + path);
        }
    }
}
