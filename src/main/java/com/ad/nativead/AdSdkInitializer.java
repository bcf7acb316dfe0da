/*
 * Sets up each configured ad network SDK and then acts as the single entry point that routes every
 * ad request to a format-specific loader. The constructor saves a generated request id when none
 * is stored and enables debug logging when configured. It then runs the six network initializers
 * in a fixed order, reloads PositionCache from the config, and only after that builds the loaders,
 * each handed this object. Each initializer switches its network's flag off when the SDK class is
 * missing. When the network stays enabled (and, for most, an app id is found), it initializes the
 * SDK and passes this object to a registration helper.
 */
package com.ad.nativead;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ad.adManager.AdConfig;
import com.ad.adManager.AdRequestConfig;
import com.ad.adapter.AdComponentRegistrar;
import com.ad.gromore.GromoreAdHelper;
import com.ad.huawei.AdRegistrar;
import com.ad.listener.BannerAdListener;
import com.ad.listener.ContentAdListener;
import com.ad.listener.DrawAdEvents;
import com.ad.listener.FeedAdListener;
import com.ad.listener.InterstitialAdListener;
import com.ad.listener.NativeAdLoadListener;
import com.ad.listener.NativeExpressLoadListener;
import com.ad.listener.RewardAdListener2;
import com.ad.listener.RewardInterstitialListener;
import com.ad.listener.SplashAdListener;
import com.ad.loader.BannerAdLoader;
import com.ad.loader.BannerLoader;
import com.ad.loader.FeedAdLoader;
import com.ad.loader.FullScreenAdLoader;
import com.ad.loader.InterstitialAdLoader;
import com.ad.loader.NativeLoader;
import com.ad.loader.PositionCache;
import com.ad.loader.RewardAdLoader;
import com.ad.loader.PlaybackController;
import com.ad.loader.SplashAdLoader;
import com.ad.provider.AdProvider;
import com.ad.report.AdEventReporter;
import com.ad.slot.AdListenerBinder;
import com.ad.util.AdDisplayUtil;
import com.ad.util.AdLog;
import com.ad.util.AdPrefs;
import com.ad.util.StringUtils2;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.huawei.hms.ads.HwAds;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.SdkConfig;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSdkInitializer implements AdLoader {
    /**
     * Holds the PlaybackController that loadDraw, preloadDraw, loadWithConfig and
     * loadPersonalizedSplash all call; like every loader field it is created only after SDK setup
     * in the constructor.
     */
    public final PlaybackController splashLoader;
    /**
     * Holds the BannerLoader used by loadFeed.
     */
    public final BannerLoader nativeLoader;
    /**
     * Holds the FullScreenAdLoader used by loadBanner.
     */
    public final FullScreenAdLoader bannerLoader;
    /**
     * Holds the NativeLoader used by loadReward.
     */
    public final NativeLoader rewardVideoLoader;
    /**
     * Providers collected through configure, in call order. The field is public and getAdapters
     * returns this same list, so a change made through either route is seen by both.
     */
    public List<AdProvider> adapters = new ArrayList<>();
    /**
     * Shared settings object. The init methods write back into it, switching a network's enable
     * flag off when its SDK class is missing, so anything reading it later sees the corrected
     * flag.
     */
    public final AdConfig config;
    /**
     * Holds the RewardAdLoader used by loadFullScreen.
     */
    public final RewardAdLoader feedLoader;
    /**
     * Holds the InterstitialAdLoader used by loadNative.
     */
    public final InterstitialAdLoader drawLoader;
    /**
     * Holds the SplashAdLoader used by loadSplash.
     */
    public final SplashAdLoader interstitialLoader;
    /**
     * Holds the BannerAdLoader used by loadBid.
     */
    public final BannerAdLoader contentLoader;
    /**
     * Holds the FeedAdLoader used by loadInterstitial.
     */
    public final FeedAdLoader fullScreenLoader;

    /**
     * Order matters here: every initializer runs and hands this object to its registration helper
     * before PositionCache.reload and before any loader exists. The Context parameter is passed to
     * each SDK init call.
     */
    public AdSdkInitializer(AdConfig config, Context adManager) {
        this.config = config;
        // The saved id is read with an empty default. A new one is generated from the app id and
        // saved only when nothing is stored yet, so later constructions keep the first value.
        String userId = AdPrefs.getInstance().getString(AdPrefs.PERSONAL_ADS_KEY, "");
        if (StringUtils2.isEmpty(userId)) {
            AdPrefs.getInstance().putString(AdPrefs.PERSONAL_ADS_KEY, generateRequestId(config.getAppId()));
        }
        // Debug logging is only switched on here, never off, so a non-debug config leaves AdLog's
        // setting as it was.
        if (config.isDebug()) {
            AdLog.setDebug(true);
        }
        initGroMore(adManager);
        initCsj(adManager);
        initGdt(adManager);
        initBaidu(adManager);
        initKuaishou(adManager);
        initHuawei(adManager);
        // Reloads the cache after all initializers have run, so it reads the config with any
        // enable flags they cleared.
        PositionCache.getInstance().reload(config);
        splashLoader = new PlaybackController(this);
        nativeLoader = new BannerLoader(this);
        bannerLoader = new FullScreenAdLoader(this);
        rewardVideoLoader = new NativeLoader(this);
        feedLoader = new RewardAdLoader(this);
        drawLoader = new InterstitialAdLoader(this);
        interstitialLoader = new SplashAdLoader(this);
        contentLoader = new BannerAdLoader(this);
        fullScreenLoader = new FeedAdLoader(this);
        //记录时间戳
        PositionCache.getInstance().timestamp = System.currentTimeMillis();

    }

    /**
     * Produces a one-element JSON array string. For false the object holds name personal_ads_type
     * and value "0"; for true the value is "1". If building the JSON throws, the exception is
     * swallowed and an empty string is returned.
     */
    public static String buildPersonalAdsConfig(boolean value) {
        String nValue = value ? "1" : "0";
        try {
            JSONObject object = new JSONObject();
            object.put("name", "personal_ads_type");
            object.put("value", nValue);
            JSONArray array = new JSONArray();
            array.put(object);
            return array.toString();
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Builds a reporter with an explicit pre-fetch flag: loadDraw passes false and
     * loadPersonalizedSplash passes true. The other request paths use createDefaultRequest's
     * single-argument form instead.
     */
    public final AdEventReporter createAdRequest(String slotId, boolean preFetch) {
        return new AdEventReporter(slotId,preFetch);
    }

    /**
     * Joins the current wall-clock milliseconds, the app id and a five-digit random suffix. The
     * Random is seeded with elapsedRealtime, so two calls in the same elapsed millisecond draw the
     * same suffix. Example: a draw of 42 has length 2 and becomes 00042, giving the millis value,
     * then appId, then 00042. A null appId is concatenated as the text null.
     */
    public final String generateRequestId(String appId) {
        Random random = new Random(SystemClock.elapsedRealtime());
        // The bound gives 0 to 99999, so the text has one to five digits and the switch below
        // left-pads it to exactly five.
        int randomInt = random.nextInt(100000);
        String fiveNumber = randomInt + "";
        int length = fiveNumber.length();
        //随机数左侧补零到五位
        switch (length) {
            case 1:
                fiveNumber = "0000" + fiveNumber;
                break;
            case 2:
                fiveNumber = "000" + fiveNumber;
                break;
            case 3:
                fiveNumber = "00" + fiveNumber;
                break;
            case 4:
                fiveNumber = "0" + fiveNumber;
                break;
            case 5:
                break;
            default:
                fiveNumber = "00000";
                break;
        }
        return System.currentTimeMillis() + appId + fiveNumber;
    }

    /**
     * Returns the live adapters list, not a copy.
     */
    public List<AdProvider> getAdapters() {
        return this.adapters;
    }

    /**
     * Banner requests go to the FullScreenAdLoader; like most load methods, each call creates its
     * own default AdEventReporter for the slot.
     */
    @Override
    public void loadBanner(Context adManager, String slotId, AdRequestConfig config, BannerAdListener adListener) {
        bannerLoader.load(adManager, slotId, config, adListener, createDefaultRequest(slotId));
    }

    /**
     * Splash requests go to the SplashAdLoader held in interstitialLoader.
     */
    @Override
    public void loadSplash(Context adManager, String slotId, AdRequestConfig config, DrawAdEvents drawAdEvents) {
        interstitialLoader.load(adManager, slotId, config, drawAdEvents, createDefaultRequest(slotId));
    }

    /**
     * Native express requests go to the InterstitialAdLoader held in drawLoader.
     */
    @Override
    public void loadNative(Context adManager, String slotId, AdRequestConfig config, NativeExpressLoadListener adListener) {
        drawLoader.load(adManager, slotId, config, adListener, createDefaultRequest(slotId));
    }

    /**
     * Full-screen requests are served by the RewardAdLoader held in feedLoader.
     */
    @Override
    public void loadFullScreen(Context adManager, String slotId, AdRequestConfig config, SplashAdListener adListener) {
        feedLoader.load(adManager, slotId, config, adListener, createDefaultRequest(slotId));
    }

    /**
     * Interstitial requests are served by the FeedAdLoader held in fullScreenLoader.
     */
    @Override
    public void loadInterstitial(Context adManager, String slotId, AdRequestConfig config, InterstitialAdListener adListener) {
        fullScreenLoader.load(adManager, slotId, config, adListener, createDefaultRequest(slotId));
    }

    /**
     * Reward requests go to the NativeLoader held in rewardVideoLoader, with a
     * NativeAdLoadListener as the callback.
     */
    @Override
    public void loadReward(Context adManager, String slotId, AdRequestConfig config, NativeAdLoadListener adListener) {
        rewardVideoLoader.load(adManager, slotId, config, adListener, createDefaultRequest(slotId));
    }

    /**
     * Unlike the other load methods, this one builds the reporter with the pre-fetch flag
     * explicitly false and calls PlaybackController.loadFullScreenVideo.
     */
    @Override
    public void loadDraw(Context adManager, String slotId, AdRequestConfig config, RewardAdListener2 adListener) {
        boolean isPreFetch = false;
        AdEventReporter request = createAdRequest(slotId, isPreFetch);
        splashLoader.loadFullScreenVideo(adManager, slotId, config, adListener, request);
    }

    @Override
    public void loadFeed(Context adManager, String slotId, AdRequestConfig config, FeedAdListener adListener) {
        // The fourth argument to BannerLoader.load is passed as null; only the feed listener is
        // supplied.
        nativeLoader.load(adManager, slotId, config, null, adListener, createDefaultRequest(slotId));
    }

    @Override
    public void loadBid(Context adManager, String slotId, ContentAdListener adListener) {
        // Bid requests go straight to the BannerAdLoader, with no request config and no reporter.
        contentLoader.load(adManager, slotId, adListener);
    }

    @Override
    public void configure(AdProvider adapter) {
        // Appends without checking for duplicates, so registering the same provider twice keeps
        // two entries.
        adapters.add(adapter);
    }

    @Override
    public void preloadDraw(Context adManager, String slotId, RewardAdListener2 adListener) {
        // Takes the same PlaybackController path as loadDraw, but passes no request config and
        // uses a default reporter.
        splashLoader.loadFullScreenVideo(adManager, slotId, null, adListener, createDefaultRequest(slotId));
    }

    @Override
    public void loadWithConfig(Context adManager, String slotId, String extra, AdRequestConfig config, RewardInterstitialListener adListener) {
        // Forwards the extra string unchanged to PlaybackController.loadRewardInterstitial.
        splashLoader.loadRewardInterstitial(adManager, slotId, extra, config, adListener, createDefaultRequest(slotId));
    }

    /**
     * Returns true only when GMMediationAdSdk.initialize was reached. It returns false when the
     * flag is off, the class is missing or no app id is available.
     */
    public final boolean initGroMore(Context adManager) {
        // The flag is cleared when the mediation class is absent. The second check then skips
        // every GroMore type, so no class that is not on the classpath is referenced.
        if (config.isUseSecureTransport()) {
            boolean csjlib = AdDisplayUtil.isClassAvailable("com.bytedance.msdk.api.v2.GMMediationAdSdk");
            if (!csjlib) {
                config.setUseSecureTransport(false);
            }
        }
        if (config.isUseSecureTransport()) {
            // The config value wins and a stored value is the fallback; if both are empty, an
            // error is logged and the method returns false.
            String gdtLAppId = config.getCustomUserAgent();
            if (StringUtils2.isEmpty(gdtLAppId)) {
                gdtLAppId = AdPrefs.getInstance().getString("8i", "");
            }
            if (!StringUtils2.isEmpty(gdtLAppId)) {
                GMAdConfig.Builder build = new GMAdConfig.Builder();
                build.setAppId(gdtLAppId);
                // A fixed app name is set first and is replaced below only when getAdnetAppId is
                // non-empty.
                build.setAppName("APP媒体");
                build.setDebug(config.isDebug());
                build.setOpenAdnTest(false);
                GMPangleOption pangleOption = new GMPangleOption.Builder()
                        .setAllowShowNotify(true)
                        .setDirectDownloadNetworkType(4, 3)
                        .setNeedClearTaskReset()
                        .build();
                build.setPangleOption(pangleOption);
                build.setPrivacyConfig(new GMPrivacyConfig());
                if (!TextUtils.isEmpty(config.getAdnetAppId())) {
                    build.setAppName(config.getAdnetAppId());
                }
                GMMediationAdSdk.initialize(adManager, build.build());
                // Runs after initialize, so the helper receives this object only once the
                // mediation SDK is configured.
                GromoreAdHelper.addDefaultResult(this);
                AdLog.log("gromore init done  ");
                return true;
            } else {
                AdLog.logError("gromore初始化需要传入id", -1);
            }
        }
        return false;
    }

    public AdConfig getConfig() {
        return config;
    }

    public final AdEventReporter createDefaultRequest(String slotId) {
        return new AdEventReporter(slotId);
    }

    public final void initCsj(Context adManager) {
        if (config.isEnablePangle()) {
            boolean csjlib = AdDisplayUtil.isClassAvailable("com.bytedance.sdk.openadsdk.TTAdSdk");
            if (!csjlib) {
                config.setEnablePangle(false);
            }
        }
        // When isAllowPersonalizedAds is true, the default adapter is attached and the method
        // returns before any TTAdSdk setup, even if Pangle is disabled or has no id.
        if (config.isAllowPersonalizedAds()) {
            AdListenerBinder.attachDefaultAdapter(this);
            return;
        }
        if (config.isEnablePangle()) {
            // The Pangle app id comes from the config, falling back to a stored value when empty.
            String csjAppId = config.getPangleAppId();
            if (StringUtils2.isEmpty(csjAppId)) {
                csjAppId = AdPrefs.getInstance().getString("2i", "");
            }
            if (!StringUtils2.isEmpty(csjAppId)) {
                TTAdConfig.Builder build = new TTAdConfig.Builder();
                build.appId(csjAppId)
                        .useTextureView(true) //使用TextureView控件播放视频
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .debug(false)
                        .supportMultiProcess(false) //是否支持多进程
                        .needClearTaskReset();
                // Config ids are used as the network types when the array is non-null and
                // non-empty; otherwise the fixed set 4, 5, 3, 6 is used.
                if (config.getConfigIds() != null && config.getConfigIds().length != 0) {
                    build.directDownloadNetworkType(config.getConfigIds());
                } else {
                    build.directDownloadNetworkType(4, 5, 3, 6);
                }
                String data = null;
                // A non-empty channel is passed as data and takes priority. Without one, the
                // personal-ads JSON is built only when ad loading is disabled, and because
                // isEnableAdLoading is false in that branch its value is always "0".
                if (!TextUtils.isEmpty(config.getChannel())) {
                    data = config.getChannel();
                    build.data(data);
                } else if (!config.isEnableAdLoading()) {
                    //非个性化
                    build.data(buildPersonalAdsConfig(config.isEnableAdLoading()));
                }
                if (!TextUtils.isEmpty(config.getAdnetAppId())) {
                    build.appName(config.getAdnetAppId());
                }
                // A custom controller is set only when the config supplies one.
                if (config.getCustomController() != null) {
                    build.customController(config.getCustomController());
                }
                // The init callback only logs. The adapter is attached right after this call,
                // without waiting for success or failure.
                TTAdSdk.init(adManager, build.build(), new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        AdLog.logSuccess("csj done synch", -1);
                    }

                    @Override
                    public void fail(int code, String msg) {
                        AdLog.log("csj fail synch" + code + msg, -1);
                    }
                });
                AdListenerBinder.attachDefaultAdapter(this);
                AdLog.log("穿山甲 init done  ");
            } else {
                AdLog.logError("穿山甲初始化需要传入id", -1);
            }
        }
    }

    /**
     * Takes the same PlaybackController path as preloadDraw, but the reporter is marked as a
     * pre-fetch; no request config is passed.
     */
    public void loadPersonalizedSplash(Context adManager, String splashId, RewardAdListener2 rewardAdListener) {
        boolean isPreFetch = true;
        AdEventReporter request = createAdRequest(splashId, isPreFetch);
        splashLoader.loadFullScreenVideo(adManager, splashId, null, rewardAdListener, request);
    }

    public final void initBaidu(Context adManager) {
        if (config.isEnableBD()) {
            boolean csjlib = AdDisplayUtil.isClassAvailable("com.baidu.mobads.sdk.api.BDAdConfig");
            if (!csjlib) {
                config.setEnableBD(false);
            }
        }
        // When isAllowAndroidId is true, the Baidu feed loader is registered and the method
        // returns without building or initializing BDAdConfig.
        if (config.isAllowAndroidId()) {
            com.ad.baidu.FeedAdLoader.load(this);
            return;
        }
        if (config.isEnableBD()) {
            // The Baidu app id comes from getBdId, falling back to a stored value when empty.
            String gdtLAppId = config.getBdId();
            if (StringUtils2.isEmpty(gdtLAppId)) {
                gdtLAppId = AdPrefs.getInstance().getString("6i", "");
            }
            if (!StringUtils2.isEmpty(gdtLAppId)) {
                BDAdConfig.Builder bdBuilder = new BDAdConfig.Builder().setAppsid(gdtLAppId);
                if (!TextUtils.isEmpty(config.getAdnetAppId())) {
                    bdBuilder.setAppName(config.getAdnetAppId());
                }
                // The builder needs the Context, and init is called on the built config before the
                // loader is registered.
                BDAdConfig bdAdConfig = bdBuilder.build(adManager);
                bdAdConfig.init();
                com.ad.baidu.FeedAdLoader.load(this);
                AdLog.log("bd init done  ");
            } else {
                AdLog.logError("百度初始化需要传入id", -1);
            }
        }
    }

    public final void initGdt(Context adManager) {
        if (config.isEnableAdnet()) {
            boolean csjlib = AdDisplayUtil.isClassAvailable("com.qq.e.comm.managers.GDTAdSdk");
            if (!csjlib) {
                config.setEnableAdnet(false);
            }
        }
        // When isAllowLocation is true, the component registrar runs and the method returns
        // without GDTAdSdk.init.
        if (config.isAllowLocation()) {
            AdComponentRegistrar.register(this);
            return;
        }
        if (config.isEnableAdnet()) {
            // The GDT app id is read from getSigmobAppId, falling back to a stored value when
            // empty.
            String sigmobAppId = config.getSigmobAppId();
            if (StringUtils2.isEmpty(sigmobAppId)) {
                sigmobAppId = AdPrefs.getInstance().getString("1i", "");
            }
            if (!StringUtils2.isEmpty(sigmobAppId)) {
                GDTAdSdk.init(adManager, sigmobAppId);
                AdComponentRegistrar.register(this);
                AdLog.log("广点通 init done");
            } else {
                AdLog.logError("广点通初始化需要传入id", -1);
            }
        }
    }

    public final void initKuaishou(Context adManager) {
        if (config.isEnableKuaiShou()) {
            boolean csjlib = AdDisplayUtil.isClassAvailable("com.kwad.sdk.api.KsAdSDK");
            if (!csjlib) {
                config.setEnableKuaiShou(false);
            }
        }
        // When isAllowDeviceId is true, the default registrar runs and the method returns without
        // KsAdSDK.init.
        if (config.isAllowDeviceId()) {
            com.ad.loader2.AdRegistrar.registerDefault(this);
            return;
        }
        if (config.isEnableKuaiShou()) {
            String ksAppId = config.getKuaishouAppId();
            if (StringUtils2.isEmpty(ksAppId)) {
                ksAppId = AdPrefs.getInstance().getString("3i", "");
            }
            if (!StringUtils2.isEmpty(ksAppId)) {
                // Notifications are always enabled and debug follows the config; the app name is
                // added only when getAdnetAppId is non-empty.
                SdkConfig.Builder builder = new SdkConfig.Builder().appId(ksAppId)
                        .showNotification(true)
                        .debug(config.isDebug());
                if (!TextUtils.isEmpty(config.getAdnetAppId())) {
                    builder.appName(config.getAdnetAppId());
                }
                KsAdSDK.init(adManager, builder.build());
                com.ad.loader2.AdRegistrar.registerDefault(this);
                AdLog.log("快手 init done");
                KsAdSDK.getLoadManager();
            } else {
                AdLog.logError("快手初始化需要传入id", -1);
            }
        }
    }

    /**
     * No app id is needed here and there is no short-circuit flag. When the flag survives the
     * class check, HwAds is initialized and the registrar receives this object.
     */
    public final void initHuawei(Context adManager) {
        if (config.isEnableOtherNetwork()) {
            boolean csjlib = AdDisplayUtil.isClassAvailable("com.huawei.hms.ads.HwAds");
            if (!csjlib) {
                config.setEnableOtherNetwork(false);
            }
        }
        if (config.isEnableOtherNetwork()) {
            HwAds.init(adManager);
            AdRegistrar.register(this);
        }
    }

}
