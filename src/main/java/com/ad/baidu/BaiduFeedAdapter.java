/*
 * Loads Baidu feed ads through BaiduNativeManager and fits them into the shared AdTask flow. init
 * starts the request, and the SDK answers through onNativeLoad or onNoAd, whose results go to the
 * load listener. After a successful load, setAd wraps every stored NativeResponse in a
 * NativeAdHolder and hands the list to the position holder's listener. getPrice reads the same
 * stored responses, and setPrice and setIndex report bidding outcomes on them, so all of these do
 * nothing useful before a successful load or after destroy.
 */
package com.ad.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.AdRequestConfig;
import com.ad.api.NativeExpressAd;
import com.ad.listener.NativeExpressLoadListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.NativeAdHolder;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.ad.util.StringUtils2;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XAdNativeResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度
 */
public class BaiduFeedAdapter extends AdTask<NativeExpressLoadListener, NativeExpressAd> implements BaiduNativeManager.FeedAdListener {
    /**
     * Created in init; the SDK calls back on this object as its FeedAdListener.
     */
    public BaiduNativeManager nativeManager;
    /**
     * Set only by onNativeLoad with a non-empty list and cleared by destroy; null means there are
     * no usable ads.
     */
    public List<NativeResponse> nativeResponses;

    public BaiduFeedAdapter(PosHolder adHolder, AdRequestConfig config, AdEventReporter reporter) {
        super(adHolder, reporter);
        this.reporter = reporter;
    }

    @Override
    public void destroy() {
        super.destroy();
        // With the responses cleared, later setPrice and setIndex calls return early and setAd
        // publishes an empty list.
        this.nativeResponses = null;
    }

    @Override
    public void setPrice(float secondPrice) {
        List<NativeResponse> ads = nativeResponses;
        if (ads == null || ads.isEmpty() || config == null) {
            return;
        }
        // Only bidding type 3 reports a win, at 90% of the given price, so 10 is sent as "9.0".
        // Each response is cast to XAdNativeResponse, so the list must hold only that type.
        if (config.biddingType == 3) {
            for (NativeResponse xAdNativeResponse : ads) {
                ((XAdNativeResponse) xAdNativeResponse).biddingSuccess(String.valueOf(secondPrice - 0.1 * secondPrice));
            }
        }
    }

    @Override
    public void setIndex(int index) {
        List<NativeResponse> ads = nativeResponses;
        if (ads == null || ads.isEmpty() || config == null) {
            return;
        }
        // Under type 3 every response is told it lost: "203" when index is 1 and "100" for any
        // other index.
        if (config.biddingType == 3) {
            for (NativeResponse xAdNativeResponse : ads) {
                ((XAdNativeResponse) xAdNativeResponse).biddingFail(String.valueOf(index == 1 ? 203 : 100));
            }
            AdLog.logDebug("广告位 " + config.placementId + "   竞价失败");
        }

    }

    @Override
    public void onNoAd(int code, String reason) {
        AdLog.logDebugWithCode("onNoAd " + code + reason, getAdType());
        if (listener != null) {
            listener.onAdError(this, code, reason, getAdType());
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

    @Override
    public void onLpClosed() {
        AdLog.logDebug("onLpClosed");
    }

    /**
     * Not an override here; it reports like onNoAd, passing the code and reason unchanged to the
     * load listener.
     */
    public void onFail(int code, String reason) {
        AdLog.logDebugWithCode("onNativeFail " + code + reason, getAdType());
        if (listener != null) {
            listener.onAdError(this, code, reason, getAdType());
        }
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        super.init(context, listener);

        // getAdName() supplies the placement the manager loads from; results come back through
        // onNativeLoad or onNoAd.
        nativeManager = new BaiduNativeManager(context, getAdName());
        nativeManager.loadFeedAd(null, this);
    }

    @Override
    public void setAd(NativeExpressLoadListener adListener) {
        super.setAd(adListener);
        // A new list is built and published even with no responses, so the listener can receive an
        // empty list.
        List<NativeExpressAd> ads = new ArrayList<>();
        if (nativeResponses != null && !nativeResponses.isEmpty()) {
            for (NativeResponse nativeResponse : nativeResponses) {
                // getPrice reads only the first response or the config, so every wrapper in one
                // batch is given the price from that source, not from its own response.
                final NativeExpressAd ad = new NativeAdHolder<>(requestTime, nativeResponse, getAdType(), adHolder, reporter, config, getPrice());
                ads.add(ad);
                ((XAdNativeResponse)nativeResponse).setAdDislikeListener(new NativeResponse.AdDislikeListener() {
                    @Override
                    public void onDislikeClick() {
                        AdLog.logDebugWithCode("onDislikeClick", getAdType());
                        if (ad.getListener() != null)
                            ad.getListener().onAdClosed(ad);
                    }
                });
            }
        }
        sdkAds = ads;
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdsLoaded(sdkAds);
        }
    }

    @Override
    public void onNativeLoad(List<NativeResponse> list) {
        // A null or empty list counts as a failure with code -301, and nativeResponses keeps its
        // earlier value.
        if (list != null && !list.isEmpty()) {
            nativeResponses = list;
            if (listener != null)
                listener.onAdReady(this);
        } else {
            if (listener != null)
                listener.onAdError(this, -301, "加载无效", getAdType());
        }
    }

    @Override
    public int getAdType() {
        return 6;
    }

    /**
     * Type 1 gives a fixed price only when exactly one layer is set. Type 2 parses the first
     * response's ECPM level when it is all digits, so "35" gives 35. Type 3 tries the parse first
     * and checks for digits only if it throws, so a level such as "A" falls through. Every
     * unmatched case returns super.getPrice().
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
                if (nativeResponses != null && !nativeResponses.isEmpty() && nativeResponses.get(0) != null) {
                    String ecpm = nativeResponses.get(0).getECPMLevel();
                    if (!TextUtils.isEmpty(ecpm) && TextUtils.isDigitsOnly(ecpm)) {
                        int i = Integer.parseInt(ecpm);
                        return i < 0 ? 1 : i;
                    }
                }
                break;
            case 3:
                if (nativeResponses != null && !nativeResponses.isEmpty() && nativeResponses.get(0) != null && !StringUtils2.isEmpty(nativeResponses.get(0).getECPMLevel())) {
                    try {
                        int i = Integer.parseInt(nativeResponses.get(0).getECPMLevel());
                        return i < 0 ? 1 : i;
                    } catch (Exception e) {
                        String ecpm = nativeResponses.get(0).getECPMLevel();
                        if (!TextUtils.isEmpty(ecpm) && TextUtils.isDigitsOnly(ecpm)) {
                            int i = Integer.parseInt(ecpm);
                            return i < 0 ? 1 : i;
                        }
                    }
                }
                break;
        }
        return super.getPrice();
    }
}
