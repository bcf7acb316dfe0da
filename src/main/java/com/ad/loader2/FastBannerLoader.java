/*
 * Requests one splash-screen ad from the Ks ad SDK for a numeric placement and fits its callbacks
 * into this package's AdTask flow. init sends the request with this object as load listener.
 * onSplashScreenAdLoad keeps the returned ad and signals onAdReady, while onError passes an SDK
 * failure to the same AdLoadListener. After that the ad is priced through getPrice and setPrice
 * according to config.biddingType, and setAd wraps the stored ad in a SplashAdWrapper and hands it
 * to the holder's listener. Display events from the SDK arrive on the interaction-listener methods
 * and are passed on to adHolder's listener whenever one is set.
 */
package com.ad.loader2;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.LoadAdError;
import com.ad.api.FeedAd;
import com.ad.listener.FeedAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.SplashAdWrapper;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;

public class FastBannerLoader extends AdTask<FeedAdListener, FeedAd> implements KsLoadManager.SplashScreenAdListener, KsSplashScreenAd.SplashScreenAdInteractionListener {
    /**
     * Null until onSplashScreenAdLoad runs; setPrice and getPrice check it, while setAd wraps
     * whatever it holds.
     */
    public KsSplashScreenAd splashScreenAd;
    public FastBannerLoader(PosHolder config, AdEventReporter reporter) {
        super(config, reporter);
    }

    @Override
    public void setPrice(float ecpm) {
        // Only bidding type 3 sends a bid back to the SDK, and only once an ad has loaded; the
        // cast truncates, so 12.9 is sent as 12.
        if (splashScreenAd != null && config != null && config.biddingType == 3) {
            splashScreenAd.setBidEcpm((int)ecpm);
        }
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        super.init(context, listener);

        // The placement name is parsed as the numeric scene id. An empty name, one with non-digits
        // or one too long for a long gets error -102 and no request is sent.
        if (!TextUtils.isEmpty(getAdName()) && TextUtils.isDigitsOnly(getAdName()) && new java.math.BigInteger(getAdName()).bitLength() < 64) {
            // A name such as 12345 becomes scene id 12345; the checks above ensure parseLong
            // cannot fail here.
            KsScene scene = new KsScene.Builder(Long.parseLong(getAdName())).needShowMiniWindow(true).build();
            KsAdSDK.getLoadManager().loadSplashScreenAd(scene, this);
        } else if (listener != null) {
            // -102 goes to the same listener as SDK load errors, so a bad placement looks to
            // callers like a failed load of ad type 3.
            listener.onAdError(this, -102, "广告位格式错误", getAdType());
        }
    }

    @Override
    public void setAd(FeedAdListener ad) {
        super.setAd(ad);

        // The wrapper takes the price from getPrice at this moment, so for bidding type 3 it
        // carries the SDK's current eCPM.
        this.sdkAd = new SplashAdWrapper<>(splashScreenAd, this, getAdType(), adHolder, getPrice());
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(sdkAd);
        }
    }

    @Override
    public int getAdType() {
        return 3;
    }
    @Override
    public float getPrice() {
        // Types 1 and 2 price from a single configured layer: layers {5.0} gives 5.0, while two
        // layers or none fall through to super.getPrice().
        if (config.biddingType == 2) { // bidding 取层级
            if (config.layers != null && config.layers.length == 1)
                return config.layers[0];
        } else if (config.biddingType == 3 && splashScreenAd != null) { // bidding 取 ecpm
            int ecpm = splashScreenAd.getECPM();
            // An eCPM below 1, such as 0, falls back to super.getPrice(); 350 is returned as
            // 350.0.
            return ecpm < 1 ? super.getPrice() : ecpm;
        } else if (config.biddingType == 1) { // bidding 取层级
            if (config.layers != null && config.layers.length == 1)
                return config.layers[0];
        }
        return super.getPrice();
    }
    @Override
    public void onSplashScreenAdLoad(KsSplashScreenAd splashScreenAd) {
        // Stored before onAdReady so that getPrice, setPrice and setAd, which read this field, see
        // the loaded ad from then on.
        this.splashScreenAd = splashScreenAd;

        if (this.listener != null) {
            this.listener.onAdReady(this);
        }
    }
    @Override
    public void onError(int code, String msg) {
        if (this.listener != null) {
            // The SDK's own code and message are passed through unchanged, tagged with ad type 3.
            this.listener.onAdError(this, code, msg, getAdType());
        }
    }

    @Override
    public void onRequestResult(int adNumber) {

    }
    /**
     * Each interaction callback below logs the event and, only when adHolder has a listener, makes
     * a call on it.
     */
    @Override
    public void onAdClicked() {
        AdLog.logDebug("onAdClicked");
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdVideoStart();
        }
    }

    @Override
    public void onAdShowError(int code, String msg) {
        // The log line joins code and message with no separator; the listener gets them in a
        // LoadAdError with a fixed prefix.
        AdLog.logError("onAdShowError " + code + msg, getAdType());
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdError(new LoadAdError(code, "广告播放错误：" + msg));
        }
    }

    @Override
    public void onAdShowStart() {
        AdLog.logDebug("onAdShowStart");
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdError();
        }
    }

    @Override
    public void onAdShowEnd() {
        //广告播放结束
        AdLog.logDebug("onAdShowEnd");
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdClicked();
        }
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdVideoEnd();
        }
    }

    @Override
    public void onDownloadTipsDialogShow() {
        // The download-dialog callbacks only log and reach no listener.
        AdLog.logDebug("onDownloadTipsDialogShow ks");
    }

    @Override
    public void onDownloadTipsDialogDismiss() {
        AdLog.logDebug("onDownloadTipsDialogDismiss ks");
    }

    @Override
    public void onDownloadTipsDialogCancel() {
        AdLog.logDebug("onDownloadTipsDialogCancel ks");
    }

    @Override
    public void onSkippedAd() {
        AdLog.logDebug("onSkippedAd");
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdClicked();
        }
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdShow();
        }
    }
}
