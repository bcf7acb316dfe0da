/*
 * Loads draw (short video) ads for one ad position through the KsAdSDK load manager and hands them
 * to the app as DrawAd wrappers. init turns the position name into a numeric id and starts the
 * request, and the SDK answers through onDrawAdLoad or onError, which report to the
 * AdLoadListener. setAd wraps whatever is stored in ads at that moment, wires each ad's playback
 * events to the holder's listener and delivers the list. The ads list is the shared state:
 * setPrice, getPrice and setAd all read it, onDrawAdLoad fills it and destroy clears it.
 */
package com.ad.loader2;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.DrawAd;
import com.ad.provider.AdLoadListener;
import com.ad.listener.DrawAdEvents;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.DrawAdWrapper;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;

/**
 * 快手短视频
 */

public class KsDrawAdLoader extends AdTask<DrawAdEvents, DrawAd> implements KsLoadManager.DrawAdListener {
    /**
     * Set only by onDrawAdLoad with a non-empty list; null before a successful load and after
     * destroy.
     */
    public List<KsDrawAd> ads;//加载的广告
    public final int adCount;//每次加载的条数

    public KsDrawAdLoader(PosHolder option, AdRequestConfig config, AdEventReporter eventReporter) {
        super(option, eventReporter);
        // Only a configured count from 1 to 3 is kept; e.g. 2 stays 2, while 5, 0 or a null config
        // all give 3.
        if (config != null && config.getCount() <= 3
                && config.getCount() > 0) {
            adCount = config.getCount();
        } else {
            adCount = 3;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        ads = null;
    }

    @Override
    public void setPrice(float cpm) {
        // The bid price is pushed to every loaded ad only for bidding type 3; the float is
        // truncated, so 12.9 is sent as 12.
        if (ads != null && !ads.isEmpty() && config != null && config.biddingType == 3) {
            for (KsDrawAd ad : ads) {
                ad.setBidEcpm((int) cpm);
            }
        }
    }

    @Override
    public void init(Context context, AdLoadListener adLoadListener) {
        this.context = context;
        listener = adLoadListener;
        // An empty or non-digit name, or a digit string too long for a long, cannot be parsed and
        // fails with -102.
        if (!TextUtils.isEmpty(getAdName()) && TextUtils.isDigitsOnly(getAdName()) && new java.math.BigInteger(getAdName()).bitLength() < 64) {
            // The same adCount fixed in the constructor is sent as the number of ads to return.
            KsScene scene = new KsScene.Builder(Long.parseLong(getAdName())).adNum(adCount).build();
            // This loader is the SDK callback, so the answer arrives in onDrawAdLoad or onError.
            KsAdSDK.getLoadManager().loadDrawAd(scene, this);
        } else {
            if (adLoadListener != null) {
                adLoadListener.onAdError(this, -102, "广告位格式错误", getAdType());
            }
        }
    }

    @Override
    public void setAd(DrawAdEvents drawAdEvents) {
        super.setAd(drawAdEvents);
        // A new list is built on each call; with ads null or empty the listener still receives an
        // empty list.
        List<DrawAd> result = new ArrayList<>();
        if (ads != null && !ads.isEmpty()) {
            for (KsDrawAd drawAd : ads) {
                // Each ad gets its own interaction listener, but all of them forward to the one
                // adHolder listener, which is looked up again on every event, so an event that
                // arrives while it is null is dropped.
                drawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        AdLog.log("onAdClicked");
                        if (adHolder.getListener() != null) {
                            adHolder.getListener().onAdClicked();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        AdLog.log("onAdShow");
                        if (adHolder.getListener() != null) {
                            adHolder.getListener().onAdImpression();
                        }
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        AdLog.log("onVideoPlayEnd");
                        if (adHolder.getListener() != null) {
                            adHolder.getListener().onVideoAdComplete();
                        }
                    }

                    @Override
                    public void onVideoPlayError() {
                        AdLog.log("onVideoPlayError", 1);
                        if (adHolder.getListener() != null) {
                            // A playback failure is passed on through the load-failure callback
                            // with code -302.
                            adHolder.getListener().onAdFailedToLoad(new LoadAdError(-302, "广告播放错误"));
                        }
                    }

                    @Override
                    public void onVideoPlayPause() {
                        AdLog.log("onVideoPlayPause");
                        if (adHolder.getListener() != null) {
                            adHolder.getListener().onVideoAdPaused();
                        }
                    }

                    @Override
                    public void onVideoPlayResume() {
                        AdLog.log("onVideoPlayResume");
                        if (adHolder.getListener() != null) {
                            adHolder.getListener().onVideoAdContinuePlay();
                        }
                    }

                    @Override
                    public void onVideoPlayStart() {
                        AdLog.log("onVideoPlayStart");
                        if (adHolder.getListener() != null) {
                            adHolder.getListener().onVideoAdStartPlay();
                        }
                    }
                });
                // getPrice is evaluated for each ad, and for bidding type 3 it reads the first
                // ad's ECPM, so every wrapper carries the same price.
                DrawAdWrapper ad = new DrawAdWrapper<>(drawAd, 3, adHolder, getPrice());
                result.add(ad);

            }
        }
        // Replaces any list from an earlier setAd call.
        sdkAds = result;
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdEvents(sdkAds);
        }
    }

    @Override
    public int getAdType() {
        return 3;
    }

    @Override
    public float getPrice() {
        // 竞价类型 1、2 取配置的单一价格，3 取 SDK 返回的 ecpm
        if (config.biddingType == 1
                || config.biddingType == 2) {
            // Zero layers or more than one layer give no single price, so the base price is used.
            if (config.layers != null
                    && config.layers.length == 1) {
                return config.layers[0];
            }
        }
        if (config.biddingType == 3) {
            if (ads != null && !ads.isEmpty()
                    && ads.get(0) != null) {
                int ecpm = ads.get(0).getECPM();
                // An ECPM below 1 falls back to the base price; e.g. 0 returns super.getPrice(),
                // while 250 returns 250.0.
                return ecpm < 1 ? super.getPrice() : ecpm;
            }
        }
        return super.getPrice();
    }

    @Override
    public void onDrawAdLoad(List<KsDrawAd> list) {
        // A null or empty result is reported as an invalid load (-301) and leaves ads as it was.
        if (list == null || list.isEmpty()) {
            if (listener != null) {
                listener.onAdError(this, -301, "加载无效", getAdType());
            }
            return;
        }
        // The SDK's list is kept by reference and used by setPrice, getPrice and setAd.
        ads = list;
        if (listener != null) {
            listener.onAdReady(this);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        if (listener != null) {
            // The SDK's error code and message are passed on unchanged, tagged with ad type 3.
            listener.onAdError(this, errorCode, message, getAdType());
        }
    }
}
