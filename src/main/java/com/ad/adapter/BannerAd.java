/*
 * Wraps one banner view from the ad SDK as a loadable task. init creates the view and starts
 * loading it, and the SDK then calls back into this object. The load result goes to the
 * AdLoadListener given to init. Show, click and close events go to the listener held by adHolder.
 * setAd wraps the loaded view with its price for the caller, and for bidding type 3 setPrice and
 * setIndex send auction win and loss notices back to the SDK.
 */
package com.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.AdRequestConfig;
import com.ad.listener.BannerAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.BannerAdWrapper;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class BannerAd extends AdTask<BannerAdListener, com.ad.api.BannerAd> implements UnifiedBannerADListener {

    /**
     * Null until init runs with an Activity; destroy, setPrice, setIndex and getPrice check it
     * before use.
     */
    public UnifiedBannerView adView;
    public final int refreshInterval;

    public BannerAd(PositionCache.PosHolder positionConfig, AdRequestConfig config, AdEventReporter reporter) {
        super(positionConfig, reporter);
        // With no request config the refresh time is 30; otherwise it is whatever
        // config.getRetryCount() returns.
        refreshInterval = config == null ? 30 : config.getRetryCount();
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        // Stored before loading starts so the later SDK callbacks onADReceive and onNoAD can
        // report the outcome.
        this.listener = listener;
        // Only an Activity is accepted. Any other context throws before an SDK view exists, so
        // adView stays null.
        if (context instanceof Activity) {
            // 参数2是广告位id
            adView = new UnifiedBannerView((Activity) context, getAdName(), this);
            // 设置轮播时间
            adView.setRefresh(refreshInterval);
            // 发起拉取广告请求
            adView.loadAD();
        } else {
            throw new RuntimeException("加载banner需要使用Activity作为context");
        }
    }

    @Override
    public void setAd(BannerAdListener wrapper) {
        super.setAd(wrapper);
        // Price is read after loading, so types 2 and 3 can use the SDK's ECPM.
        sdkAd = new BannerAdWrapper<>(adView, adHolder, 1, getPrice());
        // With no listener on adHolder the wrapper is still kept in sdkAd, but no onAdLoaded is
        // sent.
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(sdkAd);
        }
    }

    /**
     * Base teardown runs first, then the SDK view is released if init created one.
     */
    @Override
    public void destroy() {
        super.destroy();
        if(adView!=null){
            adView.destroy();
        }
    }

    /**
     * Only bidding type 3 reports a win, and the float price is truncated, so 12.9 is sent as 12;
     * otherwise this does nothing.
     */
    @Override
    public void setPrice(float winPriceLevel) {
        if (adView != null && config != null) {
            if (config.biddingType == 3) {
                adView.sendWinNotification((int) winPriceLevel);
            }
        }
    }

    /**
     * For bidding type 3 the winning index goes to the SDK as a loss notice and a debug line names
     * the placement; other types do nothing.
     */
    @Override
    public void setIndex(int winPriceIndex) {
        if (adView != null && config != null) {
            if (config.biddingType == 3) {
                adView.sendLossNotification(0, winPriceIndex, "");
                AdLog.logDebug("广告位 " + config.placementId + "   竞价失败");
            }
        }
    }

    @Override
    public int getAdType() {
        return 1;
    }

    /**
     * Price by bidding type: type 1 uses a layers array of exactly one entry, type 2 parses a
     * digits-only ECPM level (for example "150" gives 150, while null, empty or "1.5" fall back),
     * and type 3 uses the integer ECPM unless it is negative. Any other case returns the base
     * price.
     */
    @Override
    public float getPrice() {
        switch (config.biddingType) {
            case 1:
                if (config.layers != null && config.layers.length == 1) {
                    return config.layers[0];
                }
                break;
            case 2:
                if (adView != null) {
                    String src = adView.getECPMLevel();
                    if (!TextUtils.isEmpty(src) && TextUtils.isDigitsOnly(src)) {
                        int price = Integer.parseInt(src);
                        return   price  < 0 ? super.getPrice() : price;
                    }
                }
                break;
            case 3:
                if (adView != null) {
                    int price = adView.getECPM();
                    return price < 0 ? super.getPrice() : price;
                }
        }
        return super.getPrice();
    }


    @Override
    public void onADClicked() {
        AdLog.logDebugWithCode("onADClicked", 1);
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdClicked();
        }
    }

    @Override
    public void onADClosed() {
        AdLog.logDebugWithCode("onADClosed", 1);
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdClosed();
        }
    }

    @Override
    public void onADExposure() {
        AdLog.logDebugWithCode("onADExposure", 1);
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdShow();
        }
    }

    @Override
    public void onADLeftApplication() {
        AdLog.logDebugWithCode("onADLeftApplication", 1);
    }


    /**
     * Success goes only to the load listener; the caller's listener hears onAdLoaded later, from
     * setAd.
     */
    @Override
    public void onADReceive() {
        if (listener != null) {
            listener.onAdReady(this);
        }
    }

    /**
     * Failures reach only the load listener, with the SDK's code and message and ad type 1.
     */
    @Override
    public void onNoAD(AdError adError) {
        AdLog.logDebugWithCode("onNoAd " + adError.getErrorCode() + adError.getErrorMsg() + " : " + getAdName(), 1);
        if (listener != null) {
            listener.onAdError(this, adError.getErrorCode(), adError.getErrorMsg(), getAdType());
        }

    }


}
