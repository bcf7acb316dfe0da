/*
 * Loads one banner-style express ad from TTAdSdk and exposes it as a BannerAd. init requests a
 * single ad at the configured width or the screen width. onNativeExpressAdLoad keeps the first
 * result, sets its slide interval, registers this object as its interaction listener and signals
 * onAdReady. setAd then wraps the ad and reports it loaded. Click, show and render events arrive
 * on this object and go to the BannerHolder installed in the constructor.
 */
package com.ad.slot;

import android.content.Context;
import android.view.View;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.BannerAd;
import com.ad.provider.AdLoadListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.listener.BannerAdListener;
import com.ad.report.AdEventReporter;
import com.ad.util.AdDisplayUtil;
import com.ad.util.AdLog;
import com.ad.nativead.BannerAdWrapper;
import com.ad.nativead.BannerHolder;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;
import java.util.Map;

/**
 * 穿山甲模板Banner广告
 */
public class SingleExpressAdLoader extends AdTask<BannerAdListener, BannerAd> implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener {
    /**
     * The one ad kept from the last load; null before that and again after destroy.
     */
    public TTNativeExpressAd expressAd;
    public final int acceptedWidth;
    /**
     * Seconds between slides; the value is converted to milliseconds when applied and ignored
     * unless positive.
     */
    public final int slideIntervalSeconds;

    /**
     * With no config, the width falls back to 0, which init replaces with the screen width, and
     * the slide interval falls back to 30 seconds; priority and index keep whatever the base
     * class set. Otherwise getCount() gives the width, getRetryCount() the interval, getLimit()
     * the priority and getOffset() the load-type selector.
     */
    public SingleExpressAdLoader(PosHolder holder, AdRequestConfig adRequestConfig,
                                 AdEventReporter adEventReporter) {
        super(holder, adEventReporter);
        if (adRequestConfig == null) {
            acceptedWidth = 0;
            slideIntervalSeconds = 30;
        } else {
            acceptedWidth = adRequestConfig.getCount();
            slideIntervalSeconds = adRequestConfig.getRetryCount();
            priority = adRequestConfig.getLimit();
            index = adRequestConfig.getOffset();
        }
        // adHolder is always a BannerHolder here, which onRenderSuccess relies on when it casts to
        // reach the banner listener.
        adHolder = new BannerHolder();
    }

    @Override
    public void destroy() {
        super.destroy();
        expressAd = null;
    }

    @Override
    public void init(Context context, AdLoadListener loadListener) {
        this.context = context;
        this.listener = loadListener;

        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
        // Exactly one ad is requested. A width of 0 is replaced by the screen width, and the
        // height is passed as 0.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(getAdName())
                .setAdCount(1).setExpressViewAcceptedSize((float) (acceptedWidth == 0 ? AdDisplayUtil.getScreenWidth(context) : acceptedWidth), 0);
        // Only 1 and 2 choose a load type; any other index leaves it unset on the builder.
        if (index == 1) {
            builder.setAdLoadType(TTAdLoadType.LOAD);
        } else if (index == 2) {
            builder.setAdLoadType(TTAdLoadType.PRELOAD);
        }
        // Asynchronous; the request ends in onNativeExpressAdLoad or onError on this object.
        ttAdNative.loadBannerExpressAd(builder.build(), this);
    }

    @Override
    public void setAd(BannerAdListener listener) {
        super.setAd(listener);
        // Wraps whatever expressAd holds at this moment, so setAd is meant to follow a successful
        // load.
        sdkAd = new BannerAdWrapper<>(expressAd, adHolder, 2, getPrice());
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(sdkAd);
        }
    }

    @Override
    public int getAdType() {
        return 2;
    }

    @Override
    public float getPrice() {
        // With a bidding type other than 3, a single-entry layes array is the price. Type 3 reads
        // the Integer "price" from the ad's extra info. Any other case uses the base price.
        if (config.biddingType != 3) {
            int[] layes = config.layers;
            if (layes != null && layes.length == 1) {
                return layes[0];
            }
        } else {
            if (expressAd != null) {
                Map<String, Object> map = expressAd.getMediaExtraInfo();
                if (map != null) {
                    Integer price = (Integer) map.get("price");
                    return (null == price) ? super.getPrice() : price;
                }
            }
        }
        return super.getPrice();
    }

    @Override
    public void onAdClicked(View view, int type) {
        AdLog.logDebugWithCode("onAdClicked", 2);
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdClicked();
        }
    }

    @Override
    public void onAdShow(View view, int type) {
        AdLog.logDebugWithCode("onAdShow", 2);
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdShow();
        }
    }

    @Override
    public void onError(int code, String message) {
        AdLog.logDebugWithCode(code + message, 2);
        if (listener != null) {
            listener.onAdError(this, code, message, getAdType());
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        if (null == list || list.size() == 0) {
            if (null != listener) {
                listener.onAdError(this, -301, "加载无效", getAdType());
            }
            return;
        }
        // Only the first ad is kept, even if the list holds more.
        expressAd = list.get(0);
        if (this.slideIntervalSeconds > 0) {
            // For example, 30 seconds becomes 30000 ms; with 0 or a negative value no interval is
            // set on the ad.
            expressAd.setSlideIntervalTime(this.slideIntervalSeconds * 1000);
        }
        // Registered before onAdReady so that show and render events reach this object once the ad
        // is displayed.
        expressAd.setExpressInteractionListener(this);
        if (listener != null) {
            listener.onAdReady(this);
        }
    }

    @Override
    public void onRenderFail(View view, String message, int code) {
        AdLog.logDebugWithCode("onRenderFail", 2);
        if (adHolder.getListener() != null) {
            // Render failures keep the SDK code and add the SDK message to the error text.
            adHolder.getListener().onAdError(new LoadAdError(code, "广告渲染错误：" + message));
        }
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        AdLog.logDebugWithCode("onRenderSuccess", 2);
        // On success, the rendered view and its size go to the banner listener's bindView, but
        // only if a banner listener is set.
        if (((BannerHolder) adHolder).getBannerListener() != null) {
            ((BannerHolder) adHolder).getBannerListener().bindView(view, width, height);
        }
    }
}
