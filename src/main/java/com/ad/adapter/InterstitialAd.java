/*
 * Wraps the ad SDK's interstitial as a loadable task. init builds the ad with a mute option and
 * starts either a full-screen load or a normal load. Readiness goes to the load listener only once
 * rendering succeeds, not when the ad is received. Failures go to the load listener, the caller's
 * listener on adHolder, or both, depending on the kind of failure. setAd wraps the loaded ad with
 * its scene, mute flag and price, and for bidding type 3 setPrice and setIndex send win and loss
 * notices to the SDK.
 */
package com.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.InterstitialAd2;
import com.ad.listener.InterstitialAdListener;
import com.ad.listener.InterstitialBiddingListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.InterstitialAdHolder;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.ad.wrapper.AppOpenWrapper;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

public class InterstitialAd extends AdTask<InterstitialAdListener, InterstitialAd2>
        implements UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {

    /**
     * Created in init from an Activity; stays null if init throws or never runs.
     */
    public UnifiedInterstitialAD interstitialAd;

    /**
     * Autoplay mute flag, true when no request config is passed; it is also copied into the holder
     * built in setAd.
     */
    public final boolean muted;

    public InterstitialAd(PositionCache.PosHolder positionConfig, AdRequestConfig config, AdEventReporter reporter) {
        super(positionConfig, reporter);
        muted = config == null ? true : config.isMute();
    }


    @Override
    public void init(Context context, AdLoadListener listener) {
        // Kept so the SDK callbacks below can report load success or failure to the requester.
        this.listener = listener;
        if (context instanceof Activity) {
            interstitialAd = new UnifiedInterstitialAD((Activity) context, getAdName(), this);
            interstitialAd.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayMuted(muted)
                    .build());
            // 场景 13 加载全屏广告
            if (config.sceneId == 13) {
                interstitialAd.loadFullScreenAD();
            } else {
                interstitialAd.loadAD();
            }
        } else {
            throw new RuntimeException("加载插屏需要使用Activity作为context");
        }
    }

    @Override
    public void setAd(InterstitialAdListener wrapper) {
        super.setAd(wrapper);
        // The holder receives the SDK ad, scene id, mute flag, the price read now that loading is
        // done, and adHolder.
        sdkAd = new InterstitialAdHolder<>(interstitialAd, 1, config.sceneId, muted, getPrice(), adHolder);
        if (adHolder.getListener() != null) {
            // When the caller's listener is an app-open wrapper whose delegate bids on
            // interstitials, that delegate gets the price through onPriceReceived before the
            // general onAdLoaded.
            if (adHolder.getListener() instanceof AppOpenWrapper) {
                AppOpenWrapper appOpenWrapper = (AppOpenWrapper) adHolder.getListener();
                if (appOpenWrapper.getDelegate() instanceof InterstitialBiddingListener) {
                    ((InterstitialBiddingListener) appOpenWrapper.getDelegate()).onPriceReceived(sdkAd, getPrice());
                }
            }
            adHolder.getListener().onAdLoaded(sdkAd);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    /**
     * Bidding type 3 only: the win price is truncated to int, so 8.7 is sent as 8.
     */
    @Override
    public void setPrice(float winPriceLevel) {
        if (interstitialAd != null && config != null) {
            if (config.biddingType == 3) {
                interstitialAd.sendWinNotification((int) winPriceLevel);
            }
        }
    }

    /**
     * Bidding type 3 only: the winning index is reported as a loss with 0 and an empty reason,
     * then logged with the placement id.
     */
    @Override
    public void setIndex(int winPriceIndex) {
        if (interstitialAd != null && config != null) {
            if (config.biddingType == 3) {
                interstitialAd.sendLossNotification(0, winPriceIndex, "");
                AdLog.logDebug("广告位 " + config.placementId + "   竞价失败");
            }
        }
    }

    @Override
    public int getAdType() {
        return 1;
    }

    /**
     * Same rules as the banner task, reading this interstitial: type 1 needs exactly one layer,
     * type 2 a digits-only ECPM level, and type 3 a non-negative ECPM. For example type 3 with
     * ECPM -1 returns the base price.
     */
    @Override
    public float getPrice() {
        switch (config.biddingType) {
            case 1:
                if (config.layers != null && config.layers.length == 1) {
                    return config.layers[0];
                }
                break;
            case 2:
                if (interstitialAd != null) {
                    String src = interstitialAd.getECPMLevel();
                    if (!TextUtils.isEmpty(src) && TextUtils.isDigitsOnly(src)) {
                        int price = Integer.parseInt(src);
                        return  price  < 0 ? super.getPrice() : price;
                    }
                }
                break;
            case 3:
                if (interstitialAd != null) {
                    int price = interstitialAd.getECPM();
                    return price < 0 ? super.getPrice() : price ;
                }
        }
        return super.getPrice();
    }

    /**
     * Receiving only logs; readiness waits for onRenderSuccess.
     */
    @Override
    public void onADReceive() {
        AdLog.logDebugWithCode("onADReceive" + config.placementId, 1);
    }


    @Override
    public void onADOpened() {
        AdLog.logDebugWithCode("onADOpened", 1);
    }

    @Override
    public void onADExposure() {
        AdLog.logDebugWithCode("onADExposure", 1);
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdShow();
        }
    }

    @Override
    public void onADClicked() {
        AdLog.logDebugWithCode("onADClicked", 1);
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdClicked();

        }
    }

    @Override
    public void onADLeftApplication() {
        AdLog.logDebugWithCode("onADLeftApplication", 1);
    }

    /**
     * For scene 13 the caller hears onAdSkip and then onAdClosed; other scenes hear only
     * onAdClosed.
     */
    @Override
    public void onADClosed() {
        if (config.sceneId == 13) {
            if (adHolder.getListener() != null) {
                AdLog.logDebugWithCode("onADSkip", 1);
                adHolder.getListener().onAdSkip();
            }
        }
        AdLog.logDebugWithCode("onADClosed", 1);
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdClosed();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        AdLog.logDebugWithCode("onNoAd " + adError.getErrorCode() + adError.getErrorMsg(), 1);
        if (listener != null) {
            listener.onAdError(this, adError.getErrorCode(), adError.getErrorMsg(), getAdType());
        }
    }

    @Override
    public void onRenderFail() {
        AdLog.logDebugWithCode("onRenderFail", 1);
        if (adHolder.getListener() != null) {
            // The failure goes to the caller's listener as well as the load listener.
            adHolder.getListener().onAdError(new LoadAdError(-304, "广告渲染错误"));
        }
        if (listener != null) {
            listener.onAdError(this, -304, "广告渲染错误", getAdType());
        }
    }

    @Override
    public void onRenderSuccess() {
        AdLog.logDebugWithCode("onRenderSuccess" + config.placementId, 1);
        // 视频类型的广告才监听播放事件
        if (interstitialAd.getAdPatternType() == 2) {
            interstitialAd.setMediaListener(this);
        }
        // onAdReady comes after the media listener is attached, so a video ad's later playback
        // callbacks reach this object.
        if (listener != null) {
            listener.onAdReady(this);
        }
    }

    /**
     * Video init, loading, ready, start and pause neither log nor notify anyone.
     */
    @Override
    public void onVideoInit() {

    }

    @Override
    public void onVideoLoading() {

    }

    @Override
    public void onVideoReady(long videoDuration) {

    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoComplete() {
        AdLog.logDebugWithCode("onVideoComplete", 1);
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdTimeout();
        }
    }

    /**
     * Playback errors go only to the caller's listener, with the SDK code and a prefixed message;
     * unlike render failures, the load listener is not told.
     */
    @Override
    public void onVideoError(AdError adError) {
        AdLog.logDebugWithCode("onVideoError" + adError.getErrorCode() + adError.getErrorMsg(), 1);
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdError(new LoadAdError(adError.getErrorCode(), "广告播放错误：" + adError.getErrorMsg()));
        }
    }

    @Override
    public void onVideoPageOpen() {
        AdLog.logDebugWithCode("onVideoPageOpen", 1);
    }

    @Override
    public void onVideoPageClose() {
        AdLog.logDebugWithCode("onVideoPageClose", 1);
    }

    @Override
    public void onVideoCached() {
        AdLog.logDebugWithCode("onVideoCached" + config.placementId, 1);
    }
}
