/*
 * Requests up to three SDK native ads for a position, collects them as they arrive and turns them
 * into NativeAd2 wrappers. init configures the SDK loader and starts the request. Each delivered
 * ad is appended to nativeAds, and the loader's final onAdLoaded reports ready, or a -301 error if
 * none arrived. setAd wraps every collected ad into sdkAds, whose first entry receives click and
 * impression events. destroy releases the collected ads and nulls the list, so late deliveries are
 * destroyed.
 */
package com.ad.huawei;

import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.api.NativeAd2;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.listener.NativeAdLoadListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.HuaweiNativeAd;
import com.ad.util.AdLog;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.VideoConfiguration;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;

import java.util.ArrayList;
import java.util.List;

public class NativeAdapter extends AdTask<NativeAdLoadListener, NativeAd2> {
    public final int adCount;
    /**
     * Filled by the SDK's per-ad callback during a load. It becomes null after destroy, which is
     * the signal that late arrivals check.
     */
    public List<NativeAd> nativeAds = new ArrayList<>();

    public NativeAdapter(PositionCache.PosHolder ph, AdRequestConfig adRequestConfig, AdEventReporter reporter) {
        super(ph, reporter);
        this.reporter = reporter;
        // The requested count is clamped to 1..3, with 3 as the default. A null config or a value
        // of 0 or 5 gives 3, and a value of 2 gives 2.
        adCount = adRequestConfig == null ? 3 : adRequestConfig.getAdType() > 3 || adRequestConfig.getAdType() <= 0 ? 3 : adRequestConfig.getAdType();
        if (adRequestConfig != null) {
            adRequestConfig.getOrientation();
            adRequestConfig.getPosition();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Ads are destroyed only when some were collected, and an empty list is left as it is.
        if (nativeAds != null && !nativeAds.isEmpty()) {
            for (NativeAd nativeAd : nativeAds) {
                nativeAd.destroy();
            }
            nativeAds = null;
        }
    }

    @Override
    public int getAdType() {
        return 7;
    }

    @Override
    public float getPrice() {
        // Same single-layer rule as the interstitial: one layer value wins, otherwise the AdTask
        // price is used.
        if (config.layers != null && config.layers.length == 1) {
            return config.layers[0];
        } else {
            return super.getPrice();
        }
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        super.init(context, listener);
        final NativeAdLoader.Builder builder = new NativeAdLoader.Builder(context, getAdName());
        VideoConfiguration videoConfiguration = new VideoConfiguration.Builder().setStartMuted(true).build();
        // Video starts muted, the custom dislike option is off, the choices icon uses position 1
        // and multiple images are requested.
        builder.setNativeAdOptions(new NativeAdConfiguration.Builder().setVideoConfiguration(videoConfiguration).setRequestCustomDislikeThisAd(false).setChoicesPosition(1).setRequestMultiImages(true).build());
        builder.setAdListener(new AdListener() {
            @Override
            public void onAdFailed(int errorCode) {
                AdLog.log("onAdFailed " + errorCode, 7);
                if (NativeAdapter.this.listener != null) {
                    NativeAdapter.this.listener.onAdError(NativeAdapter.this, errorCode, "华为广告加载失败", getAdType());
                }
            }

            @Override
            public void onAdOpened() {
                AdLog.log("onAdOpened ", 7);
            }

            @Override
            public void onAdClicked() {
                AdLog.log("onAdClicked ", 7);
                // Only the first wrapped ad gets click events, and only after setAd has filled
                // sdkAds.
                if (sdkAds != null && sdkAds.get(0) != null && sdkAds.get(0).getAdListener() != null) {
                    sdkAds.get(0).getAdListener().onAdClicked(sdkAds.get(0));
                }
            }

            @Override
            public void onAdLeave() {
                AdLog.log("onAdLeave ", 7);
            }

            @Override
            public void onAdClosed() {
//广告关闭回调
                AdLog.log("onAdClosed ", 7);
            }

            @Override
            public void onAdLoaded() {
//广告加载
                AdLog.log("onAdLoaded ", 7);
                // An SDK load success with no collected ads is still reported as a failure with
                // code -301, so this callback never signals ready with nothing to show.
                if (nativeAds == null || nativeAds.isEmpty()) {
                    if (NativeAdapter.this.listener != null) {
                        NativeAdapter.this.listener.onAdError(NativeAdapter.this, -301, "加载无效", getAdType());
                    }
                } else {
                    if (NativeAdapter.this.listener != null) {
                        NativeAdapter.this.listener.onAdReady(NativeAdapter.this);
                    }
                }
            }

            @Override
            public void onAdImpression() {
                AdLog.log("onAdImpression" + this, 7);
                if (sdkAds != null && sdkAds.get(0) != null && sdkAds.get(0).getAdListener() != null) {
                    sdkAds.get(0).getAdListener().onAdShow(sdkAds.get(0));
                }
            }

        });
        builder.setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {
//原生广告加载回调
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                AdLog.log("onNativeAdLoaded ", 7);
                // This relies on each ad arriving before the loader's onAdLoaded. After destroy,
                // nativeAds is null and an arriving ad is released instead of kept.
                if (nativeAds == null) {
                    ad.destroy();
                    return;
                }
                nativeAds.add(ad);
            }
        });
        NativeAdLoader nativeAdLoader = builder.build();
        AdParam adParam = new AdParam.Builder().build();
//媒体自设最多3条
        nativeAdLoader.loadAds(adParam, adCount);
    }

    @Override
    public void setAd(NativeAdLoadListener nativeListener) {
        super.setAd(nativeListener);
        List<NativeAd2> ads = new ArrayList<>();
        if (nativeAds != null && !nativeAds.isEmpty()) {
            for (NativeAd nativeAd : nativeAds) {
                // Each wrapper gets the request time, holder, reporter, config and current price.
                // With no collected ads, the listener receives an empty list.
                ads.add(new HuaweiNativeAd(requestTime, nativeAd, adHolder, reporter, config, getPrice()));
            }
        }
        sdkAds = ads;
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(sdkAds);
        }
    }
}
