/*
 * Decides which loaded ad reaches the caller and what happens to the others, using per-placement
 * settings from PositionCache and the ad stores from AdCacheManager. dispatchAdResult reports a
 * win and then hands the ad to a MediationTask, delivers it now through prepareAd, or parks it
 * with deliverAd. handleLoadError falls back to a cached ad when a load fails. prepareAd may swap
 * the fresh ad for a better-priced cached one, reports the traffic response, and passes
 * AdTask.setAd the listener wrapped to fit its type. deliverAd caches or destroys an ad, and
 * getCandidates trims the placements to request by the cache price.
 */
package com.ad.util;

import android.text.TextUtils;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.cache.AdCache;
import com.ad.cache.AdCacheManager;
import com.ad.cache.AdResult;
import com.ad.listener.AdLoadListener;
import com.ad.listener.BannerAdListener;
import com.ad.listener.DrawAdEvents;
import com.ad.listener.FeedAdListener;
import com.ad.listener.InterstitialAdListener;
import com.ad.listener.RewardAdListener2;
import com.ad.listener.SplashAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.MediationTask;
import com.ad.loader.PositionCache;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.report.AdEventReporter;
import com.ad.wrapper.AppOpenWrapper;
import com.ad.wrapper.BannerAdWrapper;
import com.ad.wrapper.InterstitialWrapper;
import com.ad.wrapper.NativeAdWrapper;
import com.ad.wrapper.RewardedWrapper;
import com.ad.wrapper.SplashWrapper;

import java.util.ArrayList;
import java.util.List;

public class AdReporter {

    public static boolean hasValidCache(String placementId) {
        // Priority -1 means never use the cache and 0 means any cached ad will do. Any other value
        // is compared with the average duration: with 3000, an average of 3500 gives true and 2000
        // gives false.
        int cacheTime = PositionCache.getInstance().getCachePriority(placementId);
        if (cacheTime == -1) { // 不请求缓存广告
            return false;
        }
        return cacheTime == 0 // 只要有就行
                || PositionCache.getInstance().getAverageDuration(placementId) > cacheTime;
    }

    public static void handleLoadError(AdRequestConfig config, AdLoadListener listener, LoadAdError adError, AdEventReporter reporter, String placementId, MediationTask mediationTask, int maxOrder) {
        if (mediationTask != null) {
            // Under mediation a failure still reaches the task, as a null candidate with order -1.
            mediationTask.addCandidate(null, -1);
        } else if (maxOrder == 0) {
            AdCache cache = AdCacheManager.getInstance().getCache(placementId);
            if (cache != null) {
                AdResult<AdTask> res = cache.pollAd(placementId);
                if (res != null) {
                    try {
                        AdLog.logDebug("广告加载出错，缓存中的广告给出");
                        AdReporter.prepareAd(listener, res.getAd(), reporter, placementId, maxOrder);
                        // The cached ad stands in for the error, so onAdError is not called.
                        return;
                    } catch (Exception e) {
                        // If delivering the cached ad throws, the error is logged and the original
                        // adError is still reported below.
                        AdLog.logError("广告加载出错，缓存中的广告出错" + e.getMessage(), 0);
                    }
                }
            }
            listener.onAdError(adError);
        }
    }

    public static void dispatchAdLoaded(AdRequestConfig config, AdLoadListener listener, AdTask adTask, AdEventReporter reporter, String placementId, int maxOrder, boolean adFailed, MediationTask mediationTask) {
        // maxOrder is fixed at 1 here, so prepareAd skips the cache comparison and always delivers
        // adTask.
        prepareAd(listener, adTask, reporter,placementId, 1);
    }

    public static void dispatchAdResult(AdRequestConfig config, AdLoadListener listener, AdTask adTask, AdEventReporter reporter, String placementId, int maxOrder, boolean adFailed, MediationTask mediationTask, int login) {
        float ecpm = adTask.getPrice();

        // A win is reported only when login is 0; the last argument is 1 without a mediation task
        // and 0 with one.
        if (login == 0 && reporter != null)
            reporter.reportWin(adTask.config, ecpm, maxOrder, adFailed,mediationTask == null ? 1 : 0);

        if (mediationTask != null) {
            mediationTask.addCandidate(adTask, maxOrder);
        } else {
            // login 0 delivers now; any other value sends the ad to the cache through deliverAd.
            if (login == 0) {
                prepareAd(listener, adTask, reporter,placementId, login);
            } else {
                deliverAd(adTask,placementId, true);
            }
        }
    }

    /**
     * 保存或者出具广告
     */
    public static void prepareAd(AdLoadListener listener, AdTask adTask, AdEventReporter reporter, String placementId, int maxOrder) {
        //如果缓存不为空,缓存可用,并且广告实时竞价不大于缓存,并且单价相等时requestId不一致,使用缓存
        float ecpm = adTask.getPrice();
        // Only maxOrder 0 compares with the cache. With a fresh ad at 8 and a cache at 10 the
        // cached ad is used. When both are at 10 with different requestIds the cache is used, and
        // the same requestId keeps the fresh one.
        if (maxOrder == 0 && PositionCache.getInstance().isCacheEnabled(placementId)) {
            AdCache cache = AdCacheManager.getInstance().getCache(placementId);
            if (cache != null &&
                    (ecpm < cache.getEcpm() ||
                            (ecpm == cache.getEcpm() && !TextUtils.equals(adTask.requestId, cache.getExtraInfo())))) {
                // If pollAd returns nothing the fresh ad stays; otherwise it is stored through
                // deliverAd before adTask and ecpm switch to the cached ad.
                AdResult<AdTask> res = cache.pollAd(placementId);
                if (res != null) {
                    // 之前实时竞价保存, 然后再用缓存
                    deliverAd(adTask,placementId, true);
                    AdLog.logDebug("缓存可用，用缓存里的广告");
                    adTask = res.getAd();
                    ecpm = adTask.getPrice();
                }
            }
        }

        if (reporter != null) {
            // The report carries the price of the ad actually chosen, cached or fresh.
            reporter.reportTrafficResponse(adTask.config, adTask.getPrice(), adTask.requestId);
        }

        // The first matching check wins, so a listener implementing several of these interfaces
        // gets the wrapper of the earliest one; an unmatched listener goes to setAd unwrapped.
        if (listener instanceof SplashAdListener) {
            adTask.setAd(new InterstitialWrapper(((SplashAdListener)listener), reporter, adTask));
        } else if (listener instanceof FeedAdListener) {
            adTask.setAd(new RewardedWrapper(((FeedAdListener)listener), reporter,adTask));
        } else if(listener instanceof BannerAdListener){
            adTask.setAd(new BannerAdWrapper(((BannerAdListener)listener), reporter,adTask));
        } else if(listener instanceof RewardAdListener2){
            adTask.setAd(new SplashWrapper(((RewardAdListener2)listener), reporter,adTask));
        } else if(listener instanceof InterstitialAdListener){
            adTask.setAd(new AppOpenWrapper(((InterstitialAdListener)listener), reporter,adTask));
        } else if(listener instanceof DrawAdEvents){
            adTask.setAd(new NativeAdWrapper(((DrawAdEvents)listener), reporter,adTask));
        } else {
            adTask.setAd(listener);
        }

        //竞价
        if(adTask!=null && adTask.config !=null && adTask.config.biddingType==3){
            // ecpm belongs to the ad being delivered, so a cached ad gets its own price back.
            adTask.setPrice(ecpm);
            AdLog.logDebug("广告位 "+adTask.config.placementId +"   竞价成功");
        }
    }


    public static void deliverAd(AdTask adTask, String placementId, boolean hasReporter) {
        // With caching off a null ad is ignored and any other ad is destroyed with index 2.
        if (!isCacheEnabled(placementId)) {
            AdLog.logDebug("缓存未开启");
            // 直接丢弃即可
            if (adTask == null)  return;
            adTask.setIndex(2);
            adTask.destroy();
            return;
        }

        // 不为空，需要缓存
        AdCache cache = AdCacheManager.getInstance().getCache(placementId);
        if (cache != null) {
            cache.cacheAd(placementId, adTask, hasReporter);
        }  else {
            // Caching is on but the placement has no store: the ad is destroyed with index 1 when
            // hasReporter is set and 2 otherwise.
            adTask.setIndex(hasReporter ? 1 : 2);
            adTask.destroy();
        }
    }

    public static boolean isCacheEnabled(String placementId) {
        return PositionCache.getInstance().isCacheEnabled(placementId);
    }

    public static List<PosHolder> getCandidates(String placementId) {
        List<PosHolder> candidates = PositionCache.getInstance().getPlacements(placementId);
        AdCache cache = AdCacheManager.getInstance().getCache(placementId);
        // With no cache, or a cache price of 1 or less, the placement list is returned unfiltered,
        // possibly null.
        if (cache == null || cache.getEcpm() <= 1) {
            AdLog.logDebug(String.format("缓存价格 = %s  所以请求所有广告位ID广告", cache == null ? 0 : cache.getEcpm()));
            return candidates;
        }
        AdLog.logDebug(String.format("缓存价格 = %s  所以请求广告位ID大于 %s的广告", cache.getEcpm(), cache.getEcpm()));
        if (candidates != null) {
            List<PosHolder> validCandidates = new ArrayList<>();
            float lowestValidEcpm = cache.getEcpm();
            for (PosHolder holder : candidates) {
                // A holder is kept when its first layer is at least the cache price: with a cache
                // at 5, first layers of 4 are dropped and 5 and 8 kept.
                if (holder != null && holder.layers[0] >= lowestValidEcpm) {
                    validCandidates.add(holder);
                }
            }
            return validCandidates;
        }
        return null;
    }
}
