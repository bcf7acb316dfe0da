/*
 * Loads a Baidu express interstitial ad and fits it into the AdTask interstitial flow. The
 * constructor reads the full-screen flag from the request config, and init passes it to
 * setDialogFrame and starts the load. The SDK reports back through onAdReady or onNoAd, then
 * through the display callbacks. setAd wraps the loaded ad and its price in an
 * InterstitialAdHolder for the position holder's listener. setPrice and setIndex report bidding
 * outcomes on the same SDK object and do nothing after destroy clears it.
 */
package com.ad.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.InterstitialAd2;
import com.ad.listener.InterstitialAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.InterstitialAdHolder;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;

/**
 * 百度插屏
 */
public class BaiduInterstitialAdapter extends AdTask<InterstitialAdListener, InterstitialAd2> implements ExpressInterstitialListener {
    /**
     * Created in init with this object as its load listener; null before init and after destroy.
     */
    public ExpressInterstitialAd expressAd;

    public BaiduInterstitialAdapter(PosHolder adHolder, AdRequestConfig config, AdEventReporter reporter) {
        super(adHolder, reporter);
        // With a null config, enabled keeps whatever value it already held.
        if(config!=null){
            enabled = config.isFullScreen();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        this.expressAd = null;
    }

    @Override
    public void setPrice(float secondPrice) {
        ExpressInterstitialAd ad = this.expressAd;
        if (ad == null|| config==null) {
            return;
        }
        // Only bidding type 3 reports a win, at 90% of the given price, so 10 is sent as "9.0".
        if (config.biddingType == 3)
            ad.biddingSuccess(String.valueOf(secondPrice - 0.1 * secondPrice));
    }

    @Override
    public void setIndex(int index) {
        ExpressInterstitialAd ad = this.expressAd;
        if (ad == null|| config==null) {
            return;
        }
        if (config.biddingType == 3) {
            // The loss code is "203" when index is 1 and "100" for any other index.
            ad.biddingFail(String.valueOf(index == 1 ? 203 : 100));
            AdLog.logDebug("广告位 " + config.placementId + "   竞价失败");
        }
    }

    @Override
    public void onNoAd(int code, String reason) {
        AdLog.logDebugWithCode("onNoAd " + code + reason, getAdType());
        if (listener != null) {
            listener.onAdError(this, code, reason, getAdType());
        }
    }

    /**
     * Not an SDK override in this class; it reports like onNoAd, passing the code and reason to
     * the load listener.
     */
    public void onFail(int code, String reason) {
        AdLog.logDebugWithCode("onAdFailed " + code + reason, getAdType());
        if (listener != null) {
            listener.onAdError(this, code, reason, getAdType());
        }
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        // The listener is stored before the load starts, so SDK callbacks can reach it.
        this.listener = listener;
        expressAd = new ExpressInterstitialAd(context, getAdName());
        // The load listener is attached before load() so that onAdReady and onNoAd arrive on this
        // object.
        expressAd.setLoadListener(this);
        expressAd.setDialogFrame(enabled);
        expressAd.load();
    }

    @Override
    public void setAd(InterstitialAdListener adListener) {
        super.setAd(adListener);
        // The ad type is passed as the literal 6, the same value getAdType returns, together with
        // the config's scene id and the current price.
        sdkAd = new InterstitialAdHolder<>(expressAd, 6, config.sceneId, false, getPrice(), adHolder);
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(sdkAd);
        }
    }

    @Override
    public int getAdType() {
        return 6;
    }

    @Override
    public void onAdReady() {
        AdLog.logDebugWithCode("onADLoaded ", getAdType());
        if (listener != null)
            listener.onAdReady(this);
    }

    @Override
    public void onAdClick() {
        if (adHolder.getListener() != null){
            adHolder.getListener().onAdClicked();
        }
    }

    @Override
    public void onAdClose() {
        if (adHolder.getListener() != null){
            adHolder.getListener().onAdSkip();
        }
    }

    @Override
    public void onAdShow() {
        AdLog.logDebugWithCode("onADExposed ", getAdType());
        if (adHolder.getListener() != null){
            adHolder.getListener().onAdClosed();
        }
    }

    @Override
    public void onAdExposureFailed() {
        AdLog.logDebugWithCode("onADExposureFailed ", getAdType());
        // An exposure failure goes to the display listener with code -306.
        if (adHolder.getListener() != null)
            adHolder.getListener().onAdError(new LoadAdError(-306, "广告播放错误"));
    }

    @Override
    public void onVideoDownloadSuccess() {
        AdLog.logDebugWithCode("onVideoDownloadSuccess ", getAdType());
    }

    @Override
    public void onVideoDownloadFailed() {
        AdLog.logDebugWithCode("onVideoDownloadFailed ", getAdType());
    }

    @Override
    public void onLpClosed() {
        AdLog.logDebugWithCode("onLpClosed ", getAdType());
    }

    /**
     * Type 1 uses the single configured layer. Types 2 and 3 need a created ad and parse its ECPM
     * level only when it is all digits, so "15" gives 15. In type 3, an exception from the parse
     * falls back to the single layer; an all-digit level too large for an int is one such case.
     * Anything unmatched returns super.getPrice().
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
                if (expressAd != null) {
                    String ecpm = expressAd.getECPMLevel();
                    if (!TextUtils.isEmpty(ecpm) && TextUtils.isDigitsOnly(ecpm)) {
                        int i = Integer.parseInt(ecpm);
                        return i < 0 ? 1 : i;
                    }
                }
                break;
            case 3:
                if (expressAd != null) {
                    try {
                        String ecpm = expressAd.getECPMLevel();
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
