/*
 * Loads one SDK interstitial for an ad position and hands it on once loaded. init creates the SDK
 * ad, attaches a listener and starts the load. Loaded and failed events go to the AdTask load
 * listener, while open, click and close events go to the holder's listener. setAd then wraps the
 * SDK object with the scene id, skippable flag and price, and tells a bidding delegate the price
 * before reporting the ad as loaded.
 */
package com.ad.huawei;

import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.api.InterstitialAd2;
import com.ad.provider.AdLoadListener;
import com.ad.wrapper.AppOpenWrapper;
import com.ad.report.AdEventReporter;
import com.ad.listener.InterstitialAdListener;
import com.ad.listener.InterstitialBiddingListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.InterstitialAdHolder;
import com.ad.util.AdLog;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.InterstitialAd;

public class InterstitialAdapter extends AdTask<InterstitialAdListener, InterstitialAd2> {

    public InterstitialAd interstitialAd;
    /**
     * Skippable flag passed into the holder. It is read from the request config's mute setting,
     * and is true when no config exists.
     */
    public final boolean skippable;

    public InterstitialAdapter(PositionCache.PosHolder ph, AdRequestConfig adRequestConfig, AdEventReporter reporter) {
        super(ph, reporter);
        skippable = adRequestConfig == null ? true : adRequestConfig.isMute();
    }

    @Override
    public void destroy() {
        // Only the reference is dropped here, and no SDK release call is made on the interstitial.
        super.destroy();
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    @Override
    public int getAdType() {
        return 7;
    }

    @Override
    public void init(Context c, AdLoadListener listener) {
        this.listener = listener;
        Context context = c;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdId(getAdName());
        interstitialAd.setAdListener(new AdListener());
        AdParam adParam = new AdParam.Builder().build();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (InterstitialAdapter.this.listener != null) {
                    InterstitialAdapter.this.listener.onAdReady(InterstitialAdapter.this);
                }
            }


            @Override
            public void onAdFailed(int errorCode) {
                AdLog.log("onAdFailed " + errorCode + "华为广告加载失败", 7);
                if (InterstitialAdapter.this.listener != null) {
                    InterstitialAdapter.this.listener.onAdError(InterstitialAdapter.this, errorCode, "华为广告加载失败", getAdType());
                }
            }

            @Override
            public void onAdOpened() {
                AdLog.log("onAdOpened", 7);
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdClosed();
                }
            }

            @Override
            public void onAdClicked() {
                AdLog.log("onAdClicked", 7);
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdClicked();
                }
            }

            @Override
            public void onAdImpression() {
                AdLog.log("onAdImpression", 7);
            }

            @Override
            public void onAdLeave() {
                AdLog.log("onAdLeave", 7);
            }

            @Override
            public void onAdClosed() {
                // Scene 13 gets an extra onAdTimeout before the skip callback. For example,
                // sceneId 13 yields onAdTimeout then onAdSkip, while any other scene yields only
                // onAdSkip.
                if (config.sceneId == 13 && adHolder.getListener() != null) {
                    AdLog.log("onADSkip", 7);
                    adHolder.getListener().onAdTimeout();
                }
                AdLog.log("onADClosed", 7);
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdSkip();
                }
            }

        });
        interstitialAd.loadAd(adParam);
    }

    @Override
    public void setAd(InterstitialAdListener adListener) {
        super.setAd(adListener);
        // The holder is built even when there is no listener, so sdkAd is set whenever setAd runs.
        sdkAd = new InterstitialAdHolder<>(interstitialAd, 7, config.sceneId, skippable, getPrice(), adHolder);
        if (adHolder.getListener() != null) {
            // When the listener is an AppOpenWrapper whose delegate is a bidding listener, the
            // delegate receives the price before onAdLoaded is delivered.
            if (adHolder.getListener() instanceof AppOpenWrapper && ((AppOpenWrapper) adHolder.getListener()).getDelegate() instanceof InterstitialBiddingListener) {
                ((InterstitialBiddingListener)((AppOpenWrapper) adHolder.getListener()).getDelegate()).onPriceReceived(sdkAd, getPrice());
            }
            adHolder.getListener().onAdLoaded(sdkAd);
        }
    }

    @Override
    public float getPrice() {
        // A config with exactly one price layer fixes the price. Layers {2.5} gives 2.5, while
        // null or two layers fall back to the AdTask price.
        if (config.layers != null && config.layers.length == 1) {
            return config.layers[0];
        } else {
            return super.getPrice();
        }
    }
}
