/*
 * Keeps one static AdLoader for the process and routes each loadAd overload, by listener type, to
 * a matching method on the wrapped com.ad.nativead.AdLoader. init first installs a placeholder
 * with no loader, sets HTTP URLs, the display listener and prefs, then calls
 * RequestHelper.requestLaunch. Which branch it takes decides whether the real AdSdkInitializer is
 * built at once or only after that request succeeds. Once a loader is in place, the launch
 * callback may preload splash ads for position ids whose cache priority is 0.
 */
package com.ad.adManager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ad.api.AdLoader;
import com.ad.cache.NoOpAdListener;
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
import com.ad.loader.PositionCache;
import com.ad.loader.RequestHelper;
import com.ad.nativead.AdSdkInitializer;
import com.ad.util.AdDisplayUtil;
import com.ad.util.AdLog;
import com.ad.util.AdPrefs;
import com.ad.util.HttpClient2;
import com.ad.util.StringUtils2;

import java.util.List;

/**
 * Holds the process-wide AdLoader in a static field and forwards every loadAd overload to a
 * com.ad.nativead.AdLoader. Until a loader exists, each overload reports error -101 to its listener rather
 * than throwing, so callers may request ads before init has finished.
 */
public class AdManager implements AdLoader {
    /**
     * Shared by getInstance, peekInstance, setInstance and init; init and the launch callback
     * replace it, so a caller that kept an earlier reference may still hold a manager with no
     * loader.
     */
    public static AdLoader instance;

    /**
     * Null in the placeholder managers; every loadAd overload checks it before forwarding.
     */
    public final com.ad.nativead.AdLoader loader;

    public AdManager(com.ad.nativead.AdLoader loader) {
        this.loader = loader;
    }

    /**
     * Never returns null: when nothing is installed it stores and returns a manager with a null
     * loader, and later calls get that same placeholder until init or setInstance replaces it.
     */
    public static AdLoader getInstance() {
        if (instance == null) {
            AdLog.log("initConfig not call");
            // 这里防空保护了
            instance = new AdManager(null);
        }
        return instance;
    }

    /**
     * Accepts any AdLoader, not only an AdManager; the launch callbacks cast peekInstance to
     * AdManager, so a different type installed here would fail that cast.
     */
    public static AdLoader setInstance(AdLoader instance) {
        AdManager.instance = instance;
        return AdManager.instance;
    }

    /**
     * The placeholder goes in first, so until the loader is built, loadAd calls report -101
     * instead of using a loader from an earlier init.
     */
    public static void init(AdConfig config, Context context) {
        instance = new AdManager(null);

        // Empty ids leave the HTTP base and API URLs as they were.
        if (!TextUtils.isEmpty(config.getOptionalId2())) {
            HttpClient2.setBaseUrl(config.getOptionalId2());
        }

        if (!TextUtils.isEmpty(config.getOptionalId3())) {
            HttpClient2.setApiUrl(config.getOptionalId3());
        }

        AdDisplayUtil.setListener(config.getListener());

        AdPrefs.init(context, config.getOptionalId1());
        // 未缓存配置且未设置任何平台ID时，等接口返回后再创建加载器
        if (!RequestHelper.isPlatformInfoSaved() && StringUtils2.isEmpty((CharSequence) config.getPangleAppId())
                && StringUtils2.isEmpty((CharSequence) config.getCustomUserAgent())
                && StringUtils2.isEmpty((CharSequence) config.getSigmobAppId())
                && StringUtils2.isEmpty((CharSequence) config.getKuaishouAppId())
                && StringUtils2.isEmpty((CharSequence) config.getBdId())) {
            // In this branch the loader exists only after this request succeeds; on error the
            // placeholder stays, so every loadAd keeps returning -101 until init runs again or
            // setInstance is called.
            RequestHelper.requestLaunch(config, new RequestHelper.RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    AdLog.log("init requestAPI onSuccess");
                    AdSdkInitializer sdkInstance = new AdSdkInitializer(config, context);
                    setInstance(new AdManager(sdkInstance));
                }

                @Override
                public void onError(String msg, int code, int extra) {
                    AdLog.log("网络出错，初始化聚合SDK失败（" + code + " : " + msg + "）");
                }
            }, AdDisplayUtil.getParams(context));
        } else {
            // Here the initializer is built before the launch request, and the request is still
            // sent so that its result, success or failure alike, can trigger preloading.
            AdSdkInitializer nativeAd = new AdSdkInitializer(config, context);
            RequestHelper.requestLaunch(config, new RequestHelper.RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    AdLog.log("requestAPI onSuccess update");
                    // Read at callback time rather than captured, so it sees the manager assigned
                    // after requestLaunch returns; if the callback ran before that assignment it
                    // would find the placeholder, whose null loader makes preloadAdsInternal
                    // return without loading.
                    AdLoader loader = AdManager.peekInstance();
                    if (loader != null) {
                        AdLog.log("PRE load start1 ");
                        preloadAds((AdManager) loader, config, context);
                    }
                }

                @Override
                public void onError(String msg, int code, int extra) {
                    AdLog.log("requestAPI fail（" + code + " : " + msg + "）update");
                    AdLoader loader = AdManager.peekInstance();
                    if (loader != null) {
                        AdLog.log("PRE load start2 ");
                        preloadAds((AdManager) loader, config, context);
                    }
                }
            }, AdDisplayUtil.getParams(context));
            instance = new AdManager(nativeAd);
        }
    }

    public static void preloadAds(AdManager manager, AdConfig config, Context context) {
        manager.preloadAdsInternal(config, context);
    }

    /**
     * Unlike getInstance, returns null when nothing is installed and never creates a placeholder.
     */
    public static AdLoader peekInstance() {
        return instance;
    }

    // 预加载缓存优先级为0的广告位
    private void preloadAdsInternal(AdConfig config, Context context) {
        // Preloading happens only when isEnableCrash is true; a null config also skips it.
        if (config == null || !config.isEnableCrash()) return;
        List<String> positionIds = PositionCache.getInstance().getPositionIds(3);
        if (loader == null || positionIds == null || positionIds.isEmpty()) {
            return;
        }
        // Each id is looked up again in PositionCache for its priority; ids with any other
        // priority are skipped, and each load gets a NoOpAdListener built with that id.
        for (int i = 0; i < positionIds.size(); i++) {
            String positionId = positionIds.get(i);
            int priority = PositionCache.getInstance().getCachePriority(positionId);
            // The cast to AdSdkInitializer holds only while the loader was built by init. A loader
            // of any other com.ad.nativead.AdLoader type would throw ClassCastException here.
            if (priority == 0) {
                ((AdSdkInitializer) loader).loadPersonalizedSplash(
                    context,
                    positionIds.get(i),
                    new NoOpAdListener(positionId)
                );
            }
        }
    }

    /**
     * Config form for RewardAdListener2 forwards to loadDraw; the listener must be non-null
     * because the not-ready path calls it directly.
     */
    @Override
    public void loadAd(Activity activity, String positionId, AdRequestConfig config, RewardAdListener2 listener) {
        if (loader == null) {
            AdLog.log("phoneAd not init");
            listener.onAdError(new LoadAdError(-101, "phoneAd not init, please wait"));
            return;
        }
        loader.loadDraw(activity, positionId, config, listener);
    }

    /**
     * Without a config the RewardAdListener2 request goes to preloadDraw rather than loadDraw.
     */
    @Override
    public void loadAd(Activity activity, String positionId, RewardAdListener2 listener) {
        if (loader == null) {
            AdLog.log("phoneAd not init");
            listener.onAdError(new LoadAdError(-101, "phoneAd not init, please wait"));
            return;
        }
        loader.preloadDraw(activity, positionId, listener);
    }


    /**
     * Builds a config from adType alone, so the rest take Builder defaults: mute and fullScreen
     * true, retry count 30, maxAge -1, limit 1, enabled true, and zeros elsewhere; the request
     * then goes to loadSplash.
     */
    @Override
    public void loadAd(Context context, String positionId, int adType, DrawAdEvents listener) {

        if (loader == null) {
            AdLog.log("phoneAd not init");
            listener.onAdError(new LoadAdError(-101, "phoneAd not init, please wait"));
            return;
        }

        AdRequestConfig config = new AdRequestConfig.Builder().setAdType(adType).build();
        loader.loadSplash(context, positionId, config, listener);
    }

    /**
     * Same default config as the DrawAdEvents form, but NativeAdLoadListener requests are
     * forwarded to loadReward.
     */
    @Override
    public void loadAd(Context context, String positionId, int adType, NativeAdLoadListener listener) {

        if (loader == null) {
            AdLog.log("phoneAd not init");
            listener.onAdError(new LoadAdError(-101, "phoneAd not init, please wait"));
            return;
        }

        AdRequestConfig config = new AdRequestConfig.Builder().setAdType(adType).build();
        loader.loadReward(context, positionId, config, listener);
    }

    @Override
    public void loadAd(Context context, String positionId, AdRequestConfig config, BannerAdListener listener) {
        if (loader == null) {
            AdLog.log("phoneAd not init");
            listener.onAdError(new LoadAdError(-101, "phoneAd not init, please wait"));
            return;
        }
        loader.loadBanner(context, positionId, config, listener);
    }

    /**
     * Shares loadSplash with the adType form above; only where the config comes from differs.
     */
    @Override
    public void loadAd(Context context, String positionId, AdRequestConfig config, DrawAdEvents listener) {
        if (loader == null) {
            AdLog.log("phoneAd not init");
            listener.onAdError(new LoadAdError(-101, "phoneAd not init, please wait"));
            return;
        }

        loader.loadSplash(context, positionId, config, listener);
    }

    @Override
    public void loadAd(Context context, String positionId, AdRequestConfig config, NativeExpressLoadListener listener) {
        if (loader == null) {
            AdLog.log("phoneAd not init");
            listener.onAdError(new LoadAdError(-101, "phoneAd not init, please wait"));
            return;
        }

        loader.loadNative(context, positionId, config, listener);
    }

    /**
     * SplashAdListener requests go to loadFullScreen, not loadSplash.
     */
    @Override
    public void loadAd(Context context, String positionId, AdRequestConfig config, SplashAdListener listener) {
        if (loader == null) {
            AdLog.log("phoneAd not init");
            listener.onAdError(new LoadAdError(-101, "phoneAd not init, please wait"));
            return;
        }

        loader.loadFullScreen(context, positionId, config, listener);
    }

    @Override
    public void loadAd(Context context, String positionId, AdRequestConfig config, InterstitialAdListener listener) {

        if (loader == null) {
            AdLog.log("phoneAd not init");
            listener.onAdError(new LoadAdError(-101, "phoneAd not init, please wait"));
            return;
        }

        loader.loadInterstitial(context, positionId, config, listener);
    }

    /**
     * Forwards the caller's config to loadReward, where the adType form builds one instead.
     */
    @Override
    public void loadAd(Context context, String positionId, AdRequestConfig config, NativeAdLoadListener listener) {

        if (loader == null) {
            AdLog.log("phoneAd not init");
            listener.onAdError(new LoadAdError(-101, "phoneAd not init, please wait"));
            return;
        }

        loader.loadReward(context, positionId, config, listener);
    }

    @Override
    public void loadAd(Context context, String positionId, AdRequestConfig config, FeedAdListener listener) {
        if (loader == null) {
            AdLog.log("phoneAd not init");
            listener.onAdError(new LoadAdError(-101, "phoneAd not init, please wait"));
            return;
        }
        loader.loadFeed(context, positionId, config, listener);
    }

    @Override
    public void loadAd(Context context, String positionId, ContentAdListener listener) {

        if (loader == null) {
            AdLog.log("phoneAd not init");
            listener.onAdError(new LoadAdError(-101, "phoneAd not init, please wait"));
            return;
        }

        loader.loadBid(context, positionId, listener);
    }

    /**
     * Passes a null config to loadFeed, unlike the config form above, which forwards the caller's.
     */
    @Override
    public void loadAd(Context context, String positionId, FeedAdListener listener) {
        if (loader == null) {
            AdLog.log("phoneAd not init");
            listener.onAdError(new LoadAdError(-101, "phoneAd not init, please wait"));
            return;
        }

        loader.loadFeed(context, positionId, null, listener);
    }

    /**
     * extra is handed on unchanged to loadWithConfig together with the config.
     */
    @Override
    public void loadAd(Context context, String positionId, String extra, AdRequestConfig config, RewardInterstitialListener listener) {
        if (loader == null) {
            AdLog.log("phoneAd not init");
            listener.onAdError(new LoadAdError(-101, "phoneAd not init, please wait"));
            return;
        }

        loader.loadWithConfig(context, positionId, extra, config, listener);
    }


}
