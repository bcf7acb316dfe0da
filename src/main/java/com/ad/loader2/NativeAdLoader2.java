/*
 * Loads a batch of native ads through the KsAdSDK for a configured position and exposes them as
 * NativeAd2 objects. The constructor derives the scene width, height and ad count from the request
 * config, or from defaults. init validates the position id and requests the ads. onNativeAdLoad
 * stores the whole list and signals readiness, and setAd then wraps every SDK ad in a
 * KsNativeAdWrapper and delivers the list. Price is taken from the configured layers or from the
 * first ad's eCPM, and setPrice applies one bid to every ad.
 */
package com.ad.loader2;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.AdRequestConfig;
import com.ad.api.NativeAd2;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.listener.NativeAdLoadListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.KsNativeAdWrapper;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;

import java.util.ArrayList;
import java.util.List;

public class NativeAdLoader2 extends AdTask<NativeAdLoadListener, NativeAd2> implements KsLoadManager.NativeAdListener {
    /**
     * The whole list from the last successful load; null before loading and after destroy.
     */
    public List<KsNativeAd> nativeAds;

    public final int width;
    public final int height;
    public final int adCount;

    public NativeAdLoader2(PositionCache.PosHolder config, AdRequestConfig adRequestConfig, AdEventReporter reporter) {
        super(config, reporter);
        this.reporter = reporter;
        // With no request config the defaults are width -1 (left unset), height 400 and 3 ads.
        if (adRequestConfig == null) {
            width = -1;
            height = 400;
            adCount = 3;
        } else {
            // adCount is read from getAdType and clamped, so values outside 1..3 become 3; for
            // example 5 gives 3 and 2 stays 2.
            adCount = adRequestConfig.getAdType() > 3 || adRequestConfig.getAdType() <= 0 ? 3 : adRequestConfig.getAdType();
            // A non-positive getCount leaves width at -1 so init skips it, and a non-positive
            // getDelay falls back to a height of 400.
            width = adRequestConfig.getCount() > 0 ? adRequestConfig.getCount() : -1;
            height = adRequestConfig.getDelay() > 0 ? adRequestConfig.getDelay() : 400;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        nativeAds = null;
    }

    @Override
    public void setPrice(float price) {
        // Under biddingType 3 every loaded ad receives the same truncated price, so 10.5 sets 10
        // on each one.
        if (nativeAds != null && !nativeAds.isEmpty() && config != null) {
            switch (config.biddingType) {
                case 3:
                    for (KsNativeAd ad : nativeAds) {
                        ad.setBidEcpm((int) price);
                    }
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
        // The position id must be non-empty, all digits and under 64 bits so that parseLong cannot
        // overflow; otherwise -102 is reported without calling the SDK.
        if (!TextUtils.isEmpty(getAdName()) && TextUtils.isDigitsOnly(getAdName()) && new java.math.BigInteger(getAdName()).bitLength() < 64) {
            KsScene.Builder sceneBuilder = new KsScene.Builder(Long.parseLong(getAdName())).height(height).adNum(adCount);
            // Width is set on the scene only when positive, while height and adNum are always set.
            if (width > 0) {
                sceneBuilder.width(width);
            }
            KsScene scene = sceneBuilder.build();
            KsAdSDK.getLoadManager().loadNativeAd(scene, this);
        } else {
            if (listener != null) {
                listener.onAdError(this, -102, "广告位格式错误", getAdType());
            }
        }
    }

    @Override
    public void onError(int code, String msg) {
        if (listener != null) {
            listener.onAdError(this, code, msg, getAdType());
        }
    }

    @Override
    public void onNativeAdLoad(List<KsNativeAd> adList){
        // A null or empty result is reported as -301 and leaves nativeAds unchanged.
        if (adList == null || adList.isEmpty()){
            if (listener != null) {
                listener.onAdError(this, -301, "加载无效", getAdType());
            }
            return;
        }
        // The SDK list is kept as given, and all of its ads are wrapped later by setAd.
        nativeAds = adList;
        if (listener != null){
            listener.onAdReady(this);
        }
    }

    @Override
    public void setAd(NativeAdLoadListener adListener) {
        super.setAd(adListener);
        List<NativeAd2> list = new ArrayList<NativeAd2>();
        if (nativeAds != null && !nativeAds.isEmpty()){
            for (KsNativeAd ksNativeAd: nativeAds) {
                // Each SDK ad gets its own KsNativeAdWrapper, sharing the request time, holder,
                // reporter, config and the single price from getPrice.
                list.add(new KsNativeAdWrapper(requestTime, ksNativeAd, adHolder, reporter, config, getPrice()));
            }
        }
        // When nothing was loaded, an empty list is still stored and delivered.
        sdkAds = list;
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(sdkAds);
        }
    }

    @Override
    public int getAdType() {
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
                break;
            case 3:
                // Only the first ad's eCPM is used; a value below 1 falls back to the parent
                // price, so 0 gives super.getPrice() and 120 gives 120.0.
                if (nativeAds != null && !nativeAds.isEmpty() && nativeAds.get(0) != null) {
                    int v = nativeAds.get(0).getECPM();
                    return v < 1 ? super.getPrice() : v;
                }
        }
        return super.getPrice();
    }
}
