/*
 * Loads a batch of native express feed ads from TTAdSdk and hands them to the caller as
 * NativeExpressAd objects that render themselves. The constructor fixes the requested size and
 * count, and init remembers the context and listener before starting the asynchronous load with
 * this object as the callback. onNativeExpressAdLoad stores the ads and signals onAdReady. setAd
 * then wraps each ad in a NativeAdHolder, wires its click, show, render, dislike and download
 * callbacks to that wrapper's listener, starts rendering and delivers the list. The load callback,
 * setAd, getPrice and destroy all share expressAds.
 */
package com.ad.slot;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.NativeExpressAd;
import com.ad.provider.AdLoadListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.listener.NativeExpressLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.util.AdDisplayUtil;
import com.ad.util.AdLog;
import com.ad.nativead.NativeAdHolder;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpressFeedAdLoader extends AdTask<NativeExpressLoadListener, NativeExpressAd> implements TTAdNative.NativeExpressAdListener {
    /**
     * Ads from the last non-empty load; null before one arrives and again after destroy.
     */
    public List<TTNativeExpressAd> expressAds;
    public final int expressWidth;
    /**
     * Passed to the SDK as the accepted view height; it is 0 when no positive delay is configured.
     */
    public final int expressHeight;
    public final int adCount;

    public ExpressFeedAdLoader(Context context, PosHolder holder, AdRequestConfig adRequestConfig, AdEventReporter adEventReporter) {
        super(holder, adEventReporter);
        // The reporter is also assigned here, and setAd hands it to every NativeAdHolder.
        reporter = adEventReporter;
        if (adRequestConfig == null) {
            expressWidth = (int) AdDisplayUtil.getScreenWidth(context);
            expressHeight = 0;
            adCount = 3;
        } else {
            // Config getters are reused for sizing: a positive getCount() is the width and a
            // positive getDelay() the height. For example, count 0 and delay 120 give the screen
            // width by 120. Non-positive values fall back to the screen width and 0.
            expressWidth = adRequestConfig.getCount() > 0 ? adRequestConfig.getCount() : (int) AdDisplayUtil.getScreenWidth(context);
            expressHeight = adRequestConfig.getDelay() > 0 ? adRequestConfig.getDelay() : 0;
            // The count is clamped to 1..3: values above 3 or at most 0 become 3, so 4 becomes 3
            // and 1 stays 1.
            adCount = (adRequestConfig.getAdType() > 3 || adRequestConfig.getAdType() <= 0) ? 3 : adRequestConfig.getAdType();
            priority = adRequestConfig.getLimit();
            index = adRequestConfig.getOffset();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        expressAds = null;
    }

    @Override
    public void init(Context context, AdLoadListener loadListener) {
        // The context is kept for setAd, which casts it to Activity when attaching the dislike
        // callback, so init must be given an Activity.
        this.context = context;
        this.listener = loadListener;
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(getAdName())
                .setSupportDeepLink(true)
                .setAdCount(adCount) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(expressWidth, expressHeight); //期望模板广告view的size,单位dp
        // Only 1 and 2 choose a load type; any other index leaves it unset.
        if (index == 1) {
            builder.setAdLoadType(TTAdLoadType.LOAD);
        } else if (index == 2) {
            builder.setAdLoadType(TTAdLoadType.PRELOAD);
        }
        // The result comes back asynchronously through onNativeExpressAdLoad or onError on this
        // object.
        ttAdNative.loadNativeExpressAd(builder.build(), this);
    }

    @Override
    public void setAd(NativeExpressLoadListener listener) {
        super.setAd(listener);
        List<NativeExpressAd> nativeExpressAds = new ArrayList<>();
        if (expressAds != null && !expressAds.isEmpty()) {
            for (TTNativeExpressAd ad : expressAds) {
                // Each wrapper carries the request time, reporter and config, and every ad in the
                // batch gets the same price.
                NativeExpressAd nativeAd = new NativeAdHolder<>(requestTime, ad, 2, adHolder, reporter, config, getPrice());
                nativeExpressAds.add(nativeAd);
                // Callbacks go to the individual wrapper's listener, not the holder's: a show is
                // reported as onAdLoaded, and a render failure as onAdFailed with the SDK code.
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        AdLog.logDebugWithCode("onAdClicked ", 2);
                        if (nativeAd.getListener() != null) {
                            nativeAd.getListener().onAdClicked(nativeAd);
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        AdLog.logDebugWithCode("onAdShow ", 2);
                        if (nativeAd.getListener() != null) {
                            nativeAd.getListener().onAdLoaded(nativeAd);
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                        AdLog.logDebugWithCode("onRenderFail ", 2);
                        if (nativeAd.getListener() != null) {
                            nativeAd.getListener().onAdFailed(nativeAd, new LoadAdError(code, "广告渲染错误：" + message));
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        AdLog.logDebugWithCode("onRenderSuccess ", 2);
                    }
                });

                // Choosing any dislike option is reported as the ad being closed; cancelling or
                // showing the dialog is only logged.
                ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        AdLog.logDebugWithCode("onSelected " + position + " : " + value, 2);
                        if (nativeAd.getListener() != null) {
                            nativeAd.getListener().onAdClosed(nativeAd);
                        }
                    }

                    @Override
                    public void onCancel() {
                        AdLog.logDebugWithCode("onCancel ", 2);
                    }

                    @Override
                    public void onShow() {
                        AdLog.logDebugWithCode("onShow ", 2);
                    }
                });
                // 下载类广告
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            AdLog.logDebugWithCode("onDownloadActive" + appName, 2);
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            AdLog.logDebugWithCode("onDownloadPaused" + appName, 2);
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            AdLog.logDebugWithCode("onDownloadFailed" + appName, 2);
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            AdLog.logDebugWithCode("onDownloadFinished", 2);
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            AdLog.logDebugWithCode("onInstalled" + appName, 2);
                        }
                    });
                }
                //调用render开始渲染广告
                ad.render();
            }
        }
        // The list is delivered right after rendering is requested, so onAdsLoaded can come before
        // any render result. An empty list is delivered if no ads were stored.
        sdkAds = nativeExpressAds;
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdsLoaded(sdkAds);
        }
    }

    @Override
    public int getAdType() {
        return 2;
    }

    @Override
    public float getPrice() {
        // Price rule: unless the bidding type is 3, a single-entry layers array is the price. With
        // type 3, the first ad's "price" extra is used when present. Otherwise the base price
        // applies.
        if (config.biddingType != 3) {
            int[] price = config.layers;
            if (price != null && price.length == 1) {
                return price[0];
            }
        } else {
            if (expressAds != null && !expressAds.isEmpty()) {
                Map<String, Object> map = expressAds.get(0).getMediaExtraInfo();
                if (map != null) {
                    Integer p = (Integer) map.get("price");
                    return (null == p) ? super.getPrice() : p;
                }
            }
        }
        return super.getPrice();
    }

    @Override
    public void onError(int code, String message) {
        AdLog.logDebugWithCode("onError " + code + message, 2);
        if (listener != null) {
            listener.onAdError(this, code, message, getAdType());
        }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        // A null or empty list is reported as error -301, and ads from an earlier load are kept.
        if (list == null || list.isEmpty()) {
            if (null != listener) {
                listener.onAdError(this, -301, "加载无效", getAdType());
            }
            return;
        }
        // Stored before onAdReady so that a later setAd or getPrice sees this batch.
        expressAds = list;
        if (listener != null) {
            listener.onAdReady(this);
        }
    }
}
