/*
 * Wraps a mediation SDK full-screen interstitial as an AdTask that produces an InterstitialAd2.
 * The constructor takes the download type and mute flag from the request config. init builds a
 * portrait slot whose volume and muted setting follow that flag, then loads at once or after the
 * config callback d(). Load failure and readiness reach the load listener through a(AdError) and
 * f(). setAd attaches show handlers, wraps the ad in an InterstitialAdHolder, and, when the
 * holder's listener is an AppOpenWrapper around an InterstitialBiddingListener, reports the price
 * before onAdLoaded; destroy frees the ad and unregisters.
 */
package com.ad.gromore;

import android.app.Activity;
import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.InterstitialAd2;
import com.ad.provider.AdLoadListener;
import com.ad.listener.InterstitialAdListener;
import com.ad.listener.InterstitialBiddingListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.loader.TrackInfo;
import com.ad.nativead.InterstitialAdHolder;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.ad.util.StringUtils2;
import com.ad.wrapper.AppOpenWrapper;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

public class GromoreInterstitialFull extends AdTask<InterstitialAdListener, InterstitialAd2> implements GMSettingConfigCallback, GMInterstitialFullAdLoadCallback {
    public GMInterstitialFullAd interstitialFullAd;
    public GMAdSlotInterstitialFull adSlot;
    /**
     * Final and set once by the constructor; it stays true when no request config is given.
     */
    public final boolean muted;

    public GromoreInterstitialFull(PosHolder posHolder, AdRequestConfig adRequestConfig, AdEventReporter reporter) {
        super(posHolder, reporter);
        boolean muted = true;
        if (adRequestConfig != null) {
            // priority is stored here even though this slot builder never reads it.
            priority = adRequestConfig.getLimit();
            muted = adRequestConfig.isMute();
        }
        this.muted = muted;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Registration in init happens only after the ad is created, so unregistering under this
        // check covers every case.
        if (interstitialFullAd != null) {
            interstitialFullAd.destroy();
            GMMediationAdSdk.unregisterConfigCallback(this);
        }
        interstitialFullAd = null;
    }

    @Override
    public void init(Context context, AdLoadListener adLoadListener) {
        this.context = context;
        listener = adLoadListener;
        // A non-Activity context makes init throw, though context and listener are already stored
        // by then.
        if (context instanceof Activity) {
            interstitialFullAd = new GMInterstitialFullAd((Activity) context, getAdName());
            adSlot = new GMAdSlotInterstitialFull.Builder()
                    .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                    .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                    .setVolume(muted ? 0.0f : 0.5f)
                    .setMuted(muted)
                    .setOrientation(1)
                    .build();
            // If the SDK config is not loaded yet, loading waits for d(), which reuses this slot.
            if (GMMediationAdSdk.configLoadSuccess()) {
                interstitialFullAd.loadAd(adSlot, this);
            } else {
                GMMediationAdSdk.registerConfigCallback(this);
            }
        } else {
            throw new RuntimeException("加载Gromore插屏全屏需要使用Activity作为context");
        }
    }

    @Override
    public void setAd(InterstitialAdListener listener) {
        super.setAd(listener);
        // With no ad, this returns before sdkAd exists, so neither the price report nor onAdLoaded
        // happens.
        if (interstitialFullAd == null) {
            AdLog.log("onFullScreenVideoCached null");
            return;
        }

        // Each handler looks up adHolder.getListener() at event time and skips a null one; g(),
        // h() and the reward handler only log.
        interstitialFullAd.setAdInterstitialFullListener(new GMInterstitialFullAdListener() {
            @Override
            public void a() {
                AdLog.log("onInterstitialFullShow");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdClosed();
                }
            }

            @Override
            public void b() {
                AdLog.log("onInterstitialAdClick");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdClicked();
                }
            }

            @Override
            public void c() {
                AdLog.log("onInterstitialFullClosed");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdSkip();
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
                    // The fixed code -302 and fixed text are used because this callback carries no
                    // SDK error object.
                    adHolder.getListener().onAdError(new LoadAdError(-302, "广告播放错误"));
                }
            }

            @Override
            public void f() {
                AdLog.log("onSkippedVideo");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdTimeout();
                }
            }

            @Override
            public void g() {
                AdLog.log("onAdOpened");

            }

            @Override
            public void h() {
                AdLog.log("onAdLeftApplication");

            }

            @Override
            public void a(RewardItem rewardItem) {
                AdLog.log("onRewardVerify");
            }

            @Override
            public void a(AdError adError) {
                AdLog.logError("onInterstitialShowFail " + adError.code + adError.message + adError.thirdSdkErrorMessage, 8);
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdError(new LoadAdError(adError.code, "广告播放错误：" + adError.message + adError.thirdSdkErrorMessage));
                }
            }
        });

        // The ad type 8 matches getAdType, and sceneId comes from config; getPrice may fill the
        // ecpm cache.
        sdkAd = new InterstitialAdHolder<>(interstitialFullAd, 8, config.sceneId, false, getPrice(), adHolder);
        if (adHolder.getListener() != null) {
            // The bidding delegate is told the price before onAdLoaded. getPrice is called a
            // second time here; it returns the cached value if the first call found a positive
            // price, and otherwise queries the trackers again.
            if (adHolder.getListener() instanceof AppOpenWrapper && ((AppOpenWrapper) adHolder.getListener()).getDelegate() instanceof InterstitialBiddingListener) {
                ((InterstitialBiddingListener) ((AppOpenWrapper) adHolder.getListener()).getDelegate()).onPriceReceived(sdkAd, getPrice());
            }
            // Sent after the show listener is attached, so a show that starts right after loading
            // still reports its events.
            adHolder.getListener().onAdLoaded(sdkAd);
        }
    }

    // Load failed
    @Override
    public void a(AdError adError) {
        AdLog.logError("onInterstitialFullLoadFail " + adError.code + adError.message + adError.thirdSdkErrorMessage, 8);
        if (listener != null) {
            // The third-party error message is concatenated once in the reported text.
            listener.onAdError(this, adError.code, adError.message + adError.thirdSdkErrorMessage, getAdType());
        }
    }

    @Override
    public int getAdType() {
        return 8;
    }

    @Override
    public float getPrice() {
        // A positive ecpm is returned directly, so the trackers are queried only until a usable
        // price has been cached.
        if (ecpm > 0) {
            return ecpm;
        }
        if (interstitialFullAd != null) {
            // Each call that misses the cache overwrites the trackers field with a fresh list.
            trackers = AdPriceHelper.getEcpmList(interstitialFullAd, reporter, 5);
            if (trackers.size() <= 0) {
                return super.getPrice();
            }
            TrackInfo trackInfo = trackers.get(0);
            // Example: a first tracker event of "30" yields ecpm 30.0, which is cached. A null
            // first entry falls back to the placement's setting, and an empty, non-numeric or zero
            // price leaves ecpm unset and returns the base price.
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
        // Only reached after init registered this callback, so interstitialFullAd and adSlot are
        // set.
        interstitialFullAd.loadAd(adSlot, this);
    }

    // Ad loaded
    @Override
    public void e() {
        AdLog.log("onInterstitialFullAdLoad");
    }

    // Ad cached and ready to show
    @Override
    public void f() {
        AdLog.log("onInterstitialFullCached");
        // Readiness is reported from the cache callback rather than from e(), so the ad is
        // announced only once cached.
        if (listener != null) {
            listener.onAdReady(this);
        }
    }

}
