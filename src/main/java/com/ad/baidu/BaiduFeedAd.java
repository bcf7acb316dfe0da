/*
 * Wraps the SDK's native feed ad loading in the shared AdTask life cycle. init builds a
 * BaiduNativeManager for this placement and starts a load. The SDK then calls onNativeLoad, which
 * keeps the returned responses and reports readiness or an error to the load listener given to
 * init. setAd later turns each stored response into a BaiduNativeAd and hands the list to the
 * position holder's listener. getPrice reads the first response's eCPM, while setPrice and
 * setIndex report a bidding win or loss on every response when the bidding type is 3.
 */
package com.ad.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.AdRequestConfig;
import com.ad.api.NativeAd2;
import com.ad.listener.NativeAdLoadListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.BaiduNativeAd;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.ad.util.StringUtils2;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XAdNativeResponse;

import java.util.ArrayList;
import java.util.List;

public class BaiduFeedAd extends AdTask<NativeAdLoadListener, NativeAd2> implements BaiduNativeManager.FeedAdListener {

    public BaiduNativeManager nativeManager;
    /**
     * Filled only by a non-empty onNativeLoad result and cleared by destroy; every price and
     * bidding method checks it for null or empty first.
     */
    public List<NativeResponse> responses;
    /**
     * Passed to each BaiduNativeAd in setAd; stays true when no request config is given.
     */
    public boolean playVideo = true;

    public BaiduFeedAd(PosHolder holder, AdRequestConfig requestConfig, AdEventReporter reporter) {
        super(holder, reporter);
        super.reporter = reporter;
        // Without a request config, enabled keeps whatever AdTask set and playVideo stays true.
        if (requestConfig != null) {
            super.enabled = requestConfig.isFullScreen();
            this.playVideo = requestConfig.isEnabled();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (responses != null && !responses.isEmpty()) {
            for (final NativeResponse r : responses) {

            }
            responses = null;
        }
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        super.init(context, listener);
        this.nativeManager = new BaiduNativeManager(context, getAdName());
        // No request parameters are passed; results come back through this object's FeedAdListener
        // callbacks.
        this.nativeManager.loadFeedAd(null, this);
    }

    @Override
    public void setPrice(float price) {
        // Only bidding type 3 reports results to the SDK. The win price is cut by ten percent and
        // sent as a decimal string, e.g. 50 becomes 50 - 5.0 = 45.0, sent as "45.0".
        if (responses != null && !responses.isEmpty() && config != null && config.biddingType == 3) {
            for (final NativeResponse r : responses) {
                final XAdNativeResponse response = (XAdNativeResponse) r;
                response.biddingSuccess(String.valueOf(price - 0.1 * price));
            }
        }
    }

    @Override
    public void setIndex(int index) {
        // Reports a loss on each response for bidding type 3, sending "203" when index is 1 and
        // "100" for any other index.
        if (responses != null && !responses.isEmpty() && config != null && config.biddingType == 3) {
            for (final NativeResponse r : responses) {
                final XAdNativeResponse response = (XAdNativeResponse) r;
                response.biddingFail(String.valueOf(index == 1 ? 203 : 100));
            }
            AdLog.logDebug("广告位 " + config.placementId + "   竞价失败");
        }
    }

    @Override
    public int getAdType() {
        return 6;
    }

    @Override
    public float getPrice() {
        // The price always comes from the first response, even when several were loaded.
        switch (config.biddingType) {
            case 3:
                // Example: an eCPM of "120" returns 120; "12.5" makes parseInt throw, the catch
                // finds it is not digits-only, and the method falls through to super.getPrice().
                if (responses != null && !responses.isEmpty() && responses.get(0) != null && !StringUtils2.isEmpty(responses.get(0).getECPMLevel())) {
                    try {
                        int price = Integer.parseInt(responses.get(0).getECPMLevel());
                        return price >= 0 ? price : 1;
                    } catch (Exception ignored) {
                        String priceStr = responses.get(0).getECPMLevel();
                        if (!TextUtils.isEmpty(priceStr) && TextUtils.isDigitsOnly(priceStr)) {
                            int price = Integer.parseInt(priceStr);
                            return price >= 0 ? price : 1;
                        }
                    }
                }
                return super.getPrice();
            case 2:
                // Accepts only digits-only strings, so an empty or decimal eCPM goes straight to
                // the base price.
                if (responses != null && !responses.isEmpty() && responses.get(0) != null) {
                    String priceStr = responses.get(0).getECPMLevel();
                    if (!TextUtils.isEmpty(priceStr) && TextUtils.isDigitsOnly(priceStr)) {
                        int price = Integer.parseInt(priceStr);
                        return price >= 0 ? price : 1;
                    }
                }
                return super.getPrice();
            case 1:
                // A fixed price is used only when exactly one layer is configured; zero or several
                // layers use the base price.
                if (config.layers != null && config.layers.length == 1) {
                    return config.layers[0];
                }
                return super.getPrice();
            default:
                return super.getPrice();
        }
    }

    @Override
    public void setAd(NativeAdLoadListener listener) {
        super.setAd(listener);
        // A fresh list is built on each call, so the holder listener receives an empty list when
        // no responses were kept.
        final List<NativeAd2> adList = new ArrayList<>();
        if (responses != null && !responses.isEmpty()) {
            for (final NativeResponse r : responses) {
                // getPrice() runs once per response but reads only the first response, so every
                // wrapped ad carries the same price.
                BaiduNativeAd ad = new BaiduNativeAd(requestTime, context, (XAdNativeResponse) r, adHolder, reporter, config, getPrice(), super.enabled, playVideo);
                adList.add(ad);
            }
        }
        this.sdkAds = adList;

        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(this.sdkAds);
        }
    }

    @Override
    public void onNativeLoad(List<NativeResponse> list) {
        // A null or empty list counts as a failure and is reported with code -301, leaving any
        // earlier responses in place.
        if (list != null && !list.isEmpty()) {
            responses = list;
            if (super.listener != null) {
                super.listener.onAdReady(this);
            }
        } else {
            if (super.listener != null) {
                super.listener.onAdError(BaiduFeedAd.this, -301, "加载无效", getAdType());
            }
        }
    }

    @Override
    public void onLpClosed() {
        AdLog.logDebug("onLpClosed");
    }

    @Override
    public void onNoAd(int code, String msg) {
        // Both SDK failure callbacks pass the SDK's own code and message straight to the load
        // listener.
        AdLog.logDebugWithCode("onNoAd " + code + msg, getAdType());
        if (super.listener != null) {
            super.listener.onAdError(BaiduFeedAd.this, code, msg, getAdType());
        }
    }

    @Override
    public void onNativeFail(int code, String msg) {
        AdLog.logDebugWithCode("onNativeFail " + code + msg, getAdType());
        if (super.listener != null) {
            super.listener.onAdError(BaiduFeedAd.this, code, msg, getAdType());
        }
    }

    @Override
    public void onVideoDownloadSuccess() {
        AdLog.logDebug("onVideoDownloadSuccess");
    }

    @Override
    public void onVideoDownloadFailed() {
        AdLog.logDebug("onVideoDownloadFailed");
    }
}
