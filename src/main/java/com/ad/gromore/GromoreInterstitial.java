/*
 * Wraps a mediation SDK half-screen interstitial as an AdTask that produces an InterstitialAd2.
 * The constructor fixes the image size, download type and mute flag from the request config. init
 * then builds the slot from them and loads at once or after the config callback d(). Failure
 * reaches the load listener through a(AdError) and readiness through e(). setAd attaches show
 * handlers, wraps the ad in an InterstitialAdHolder with the scene id and price, and hands it over
 * through onAdLoaded, while destroy frees the ad and unregisters the config callback.
 */
package com.ad.gromore;

import android.app.Activity;
import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.InterstitialAd2;
import com.ad.provider.AdLoadListener;
import com.ad.listener.InterstitialAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.loader.TrackInfo;
import com.ad.nativead.InterstitialAdHolder;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.ad.util.StringUtils2;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdListener;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitial;

public class GromoreInterstitial extends AdTask<InterstitialAdListener, InterstitialAd2> implements GMSettingConfigCallback, GMInterstitialAdLoadCallback {
    public GMInterstitialAd interstitialAd;
    public GMAdSlotInterstitial adSlot;
    /**
     * These three are final and fixed by the constructor. A null config leaves muted true and the
     * image size 0 by 0.
     */
    public final boolean muted;
    public final int imageHeight;
    public final int imageWidth;

    public GromoreInterstitial(PosHolder posHolder, AdRequestConfig adRequestConfig, AdEventReporter reporter) {
        super(posHolder, reporter);
        int imageHeight = 0;
        int imageWidth = 0;
        boolean muted = true;
        if (adRequestConfig != null) {
            // Width comes from getCount and height from getDelay, as the request config is read
            // here.
            imageWidth = adRequestConfig.getCount();
            imageHeight = adRequestConfig.getDelay();
            priority = adRequestConfig.getLimit();
            muted = adRequestConfig.isMute();
        }
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        this.muted = muted;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unregistering only when the ad exists matches init, which registers only after creating
        // it.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            GMMediationAdSdk.unregisterConfigCallback(this);
        }
        interstitialAd = null;
    }

    @Override
    public void init(Context context, AdLoadListener adLoadListener) {
        this.context = context;
        listener = adLoadListener;
        // The SDK ad needs an Activity; any other context makes init throw after storing context
        // and listener.
        if (context instanceof Activity) {
            interstitialAd = new GMInterstitialAd((Activity) context, getAdName());
            adSlot = new GMAdSlotInterstitial.Builder()
                    .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                    .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().setGDTAutoPlayMuted(muted).build())
                    .setDownloadType(priority)
                    .setImageAdSize(imageWidth, imageHeight)
                    .setVolume(muted ? 0.0f : 0.5f)
                    .build();
            // With the SDK config missing, the load is deferred to d(), which reuses this adSlot.
            if (GMMediationAdSdk.configLoadSuccess()) {
                interstitialAd.loadAd(adSlot, this);
            } else {
                GMMediationAdSdk.registerConfigCallback(this);
            }
        } else {
            throw new RuntimeException("加载Gromore插屏半屏需要使用Activity作为context");
        }
    }

    @Override
    public void setAd(InterstitialAdListener listener) {
        super.setAd(listener);
        // Without a loaded ad this returns before sdkAd is built, so the holder's listener never
        // receives onAdLoaded.
        if (interstitialAd == null) {
            AdLog.log("onFullScreenVideoCached null");
            return;
        }

        // Each handler reads adHolder.getListener() when the event fires and skips it when that is
        // null; d() and e() only log.
        interstitialAd.setAdInterstitialListener(new GMInterstitialAdListener() {
            @Override
            public void a() {
                AdLog.log("onInterstitialShow");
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
                AdLog.log("onInterstitialClosed");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdSkip();
                }
            }

            @Override
            public void d() {
                AdLog.log("onAdOpened");

            }

            @Override
            public void e() {
                AdLog.log("onAdLeftApplication");

            }


            @Override
            public void a(AdError adError) {
                AdLog.logError("onInterstitialShowFail " + adError.code + adError.message + adError.thirdSdkErrorMessage, 8);
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdError(new LoadAdError(adError.code, "广告播放错误：" + adError.message + adError.thirdSdkErrorMessage));
                }
            }
        });
        // The ad type 8 matches getAdType, and sceneId comes from the task's config; getPrice may
        // fill the ecpm cache here.
        sdkAd = new InterstitialAdHolder<>(interstitialAd, 8, config.sceneId, false, getPrice(), adHolder);
        // onAdLoaded comes after the show listener is attached, so show events have somewhere to
        // go.
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(sdkAd);
        }
    }

    // Load failed
    @Override
    public void a(AdError adError) {
        AdLog.logError("onInterstitialLoadFail " + adError.code + adError.message + adError.thirdSdkErrorMessage, 8);
        if (listener != null) {
            // The third-party message appears once in the reported error text.
            listener.onAdError(this, adError.code, adError.message + adError.thirdSdkErrorMessage, getAdType());
        }
    }

    @Override
    public int getAdType() {
        return 8;
    }

    @Override
    public float getPrice() {
        // A positive cached ecpm skips the query. Example: a first tracker event of "20" caches
        // 20.0, while an empty, non-numeric or zero value returns the base price uncached, so a
        // later call tries again.
        if (ecpm > 0) {
            return ecpm;
        }
        if (interstitialAd != null) {
            trackers = AdPriceHelper.getEcpmList(interstitialAd, reporter, 5);
            if (trackers.size() <= 0) {
                return super.getPrice();
            }
            TrackInfo trackInfo = trackers.get(0);
            // If the first tracker entry is null, the price string comes from the placement's
            // setting instead.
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
        // Runs only after init registered this callback, so the ad and slot already exist.
        interstitialAd.loadAd(adSlot, this);
    }

    // Ad loaded and ready to show
    @Override
    public void e() {
        // Readiness is reported on this load callback, since this task has no separate cache step.
        if (listener != null) {
            listener.onAdReady(this);
        }
    }

}
