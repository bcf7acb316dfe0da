/*
 * Requests native ads through the GroMore mediation SDK and hands them on as NativeAd2 objects.
 * init builds the slot and loads at once if the SDK configuration is ready; otherwise it registers
 * this loader as the configuration callback, and d() repeats that same load. The list callback
 * stores the ads and signals onAdReady. setAd later wraps each stored ad and passes the batch to
 * the holder's listener.
 */
package com.ad.gromore;

import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.api.NativeAd2;
import com.ad.provider.AdLoadListener;
import com.ad.loader.AdTask;
import com.ad.loader.TrackInfo;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.listener.NativeAdLoadListener;
import com.ad.nativead.GroMoreNativeAd;
import com.ad.report.AdEventReporter;
import com.ad.util.AdDisplayUtil;
import com.ad.util.AdLog;
import com.ad.util.StringUtils2;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.ArrayList;
import java.util.List;

public class GromoreNativeLoader extends AdTask<NativeAdLoadListener, NativeAd2> implements GMSettingConfigCallback, GMNativeAdLoadCallback {
    public GMUnifiedNativeAd unifiedAd;
    public List<GMNativeAd> nativeAds;

    public final int imageWidth, imageHeight;

    public final int adCount;

    public GMAdSlotNative adSlot;

    /**
     * With no config the ad spans the screen width at a 16:9 height. Integer division truncates
     * first, so a 1080 px width gives 1080/16 = 67, times 9 = 603, rather than 607.
     */
    public GromoreNativeLoader(Context context, PosHolder holder, AdRequestConfig config, AdEventReporter reporter) {
        super(holder, reporter);
        this.reporter = reporter;

        if (config == null) {
            imageWidth = (int) AdDisplayUtil.getScreenWidth(context);
            imageHeight = imageWidth / 16 * 9;
            adCount = 3;
        } else {
            // Positive config values override the defaults: getCount gives the width, getDelay the
            // height and getAdType the ad count. The count is accepted only in 1..3, so 0 or 5
            // both fall back to 3.
            imageWidth = config.getCount() > 0 ? config.getCount() : (int) AdDisplayUtil.getScreenWidth(context);
            imageHeight = config.getDelay() > 0 ? config.getDelay() : imageWidth / 16 * 9;
            adCount = config.getAdType() <= 3 && config.getAdType() > 0 ? config.getAdType() : 3;
            priority = config.getLimit();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The config callback is unregistered only when init created unifiedAd. nativeAds is
        // cleared so a later setAd delivers an empty list.
        if (unifiedAd != null) {
            unifiedAd.destroy();
            GMMediationAdSdk.unregisterConfigCallback(this);
        }
        nativeAds = null;
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        super.init(context, listener);
        unifiedAd = new GMUnifiedNativeAd(context, getAdName());

        adSlot = new GMAdSlotNative.Builder()
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setAdStyleType(2)
                .setImageAdSize(imageWidth, imageHeight)
                .setAdCount(adCount) //请求广告数量为1到3条
                .build();

        if (GMMediationAdSdk.configLoadSuccess()) {
            unifiedAd.loadAd(adSlot, this);
        } else {
            GMMediationAdSdk.registerConfigCallback(this);
        }
    }

    @Override
    public void setAd(NativeAdLoadListener loadListener) {
        super.setAd(loadListener);
        List<NativeAd2> res = new ArrayList<>();
        if (nativeAds != null && !nativeAds.isEmpty()) {
            for (GMNativeAd ad : nativeAds) {
                // Every wrapper receives getPrice(). The first call caches ecpm when a positive
                // price is found, so later wrappers reuse it.
                res.add(new GroMoreNativeAd(requestTime, ad, adHolder, reporter, config, getPrice()));
            }
        }
        sdkAds = res;
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(sdkAds);
        }
    }

    /**
     * Load failure callback; the third-party message is appended once in the text passed to the
     * listener.
     */
    @Override
    public void a(AdError adError) {
        AdLog.log("onAdLoadedFail " + adError.code + adError.message + adError.thirdSdkErrorMessage, 8);
        if (listener != null) {
            listener.onAdError(this, adError.code, adError.message + adError.thirdSdkErrorMessage, getAdType());
        }
    }

    @Override
    public void a(List<GMNativeAd> list) {
        // A null or empty result is reported as error -301 instead of readiness, and nativeAds
        // keeps its earlier value.
        if (list == null || list.isEmpty()) {
            if (listener != null) {
                listener.onAdError(this, -301, "加载无效", getAdType());
            }
            return;
        }
        nativeAds = list;
        if (listener != null) {
            listener.onAdReady(this);
        }
    }

    @Override
    public int getAdType() {
        return 8;
    }

    @Override
    public float getPrice() {
        // A positive cached ecpm skips the SDK lookup. While ecpm is 0 the tracker lookup repeats
        // on every call until it yields a positive number.
        if (ecpm > 0) {
            return ecpm;
        }
        if (unifiedAd != null) {
            trackers = AdPriceHelper.getEcpmList(unifiedAd, reporter, 2);
            if (trackers.size() > 0) {
                TrackInfo info = trackers.get(0);
                // A null first tracker falls back to the stored setting for config.placementId.
                // The text must be non-empty and numeric, so "30" becomes 30.0 and is cached,
                // while "0" or a failed check drops to the base price.
                String ecpms = info == null ? AdPriceHelper.getSetting(config.placementId) : info.event;
                if (!StringUtils2.isEmpty(ecpms) && StringUtils2.isNumeric(ecpms)) {
                    float ecpm_ = Float.parseFloat(ecpms);
                    if (ecpm_ > 0) {
                        ecpm = ecpm_;
                        return ecpm_;
                    }
                }
            }
        }
        return super.getPrice();
    }

    @Override
    public void d() {
        // Issues the same load that init makes directly, using the slot built there, so init must
        // already have set unifiedAd and adSlot.
        unifiedAd.loadAd(adSlot, this);
    }
}
