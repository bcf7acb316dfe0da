/*
 * Wraps a mediation SDK full-screen video ad as an AdTask that produces a SplashAd. init builds
 * the SDK ad and slot from an Activity and starts loading at once if the SDK config is already
 * loaded. Otherwise it registers this object so that d() starts the load later. Load results reach
 * the AdLoadListener stored by init: a(AdError) reports failure and f() reports readiness. setAd
 * then attaches a show listener that forwards events to the holder's listener, wraps the ad in a
 * FullScreenAdHolder priced by getPrice, and passes it on through onAdLoaded; destroy releases the
 * SDK ad and the config registration.
 */
package com.ad.gromore;

import android.app.Activity;
import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.SplashAd;
import com.ad.provider.AdLoadListener;
import com.ad.listener.SplashAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.loader.TrackInfo;
import com.ad.nativead.FullScreenAdHolder;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.ad.util.StringUtils2;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdListener;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotFullVideo;

public class GromoreFullVideo extends AdTask<SplashAdListener, SplashAd> implements GMSettingConfigCallback, GMFullVideoAdLoadCallback {
    /**
     * Created only by init with an Activity context, and reset to null by destroy.
     */
    public GMFullVideoAd fullVideoAd;
    /**
     * Kept as a field so that d() can load with the same slot once the SDK config arrives.
     */
    public GMAdSlotFullVideo adSlot;

    /**
     * priority takes the request config's limit and is later passed to setDownloadType; with a
     * null config it keeps whatever value AdTask gave it.
     */
    public GromoreFullVideo(PosHolder posHolder, AdRequestConfig adRequestConfig, AdEventReporter reporter) {
        super(posHolder, reporter);
        if (adRequestConfig != null) {
            priority = adRequestConfig.getLimit();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The config callback is registered only in the branch of init that also creates
        // fullVideoAd, so unregistering under this null check covers every registration.
        if (fullVideoAd != null) {
            fullVideoAd.destroy();
            GMMediationAdSdk.unregisterConfigCallback(this);
        }
        fullVideoAd = null;
    }

    @Override
    public void init(Context context, AdLoadListener adLoadListener) {
        this.context = context;
        listener = adLoadListener;
        // context and listener are stored before this check, so a non-Activity context leaves them
        // set while the RuntimeException is thrown.
        if (context instanceof Activity) {
            fullVideoAd = new GMFullVideoAd((Activity) context, getAdName());
            adSlot = new GMAdSlotFullVideo.Builder()
                    .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                    .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                    .setDownloadType(priority)
                    .setOrientation(1)
                    .build();
            // When the config is not yet loaded, nothing is requested now; the load waits for d(),
            // which this registration makes possible.
            if (GMMediationAdSdk.configLoadSuccess()) {
                fullVideoAd.loadAd(adSlot, this);
            } else {
                GMMediationAdSdk.registerConfigCallback(this);
            }
        } else {
            throw new RuntimeException("加载Gromore全屏视频需要使用Activity作为context");
        }
    }

    @Override
    public void setAd(SplashAdListener splashAdListener) {
        super.setAd(splashAdListener);
        // Requires init to have created fullVideoAd. The handlers read adHolder.getListener() at
        // event time, so each one null-checks it on every call.
        fullVideoAd.setFullVideoAdListener(new GMFullVideoAdListener() {
            @Override
            public void a() {
                AdLog.log("onFullVideoAdShow" + fullVideoAd.getShowEcpm());
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdTimeout();
                }
            }

            @Override
            public void b() {
                AdLog.log("onFullVideoAdClick");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdSkip();
                }
            }

            @Override
            public void c() {
                AdLog.log("onFullVideoAdClosed");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdClosed();
                }
            }

            @Override
            public void d() {
                AdLog.log("onVideoComplete");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdShow();
                }
            }

            @Override
            public void e() {
                AdLog.log("onVideoError");
                if (adHolder.getListener() != null) {
                    // Uses the fixed code -302 and a fixed message rather than anything from the
                    // SDK, because this callback carries no error object.
                    adHolder.getListener().onAdError(new LoadAdError(-302, "广告播放错误"));
                }
            }

            @Override
            public void f() {
                AdLog.log("onSkippedVideo");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdClicked();
                }
            }

            @Override
            public void a(RewardItem rewardItem) {
                AdLog.log("onRewardVerify");
            }

            @Override
            public void a(AdError adError) {
                AdLog.logError("onFullVideoAdShowFail " + adError.code + adError.message + adError.thirdSdkErrorMessage, 8);
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdError(new LoadAdError(adError.code, "广告播放错误：" + adError.message + adError.thirdSdkErrorMessage));
                }

            }
        });
        // The ad type 8 matches getAdType. The price is read here, which may fill the ecpm cache.
        sdkAd = new FullScreenAdHolder<>(fullVideoAd, 8, getPrice(), adHolder);
        // onAdLoaded is sent only after the show listener is attached, so events from a later show
        // have a listener to go to.
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(sdkAd);
        }
    }

    // Load failed
    @Override
    public void a(AdError adError) {
        AdLog.logError("onFullVideoLoadFail " + adError.code + adError.message + adError.thirdSdkErrorMessage, 8);
        if (listener != null) {
            // The third-party message is appended once here, as in the log line above.
            listener.onAdError(this, adError.code, adError.message + adError.thirdSdkErrorMessage, getAdType());
        }
    }

    @Override
    public int getAdType() {
        return 8;
    }

    /**
     * A positive ecpm is cached, so the SDK is queried only until a usable price is found.
     * Example: if the first tracker's event is "15", ecpm becomes 15.0 and later calls return it
     * directly. If the value is empty, non-numeric or not above zero, the base price is returned
     * and nothing is cached, so the next call queries again.
     */
    @Override
    public float getPrice() {
        if (ecpm > 0) {
            return ecpm;
        }
        if (fullVideoAd != null) {
            // trackers is a field, so it is overwritten by every call that misses the cache.
            trackers = AdPriceHelper.getEcpmList(fullVideoAd, reporter, 9);
            if (trackers.size() <= 0) {
                return super.getPrice();
            }
            TrackInfo trackInfo = trackers.get(0);
            // When the first tracker entry is null, the placement's setting from AdPriceHelper
            // supplies the price string instead.
            String price = trackInfo == null ? AdPriceHelper.getSetting(config.placementId) : trackInfo.event;
            if (!StringUtils2.isEmpty(price) && StringUtils2.isNumeric(price)) {
                float ecpmFloat = Float.parseFloat(price);
                if (ecpmFloat > 0) {
                    ecpm = ecpmFloat;
                    return ecpm;
                }
            }
        }
        return super.getPrice();
    }

    // SDK config is ready: start the pending load
    @Override
    public void d() {
        // Reached only after init registered this callback, so fullVideoAd and adSlot are already
        // set.
        fullVideoAd.loadAd(adSlot, this);
    }

    // Ad loaded
    @Override
    public void e() {
        AdLog.log("onFullVideoAdLoad");
    }

    // Ad cached and ready to show
    @Override
    public void f() {
        AdLog.log("onFullVideoCached");
        // Readiness is reported from this cache callback, not from e(), so the ad is announced
        // only once it is cached.
        if (listener != null) {
            listener.onAdReady(this);
        }
    }


}
