/*
 * Requests a batch of Draw express feed ads from TTAdSdk and turns each one into a DrawAdWrapper
 * for the caller. init builds the AdSlot from the ad count, the screen width and the load-type
 * selector, then starts the load with this object as the callback. The result comes back through
 * onNativeExpressAdLoad or onError, which report to the AdLoadListener given to init. After
 * onAdReady, setAd wraps the stored ads, attaches video and interaction listeners that forward to
 * the adHolder's listener, and delivers the whole list. expressAds is the shared state: the load
 * callback writes it, setAd and getPrice read it, and destroy clears it.
 */
package com.ad.slot;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.DrawAd;
import com.ad.provider.AdLoadListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.listener.DrawAdEvents;
import com.ad.report.AdEventReporter;
import com.ad.util.AdDisplayUtil;
import com.ad.util.AdLog;
import com.ad.nativead.DrawAdWrapper;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrawFeedAdLoader extends AdTask<DrawAdEvents, DrawAd> implements TTAdNative.NativeExpressAdListener {
    /**
     * Ads from the last non-empty load; null before one arrives and again after destroy.
     */
    public List<TTNativeExpressAd> expressAds;
    /**
     * Number of ads requested, always in the range 1..3 once the constructor finishes.
     */
    public final int adCount;

    public DrawFeedAdLoader(PosHolder holder, AdRequestConfig adRequestConfig, AdEventReporter adEventReporter) {
        super(holder, adEventReporter);
        if (adRequestConfig == null) {
            adCount = 3;
        } else {
            // getAdType() is reused as the requested count and clamped: 2 stays 2, while 0, a
            // negative value or 5 all become 3.
            adCount = (adRequestConfig.getAdType() > 3 || adRequestConfig.getAdType() <= 0) ? 3 : adRequestConfig.getAdType();
            // The config's limit and offset become the base class's priority and index; init later
            // uses index to pick the load type.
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
        // Draw express ads are loaded only with an Activity context; any other Context aborts init
        // with a RuntimeException before a request is made.
        if (!(context instanceof Activity)) {
            throw new RuntimeException("加载Draw模板信息流需要使用Activity作为context");
        }
        // Stored before the request starts so the SDK callbacks on this object can report success
        // or failure.
        this.listener = loadListener;
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
        //创建广告请求参数AdSlot
        float acceptedWidth = AdDisplayUtil.getScreenWidth(context);
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(getAdName()) //广告位id
                .setAdCount(adCount) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(acceptedWidth, 0); //期望模板广告view的size,单位dp,0代表高度自适应
        // Only 1 and 2 choose a load type; any other index leaves it unset.
        if (index == 1) {
            builder.setAdLoadType(TTAdLoadType.LOAD);
        } else if (index == 2) {
            builder.setAdLoadType(TTAdLoadType.PRELOAD);
        }
        // Asynchronous: the result arrives later in onNativeExpressAdLoad or onError on this
        // object.
        ttAdNative.loadExpressDrawFeedAd(builder.build(), this);
    }

    /**
     * Meant to follow onAdReady; if no ads were stored, an empty list is still delivered through
     * onAdEvents.
     */
    @Override
    public void setAd(DrawAdEvents listener) {
        super.setAd(listener);
        List<DrawAd> drawAds = new ArrayList<>();
        if (expressAds != null && !expressAds.isEmpty()) {
            for (TTNativeExpressAd ad : expressAds) {
                // Every wrapper gets the same price, since getPrice reads only the layer config or
                // the first ad's extra info.
                DrawAdWrapper<TTNativeExpressAd> drawAdWrapper = new DrawAdWrapper<>(ad, 2, adHolder, getPrice());
                drawAds.add(drawAdWrapper);

                ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                    @Override
                    public void onVideoLoad() {
                        AdLog.logDebug("onVideoLoad");
                    }

                    @Override
                    public void onVideoError(int errorCode, int extraCode) {
                        // Video failures are reported as load failures, keeping the SDK error code
                        // and appending the extra code to the message.
                        AdLog.logDebugWithCode("onVideoError", getAdType());
                        if (adHolder.getListener() != null) {
                            adHolder.getListener().onAdFailedToLoad(new LoadAdError(errorCode, "广告渲染错误：" + extraCode));
                        }
                    }

                    @Override
                    public void onVideoAdStartPlay() {
                        AdLog.logDebug("onVideoAdStartPlay");
                        if (adHolder.getListener() != null) {
                            adHolder.getListener().onVideoAdStartPlay();
                        }
                    }

                    @Override
                    public void onVideoAdPaused() {
                        AdLog.logDebug("onVideoAdPaused");
                        if (adHolder.getListener() != null) {
                            adHolder.getListener().onVideoAdPaused();
                        }
                    }

                    @Override
                    public void onVideoAdContinuePlay() {
                        AdLog.logDebug("onVideoAdContinuePlay");
                        if (adHolder.getListener() != null) {
                            adHolder.getListener().onVideoAdContinuePlay();
                        }
                    }

                    @Override
                    public void onProgressUpdate(long current, long duration) {
                    }

                    @Override
                    public void onVideoAdComplete() {
                        AdLog.logDebug("onVideoAdComplete");
                        if (adHolder.getListener() != null) {
                            adHolder.getListener().onVideoAdComplete();
                        }
                    }

                    @Override
                    public void onClickRetry() {
                        AdLog.logDebug("onClickRetry");
                    }
                });
                //是否可以终止视频播放
                ad.setCanInterruptVideoPlay(true);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        AdLog.logDebug("onAdClicked");
                        if (adHolder.getListener() != null) {
                            adHolder.getListener().onAdClicked();
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        AdLog.logDebug("onAdShow");
                        if (adHolder.getListener() != null) {
                            // A show from the SDK is reported to the holder's listener as an
                            // impression.
                            adHolder.getListener().onAdImpression();
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                        AdLog.logDebugWithCode("onRenderFail", getAdType());
                        if (adHolder.getListener() != null) {
                            adHolder.getListener().onAdFailedToLoad(new LoadAdError(code, "广告渲染错误：" + message));
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        AdLog.logDebug("onRenderSuccess");
                        if (adHolder.getListener() != null) {
                            // Each ad reports its own wrapper when its view renders, separately
                            // from the list sent at the end of setAd.
                            adHolder.getListener().onAdEvent(drawAdWrapper);
                        }
                    }
                });
            }
        }
        // The new list replaces sdkAds as a whole and goes to the holder's listener only if one is
        // set; the per-ad listeners above can still fire later.
        sdkAds = drawAds;
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdEvents(sdkAds);
        }
    }

    @Override
    public int getAdType() {
        return 2;
    }

    @Override
    public float getPrice() {
        // With a bidding type other than 3, a layers array with exactly one entry is the fixed
        // price, so {150} gives 150. With bidding type 3, the first ad's media extra info is read
        // for an Integer under "price". Every other case falls back to the base class price.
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
        // A null or empty result counts as a failure with code -301, and expressAds keeps its
        // earlier value.
        if (list == null || list.isEmpty()) {
            if (null != listener) {
                listener.onAdError(this, -301, "加载无效", getAdType());
            }
            return;
        }
        // Stored before onAdReady so that a setAd or getPrice that follows sees these ads.
        expressAds = list;
        if (listener != null) {
            listener.onAdReady(this);
        }
    }
}
