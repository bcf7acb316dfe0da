/*
 * Loads one Baidu full-screen video ad and fits it into the splash-style AdTask flow. init creates
 * the FullScreenVideoAd and starts its load. Load success arrives in onAdReady and failure in
 * onAdFailed, and both go to the load listener, while the display callbacks go to the position
 * holder's listener. setAd wraps the loaded ad and its price in a FullScreenAdHolder for that
 * listener. setPrice and setIndex report the bidding outcome on the same SDK object and do nothing
 * once destroy has cleared it.
 */
package com.ad.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.LoadAdError;
import com.ad.api.SplashAd;
import com.ad.listener.SplashAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.FullScreenAdHolder;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;

/**
 * 百度全屏视频
 */
public class BaiduFullScreenVideoAdapter extends AdTask<SplashAdListener, SplashAd> implements FullScreenVideoAd.FullScreenVideoAdListener {
    /**
     * Created and loaded in init; null before init and after destroy.
     */
    public FullScreenVideoAd fullScreenVideoAd;

    public BaiduFullScreenVideoAdapter(PosHolder adHolder, AdEventReporter reporter) {
        super(adHolder, reporter);
    }

    @Override
    public void destroy() {
        super.destroy();
        this.fullScreenVideoAd = null;
    }

    @Override
    public void setPrice(float price) {
        FullScreenVideoAd fullScreenVideoAd = this.fullScreenVideoAd;
        if (fullScreenVideoAd == null||config==null)
            return;
        // Only bidding type 3 reports a win, at 90% of the price, so 10 is sent as "9.0".
        if (config.biddingType == 3)
            fullScreenVideoAd.biddingSuccess(String.valueOf(price - 0.1 * price));
    }

    @Override
    public void setIndex(int index) {
        FullScreenVideoAd fullScreenVideoAd = this.fullScreenVideoAd;
        if (fullScreenVideoAd == null||config==null)
            return;
        if (config.biddingType == 3) {
            // A lost bid sends "203" for index 1 and "100" for any other index.
            fullScreenVideoAd.biddingFail(String.valueOf(index == 1 ? 203 : 100));
            AdLog.logDebug("广告位 " + config.placementId + "   竞价失败");
        }
    }

    @Override
    public void onAdShow() {
        AdLog.logDebug("onAdShow");
        if (adHolder.getListener() != null)
            adHolder.getListener().onAdTimeout();
    }

    @Override
    public void onAdClick() {
        AdLog.logDebug("onAdClick");
        if (adHolder.getListener() != null)
            adHolder.getListener().onAdSkip();
    }

    @Override
    public void onAdClose(float end) {
        AdLog.logDebug("onAdClose");
        if (adHolder.getListener() != null)
            adHolder.getListener().onAdClosed();
    }

    @Override
    public void onAdSkip(float progress) {
        AdLog.logDebug("onAdSkip" + progress);
        if (adHolder.getListener() != null)
            adHolder.getListener().onAdClicked();
    }

    @Override
    public void onAdFailed(String reason) {
        if (listener != null) {
            // Every load failure carries the fixed code -199 together with the SDK's reason text.
            listener.onAdError(this, -199, reason, getAdType());
        }
    }

    @Override
    public void onVideoDownloadSuccess() {
    }

    @Override
    public void onVideoDownloadFailed() {
        AdLog.logDebug("onVideoPlayError");
        // Reported to the display listener, not the load listener, with code -302.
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
        // Context and listener are stored before load() so that onAdReady and onAdFailed can reach
        // the listener.
        this.context = context;
        this.listener = listener;
        fullScreenVideoAd = new FullScreenVideoAd(context, getAdName(), this, false);
        fullScreenVideoAd.load();
    }

    @Override
    public void setAd(SplashAdListener adListener) {
        super.setAd(adListener);
        // The price is computed once here and stored in the wrapper.
        sdkAd = new FullScreenAdHolder<>(fullScreenVideoAd, getAdType(), getPrice(), adHolder);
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
        if (listener != null)
            listener.onAdReady(this);
    }

    /**
     * Type 1 returns the single configured layer. Type 2 parses the ad's ECPM level when it is all
     * digits, so "42" gives 42. In type 3 any exception is caught and the single configured layer
     * is used instead; this covers a null ad and a digit string too large for an int. A level with
     * other characters matches nothing here, and every unmatched case falls through to
     * super.getPrice().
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
                break;
        }
        return super.getPrice();
    }
}
