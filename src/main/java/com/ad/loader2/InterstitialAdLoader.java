/*
 * Loads one interstitial ad through the KsAdSDK for a configured position and adapts it to the
 * InterstitialAd2 listener API. init validates the position id and starts the SDK load. The SDK
 * answers through onError or onInterstitialAdLoad, and each reports to the AdLoadListener stored
 * by init. Once onAdReady has fired, setAd wraps the stored ad in an InterstitialAdHolder and
 * delivers it to the holder's listener. Prices come from the configured layers or from the SDK
 * ad's eCPM, depending on biddingType, and setPrice pushes a bid back to the SDK only for
 * biddingType 3.
 */
package com.ad.loader2;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.InterstitialAd2;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.listener.InterstitialAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.InterstitialAdHolder;
import com.ad.util.AdLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.List;

public class InterstitialAdLoader extends AdTask<InterstitialAdListener, InterstitialAd2> implements KsLoadManager.InterstitialAdListener {
    /**
     * First ad of the last successful load; null before loading and after destroy.
     */
    public KsInterstitialAd ad;

    public final boolean configEnabled;

    public InterstitialAdLoader(PositionCache.PosHolder config, AdRequestConfig adRequestConfig, AdEventReporter reporter) {
        super(config, reporter);
        // Takes the request's mute flag, or true when there is no request config; it is final and
        // is read in setAd.
        configEnabled = adRequestConfig == null ? true : adRequestConfig.isMute();
    }

    @Override
    public void destroy() {
        // Parent cleanup runs before the ad is cleared, so later getPrice calls fall back to the
        // parent price.
        super.destroy();
        if (ad != null) {
            ad = null;
        }
    }

    @Override
    public void setPrice(float price) {
        // Forwards the price as a truncated int, so 99.7 becomes 99, and only for biddingType 3
        // with both an ad and a config present.
        if (ad != null && config != null) {
            switch (config.biddingType) {
                case 3:
                    ad.setBidEcpm((int) price);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        this.context = context;
        this.listener = listener;
        // The ad name is parsed as a long position id, so it must be non-empty, all digits and fit
        // a long; otherwise the -102 error is reported synchronously and the SDK is not called.
        if (!TextUtils.isEmpty(getAdName()) && TextUtils.isDigitsOnly(getAdName()) && new java.math.BigInteger(getAdName()).bitLength() < 64) {
            // A bitLength under 64 keeps the value at or below Long.MAX_VALUE, so
            // 9223372036854775807 is accepted and any larger number is rejected before parseLong.
            KsScene scene = new KsScene.Builder(Long.parseLong(getAdName())).build();
            KsAdSDK.getLoadManager().loadInterstitialAd(scene, this);
        } else {
            if (listener != null) {
                listener.onAdError(this, -102, "广告位格式错误", getAdType());
            }
        }
    }

    @Override
    public void onError(int code, String msg) {
        // The SDK's error code and message are passed through unchanged, together with ad type 3.
        if (listener != null) {
            listener.onAdError(this, code, msg, getAdType());
        }
    }

    @Override
    public void onRequestResult(int adNumber) {

    }

    @Override
    public void onInterstitialAdLoad(List<KsInterstitialAd> adList) {
        if (adList != null && adList.size() > 0) {
            // The first ad is taken with no isAdEnable check; a null list, an empty list or a null
            // first ad all end in the same -301 error.
            ad = adList.get(0);
            if (ad != null) {
                // Events are forwarded to the holder's listener, which is null-checked at every
                // callback because it may be unset when an event arrives.
                ad.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        AdLog.log("onAdClicked");
                        if (adHolder.getListener() != null){
                            adHolder.getListener().onAdClicked();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        AdLog.log("onAdShow");
                        if (adHolder.getListener() != null){
                            adHolder.getListener().onAdClosed();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        // Closing is only logged and is never forwarded to the holder's listener.
                        AdLog.log("onAdClosed");
                    }

                    @Override
                    public void onPageDismiss() {
                        AdLog.log("onPageDismiss");
                        if (adHolder.getListener() != null){
                            adHolder.getListener().onAdSkip();
                        }
                    }

                    @Override
                    public void onVideoPlayError(int code, int extra) {
                        AdLog.log("onVideoPlayError");
                        if (adHolder.getListener() != null){
                            adHolder.getListener().onAdError(new LoadAdError(code, "广告播放错误：" + extra));
                        }
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        if (adHolder.getListener() != null){
                            adHolder.getListener().onAdShow();
                        }
                        // The completion log line carries the ad type so it can be told apart from
                        // other formats.
                        AdLog.logForType("onVideoComplete", getAdType());
                    }

                    @Override
                    public void onVideoPlayStart() {
                    }

                    @Override
                    public void onSkippedAd() {
                        AdLog.log("onSkippedAd");
                    }
                });
                // onAdReady fires only after the interaction listener is attached, so events from
                // a shown ad already have somewhere to go.
                if (listener != null) {
                    listener.onAdReady(this);
                }
            } else {
                if (listener != null) {
                    listener.onAdError(this, -301, "加载无效", getAdType());
                }
            }
        } else {
            if (listener != null) {
                listener.onAdError(this, -301, "加载无效", getAdType());
            }
        }
    }

    @Override
    public void setAd(InterstitialAdListener adListener) {
        super.setAd(adListener);
        // Wraps the ad with type 3, the position's sceneId, the mute flag and the price as
        // computed now.
        sdkAd = new InterstitialAdHolder<>(ad, 3, config.sceneId, configEnabled, getPrice(), adHolder);
        // No bidding delegate is notified here; the holder's listener simply receives the wrapped
        // ad.
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(sdkAd);
        }
    }

    @Override
    public int getAdType() {
        // Type 3 is the same code passed to InterstitialAdHolder and to every onAdError call in
        // this class.
        return 3;
    }

    @Override
    public float getPrice() {
        // types 1 and 2 take the single configured price, type 3 the SDK's eCPM
        switch (config.biddingType) {
            case 1:
            case 2:
                if (config.layers != null && config.layers.length == 1) {
                    return config.layers[0];
                }
                // A missing layers array, or one without exactly one entry, drops to the parent
                // price.
                break;
            // An eCPM below 1 means no usable SDK price, so 0 falls back to super.getPrice() while
            // 80 returns 80.0; with no ad loaded, control leaves the switch and reaches the same
            // fallback.
            case 3:
                if (ad != null) {
                    int v = ad.getECPM();
                    return v < 1 ? super.getPrice() : v;
                }
        }
        return super.getPrice();
    }
}
