/*
 * Loads configurable feed ads for one ad position at a fixed pixel width through the KsAdSDK load
 * manager and wraps each one as a NativeExpressAd holder. The constructor fixes the width and the
 * count, init builds the scene from the position name and starts the request, and onFeedAdLoad or
 * onError report the result to the AdLoadListener. setAd then builds one NativeAdHolder per stored
 * ad, routes each ad's click, show and dislike events to that holder's own listener, and delivers
 * the whole list. The ads list is shared by setPrice, getPrice and setAd, and destroy clears it.
 */
package com.ad.loader2;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.AdRequestConfig;
import com.ad.api.NativeExpressAd;
import com.ad.provider.AdLoadListener;
import com.ad.listener.NativeExpressLoadListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.NativeAdHolder;
import com.ad.report.AdEventReporter;
import com.ad.util.AdDisplayUtil;
import com.ad.util.AdLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;

/**
 * 快手信息流
 */

public class KsFeedAdLoader extends AdTask<NativeExpressLoadListener, NativeExpressAd> implements KsLoadManager.FeedAdListener {
    /**
     * Set only by onFeedAdLoad with a non-empty list; null before a successful load and after
     * destroy.
     */
    public List<KsFeedAd> ads;//加载的广告
    /**
     * Always in px, either the converted configured width or the screen width.
     */
    public final int width;//信息流宽度
    /**
     * Kept to the range 1 to 3.
     */
    public final int adNum;//每次加载的条数

    public KsFeedAdLoader(Context context, PosHolder option, AdRequestConfig config, AdEventReporter eventReporter) {
        super(option, eventReporter);
        this.reporter = eventReporter;
        // Without a configured width the screen width in px is used, and a configured width is
        // turned into px, so both paths give px.
        int w = config == null ? context.getResources().getDisplayMetrics().widthPixels :
                (config.getWidth() > 0 ? AdDisplayUtil.dpToPx(context, config.getWidth()) :
                        context.getResources().getDisplayMetrics().widthPixels);
        if (config != null) {
            AdDisplayUtil.dpToPx(context, config.getHeight() > 0 ? config.getHeight() : 0);
        }
        // A count outside 1 to 3, or a null config, gives 3; e.g. 4 gives 3, and 1 stays 1.
        if (config == null || config.getCount() > 3 || config.getCount() <= 0) {
            adNum = 3;
        } else {
            adNum = config.getCount();
        }
        width = w;
    }

    @Override
    public void destroy() {
        super.destroy();
        ads = null;
    }

    @Override
    public void setPrice(float cpm) {
        // Only bidding type 3 pushes the price to the SDK ads, truncated to an int, so 8.7 becomes
        // 8.
        if (ads != null && !ads.isEmpty() && config != null && config.biddingType == 3) {
            for (KsFeedAd ad : ads) {
                ad.setBidEcpm((int) cpm);
            }
        }
    }

    @Override
    public void init(Context context, AdLoadListener adLoadListener) {
        KsScene scene;
        this.context = context;
        listener = adLoadListener;
        // An empty or non-digit name, or a digit string too long for a long, cannot be parsed and
        // fails with -102.
        if (!TextUtils.isEmpty(getAdName()) && TextUtils.isDigitsOnly(getAdName()) && new java.math.BigInteger(getAdName()).bitLength() < 64) {
            // The px width from the constructor and the clamped count go into the scene.
            scene = new KsScene.Builder(Long.parseLong(getAdName()))
                    .width(width)
                    .adNum(adNum)
                    .build();
            // This loader receives the answer through onFeedAdLoad or onError.
            KsAdSDK.getLoadManager().loadConfigFeedAd(scene, this);
        } else {
            if (adLoadListener != null) {
                adLoadListener.onAdError(this, -102, "广告位格式错误", getAdType());
            }
        }
    }

    @Override
    public void setAd(NativeExpressLoadListener nativeAdListener) {
        super.setAd(nativeAdListener);
        // Built fresh on each call; when nothing is loaded the listener gets an empty list.
        List<NativeExpressAd> shows = new ArrayList<>();
        if (ads != null && !ads.isEmpty()) {
            for (KsFeedAd data : ads) {
                // Each holder gets the request time, reporter, config and the price from getPrice,
                // which for bidding type 3 reads the first ad's ECPM, so all holders share one
                // price.
                NativeAdHolder<KsFeedAd> holder = new NativeAdHolder<>(requestTime, data, 3, adHolder, reporter, config, getPrice());
                shows.add(holder);
                // Unlike the draw loader, events go to each holder's own listener with the holder
                // as argument, so the receiver can tell which ad fired.
                data.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        AdLog.log("onAdClicked", KsFeedAdLoader.this.getAdType());
                        if (holder.getListener() != null) {
                            holder.getListener().onAdClicked(holder);
                        }
                    }

                    @Override
                    public void onAdShow() {
                        AdLog.log("onAdShow", KsFeedAdLoader.this.getAdType());
                        if (holder.getListener() != null) {
                            // The impression is reported through the holder listener's onAdLoaded.
                            holder.getListener().onAdLoaded(holder);
                        }
                    }

                    @Override
                    public void onDislikeClicked() {
                        AdLog.log("onDislikeClicked", KsFeedAdLoader.this.getAdType());
                        if (holder.getListener() != null) {
                            // A dislike click is reported as the ad being closed.
                            holder.getListener().onAdClosed(holder);
                        }
                    }

                    // The two download-tip dialog events are not forwarded.
                    @Override
                    public void onDownloadTipsDialogShow() {
                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {
                    }
                });
            }
        }
        sdkAds = shows;
        if (adHolder.getListener() != null) {
            // The loader-level listener gets the whole list once, after every holder has its
            // interaction listener set.
            adHolder.getListener().onAdsLoaded(sdkAds);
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
            // Without exactly one layer the configured price cannot be chosen, so the base price
            // is used.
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
                // while 180 returns 180.0.
                return ecpm < 1 ? super.getPrice() : ecpm;
            }
        }
        return super.getPrice();
    }

    @Override
    public void onError(int errorCode, String message) {
        if (listener != null) {
            listener.onAdError(this, errorCode, message, getAdType());
        }
    }

    @Override
    public void onFeedAdLoad(List<KsFeedAd> list) {
        // A null or empty result is reported as invalid (-301) and ads keeps its previous value.
        if (list == null || list.isEmpty()) {
            if (listener != null) {
                listener.onAdError(this, -301, "加载无效", getAdType());
            }
            return;
        }
        // The SDK list is kept by reference for setPrice, getPrice and setAd.
        ads = list;
        if (listener != null) {
            listener.onAdReady(this);
        }
    }

}
