/*
 * Loads a Baidu full-screen video ad and exposes it through the interstitial AdTask flow. init
 * creates the FullScreenVideoAd and starts its load. onAdReady and onAdFailed report the load
 * result to the load listener, while playback callbacks go to the position holder's listener.
 * setAd wraps the ad in an InterstitialAdHolder. If that listener is an AppOpenWrapper whose
 * delegate is an InterstitialBiddingListener, setAd reports the price before announcing the load.
 * setPrice and setIndex report bidding outcomes on the SDK object and become no-ops after destroy.
 */
package com.ad.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.InterstitialAd2;
import com.ad.listener.InterstitialAdListener;
import com.ad.listener.InterstitialBiddingListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.InterstitialAdHolder;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.ad.wrapper.AppOpenWrapper;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;

/**
 * 百度插屏
 */
public class BaiduRewardVideoAdapter extends AdTask<InterstitialAdListener, InterstitialAd2> implements FullScreenVideoAd.FullScreenVideoAdListener {
    /**
     * Created and loaded in init; null before then and after destroy.
     */
    public FullScreenVideoAd fullScreenVideoAd;

    public BaiduRewardVideoAdapter(PosHolder adHolder, AdRequestConfig config, AdEventReporter reporter) {
        super(adHolder, reporter);
    }

    @Override
    public void destroy() {
        super.destroy();
        this.fullScreenVideoAd = null;
    }

    @Override
    public void setPrice(float secondPrice) {
        FullScreenVideoAd fullScreenVideoAd = this.fullScreenVideoAd;
        if (fullScreenVideoAd == null || config == null)
            return;
        // Bidding type 3 only: the win is reported at 90% of the price, so 10 is sent as "9.0".
        if (config.biddingType == 3)
            fullScreenVideoAd.biddingSuccess(String.valueOf(secondPrice - 0.1 * secondPrice));
    }

    @Override
    public void setIndex(int index) {
        FullScreenVideoAd fullScreenVideoAd = this.fullScreenVideoAd;
        if (fullScreenVideoAd == null || config == null)
            return;
        if (config.biddingType == 3) {
            // A loss sends "203" for index 1 and "100" for any other index.
            fullScreenVideoAd.biddingFail(String.valueOf(index == 1 ? 203 : 100));
            AdLog.logDebug("广告位 " + config.placementId + "   竞价失败");
        }
    }

    @Override
    public void onAdShow() {
        AdLog.logDebug("onAdShow");
        if (adHolder.getListener() != null)
            adHolder.getListener().onAdClosed();
    }

    @Override
    public void onAdClick() {
        AdLog.logDebug("onAdClick");
        if (adHolder.getListener() != null)
            adHolder.getListener().onAdClicked();
    }

    @Override
    public void onAdClose(float end) {
        AdLog.logDebug("onAdClose");
        if (adHolder.getListener() != null)
            adHolder.getListener().onAdSkip();
    }

    @Override
    public void onAdSkip(float progress) {
        AdLog.logDebug("onAdSkip" + progress);
        if (adHolder.getListener() != null)
            adHolder.getListener().onAdTimeout();
    }

    @Override
    public void onAdFailed(String reason) {
        AdLog.logDebug("onAdFailed" + reason);
        if (listener != null) {
            // Every load failure uses code -199 with the SDK's reason.
            listener.onAdError(this, -199, reason, getAdType());
        }
    }

    @Override
    public void onVideoDownloadSuccess() {
        AdLog.logDebugWithCode("onVideoDownloadSuccess", getAdType());
    }

    @Override
    public void onVideoDownloadFailed() {
        AdLog.logDebugWithCode("onVideoDownloadFailed ", getAdType());
        // Reported on the display listener, not the load listener, with code -302.
        if (adHolder.getListener() != null)
            adHolder.getListener().onAdError(new LoadAdError(-302, "广告播放错误"));
    }

    @Override
    public void playCompletion() {
        AdLog.logDebug("playCompletion");
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdShow();
        }
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        // Context and listener are set before load() so that callbacks arriving during loading can
        // find them.
        this.context = context;
        this.listener = listener;
        fullScreenVideoAd = new FullScreenVideoAd(context, getAdName(), this, false);
        fullScreenVideoAd.load();
    }

    @Override
    public void setAd(InterstitialAdListener adListener) {
        super.setAd(adListener);
        // getPrice is evaluated here and again for onPriceReceived; both calls read the same ad
        // and config.
        sdkAd = new InterstitialAdHolder<>(fullScreenVideoAd, getAdType(), config.sceneId, false, getPrice(), adHolder);
        if (adHolder.getListener() != null) {
            // The price goes to the bidding delegate first, so the delegate already has it when
            // onAdLoaded fires.
            if (adHolder.getListener() instanceof AppOpenWrapper) {
                AppOpenWrapper openWrapper = (AppOpenWrapper) adHolder.getListener();
                if (openWrapper.getDelegate() instanceof InterstitialBiddingListener) {
                    ((InterstitialBiddingListener) openWrapper.getDelegate()).onPriceReceived(sdkAd, getPrice());
                }
            }
            adHolder.getListener().onAdLoaded(sdkAd);
        }

    }

    @Override
    public int getAdType() {
        // The type code 6 is the same one the other Baidu adapters use, and it is passed to
        // wrappers and logs.
        return 6;
    }

    @Override
    public void onAdReady() {
        if (listener != null)
            listener.onAdReady(this);
    }

    /**
     * Type 1 returns the single configured layer. Types 2 and 3 need a loaded ad and parse its
     * ECPM level only when it is all digits, so "28" gives 28. In type 3, an exception from the
     * parse falls back to the single layer; an all-digit value too large for an int is one such
     * case. Any unmatched case uses super.getPrice().
     */
    @Override
    public float getPrice() {
        PosHolder posHolder = this.config;
        switch (posHolder.biddingType) {
            case 1:
                if (posHolder.layers != null && posHolder.layers.length == 1) {
                    return posHolder.layers[0];
                }
                break;
            case 2:
                if (fullScreenVideoAd != null) {
                    String ecpm = fullScreenVideoAd.getECPMLevel();
                    if (!TextUtils.isEmpty(ecpm) && TextUtils.isDigitsOnly(ecpm)) {
                        int i = Integer.parseInt(ecpm);
                        return i < 0 ? 1 : i;
                    }
                }
                break;
            case 3:
                if (fullScreenVideoAd != null) {
                    try {
                        String ecpm = fullScreenVideoAd.getECPMLevel();
                        if (!TextUtils.isEmpty(ecpm) && TextUtils.isDigitsOnly(ecpm)) {
                            int i = Integer.parseInt(ecpm);
                            return i < 0 ? 1 : i;
                        }
                    } catch (Exception e) {
                        if (config.layers != null && config.layers.length == 1) {
                            return config.layers[0];
                        }
                    }
                }

                break;
        }
        return super.getPrice();
    }
}
