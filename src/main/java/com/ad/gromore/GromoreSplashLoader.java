/*
 * Loads a GroMore splash ad and exposes it as a FeedAd through a SplashAdWrapper. init requires an
 * Activity, sizes the slot from the request config or the screen, and loads immediately with no
 * wait for SDK configuration. The load callbacks report readiness (d), timeout (e) or failure to
 * the load listener. setAd then attaches a listener that forwards each display event to the
 * adHolder listener and delivers the wrapper. destroy releases the SDK ad and nulls it, which
 * makes a later setAd return early.
 */
package com.ad.gromore;

import android.app.Activity;
import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.FeedAd;
import com.ad.provider.AdLoadListener;
import com.ad.loader.AdTask;
import com.ad.loader.TrackInfo;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.listener.FeedAdListener;
import com.ad.nativead.ListenerHolder;
import com.ad.nativead.SplashAdWrapper;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.ad.util.StringUtils2;
import com.bytedance.msdk.adapter.util.UIUtils;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdListener;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotSplash;

public class GromoreSplashLoader extends AdTask<FeedAdListener, FeedAd> implements GMSplashAdLoadCallback {
    public GMSplashAd splashAd;

    /**
     * -1 stays as the button type when no config is given; otherwise getMaxAge supplies it.
     */
    public int splashButtonType = -1;
    /**
     * Kept for init, where a positive width or height overrides the screen size.
     */
    public AdRequestConfig slotConfig;

    public GromoreSplashLoader(PosHolder adHolder, AdRequestConfig config, AdEventReporter reporter) {
        super(adHolder, reporter);
        if (config != null) {
            this.slotConfig = config;
            priority = config.getLimit();
            splashButtonType = config.getMaxAge();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        super.init(context, listener);
        // Unlike the reward loader, a wrong context throws instead of reporting through the
        // listener.
        if (!(context instanceof Activity)) {
            throw new RuntimeException("加载Gromore开屏需要使用Activity作为context");
        }
        splashAd = new GMSplashAd((Activity) context, getAdName());

        GMAdSlotSplash.Builder builder = new GMAdSlotSplash.Builder();

        // Each side falls back on its own, so width 720 with height 0 asks for 720 by the full
        // screen height. The timeout is fixed at 3500 and the download type comes from priority.
        GMAdSlotSplash slotSplash = builder
                .setImageAdSize((slotConfig != null && slotConfig.getWidth() > 0) ? slotConfig.getWidth() : UIUtils.getScreenWidth(context), (slotConfig != null && slotConfig.getHeight() > 0) ? slotConfig.getHeight() : UIUtils.getScreenHeight(context))
                .setTimeOut(3500)
                .setSplashButtonType(splashButtonType)
                .setDownloadType(priority)
                .build();
        splashAd.loadAd(slotSplash, this);
    }

    @Override
    public void setAd(FeedAdListener listener) {
        super.setAd(listener);
        // super.setAd still runs, but without a loaded splashAd no listener is attached and
        // nothing is delivered.
        if (splashAd == null) return;
        // Clicks are forwarded as onAdVideoStart, shows as the no-argument onAdError, skips as
        // onAdShow and dismissal as onAdVideoEnd on the holder's listener.
        splashAd.setAdSplashListener(new GMSplashAdListener() {
            @Override
            public void a() {
                AdLog.log("onAdClicked", 8);
                if (getClickHolder(GromoreSplashLoader.this).getListener() != null) {
                    getClickCallbackHolder(GromoreSplashLoader.this).getListener().onAdVideoStart();
                }
            }

            @Override
            public void b() {
                AdLog.log("onAdShow", 8);
                if (getShowHolder(GromoreSplashLoader.this).getListener() != null) {
                    getShowCallbackHolder(GromoreSplashLoader.this).getListener().onAdError();
                }
            }

            @Override
            public void a(AdError adError) {
                AdLog.log("onAdShowFail " + adError.code + adError.message + adError.thirdSdkErrorMessage, 8);
                if (getShowFailHolder(GromoreSplashLoader.this).getListener() != null) {
                    // Show failures go out as a LoadAdError built from the SDK code and the
                    // prefixed messages.
                    getShowFailCallbackHolder(GromoreSplashLoader.this).getListener().onAdError(new LoadAdError(adError.code, "广告播放错误：" + adError.message + adError.thirdSdkErrorMessage));
                }
            }

            @Override
            public void c() {
                AdLog.log("onAdSkip", 8);
                if (getSkipHolder(GromoreSplashLoader.this).getListener() != null) {
                    getSkipCallbackHolder(GromoreSplashLoader.this).getListener().onAdShow();
                }
            }

            @Override
            public void d() {
                AdLog.log("onAdDismiss", 8);
                if (getDismissHolder(GromoreSplashLoader.this).getListener() != null) {
                    getDismissCallbackHolder(GromoreSplashLoader.this).getListener().onAdVideoEnd();
                }
            }
        });
        // getPrice() is evaluated once here and stored in the wrapper; kind 1 is used for the
        // splash tracker lookup.
        sdkAd = new SplashAdWrapper<>(splashAd, getAdType(), adHolder, getPrice());
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(sdkAd);
        }
    }

    @Override
    public void a(AdError adError) {
        AdLog.log("onError " + adError.code + adError.message + adError.thirdSdkErrorMessage, 8);
        if (listener != null) {
            // Load failures pass the SDK code with the SDK and third-party messages joined.
            listener.onAdError(this, adError.code, adError.message + adError.thirdSdkErrorMessage, getAdType());
        }
    }

    public static ListenerHolder<FeedAdListener> getClickHolder(GromoreSplashLoader loader) {
        return loader.adHolder;
    }

    /**
     * Holder and CallbackHolder pairs return the same adHolder, so each null check guards the call
     * that follows it.
     */
    public static ListenerHolder<FeedAdListener> getClickCallbackHolder(GromoreSplashLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<FeedAdListener> getShowHolder(GromoreSplashLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<FeedAdListener> getShowCallbackHolder(GromoreSplashLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<FeedAdListener> getShowFailHolder(GromoreSplashLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<FeedAdListener> getShowFailCallbackHolder(GromoreSplashLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<FeedAdListener> getSkipHolder(GromoreSplashLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<FeedAdListener> getSkipCallbackHolder(GromoreSplashLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<FeedAdListener> getDismissHolder(GromoreSplashLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<FeedAdListener> getDismissCallbackHolder(GromoreSplashLoader loader) {
        return loader.adHolder;
    }

    @Override
    public int getAdType() {
        return 8;
    }

    @Override
    public float getPrice() {
        // Pricing mirrors the other loaders: a positive cached ecpm first, else the first
        // tracker's numeric event, or the placement setting when that tracker is null. A parsed
        // value of 0 falls back to super.getPrice().
        if (ecpm > 0) {
            return ecpm;
        }
        if (splashAd != null) {
            trackers = AdPriceHelper.getEcpmList(splashAd, reporter, 1);
            if (trackers.size() > 0) {
                TrackInfo info = trackers.get(0);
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
        // Readiness goes to the load listener only; delivery waits for setAd.
        if (listener != null) {
            listener.onAdReady(this);
        }
    }

    @Override
    public void e() {
        AdLog.log("onAdLoadTimeout", 8);
        if (listener != null) {
            // A load timeout is reported with code -302, the same code the reward loader uses for
            // video errors.
            listener.onAdError(this, -302, "广告播放错误：加载超时", getAdType());
        }
    }
}
