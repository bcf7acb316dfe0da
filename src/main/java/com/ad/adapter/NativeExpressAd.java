/*
 * Loads a batch of native express ad views from the ad SDK and exposes each one as its own ad
 * object. The constructor fixes size, batch count and download-confirm policy, and init starts the
 * load. onADLoaded stores the returned views and reports readiness to the load listener. setAd
 * wraps every view in a holder, attaches a per-view video listener and passes the list to the
 * caller. Later SDK callbacks name a view, and findAd maps it back to its wrapper by identity so
 * the event reaches that ad's own listener. Bidding notices go to every view, while getPrice reads
 * only the first.
 */
package com.ad.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.listener.NativeExpressLoadListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.NativeAdHolder;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.util.AdDisplayUtil;
import com.ad.util.AdLog;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAd extends AdTask<NativeExpressLoadListener, com.ad.api.NativeExpressAd> implements NativeExpressAD.NativeExpressADListener {

    public NativeExpressAD nativeAd;
    /**
     * Set by onADLoaded only when the SDK returns a non-empty list; destroy tears each view down
     * and sets this back to null.
     */
    public List<NativeExpressADView> adViews;
    public final int width;
    public final int height;
    public final int loadCount;
    public DownAPPConfirmPolicy downloadConfirmPolicy = DownAPPConfirmPolicy.Default;

    public NativeExpressAd(Context context, PositionCache.PosHolder positionConfig, AdRequestConfig config, AdEventReporter reporter) {
        super(positionConfig, reporter);
        this.reporter = reporter;
        // With no request config the values are screen width, height -2, three ads, and the
        // Default confirm policy from the field initializer.
        if (config == null) {
            width = (int) AdDisplayUtil.getScreenWidth(context);
            height = -2;
            loadCount = 3;
        } else {
            // A positive config value is used as is; otherwise the fallback applies, so getCount 0
            // gives the screen width and getDelay 0 gives -2.
            width = config.getCount() > 0 ? config.getCount() : (int) AdDisplayUtil.getScreenWidth(context);
            height = config.getDelay() > 0 ? config.getDelay() : -2;
            // Batch size must be 1 to 3: getAdType 2 loads 2, while 0 or 5 load 3.
            loadCount = config.getAdType() <= 3 && config.getAdType() > 0 ? config.getAdType() : 3;
            // A full-screen config keeps Default confirmation; any other config uses NOConfirm.
            downloadConfirmPolicy = config.isFullScreen() ? DownAPPConfirmPolicy.Default : DownAPPConfirmPolicy.NOConfirm;
        }

    }


    @Override
    public void init(Context context, AdLoadListener listener) {
        // Unlike the banner and interstitial tasks, this one runs the base init and accepts any
        // Context, not just an Activity.
        super.init(context, listener);
        this.listener = listener;
        nativeAd = new NativeExpressAD(context, new ADSize(width, height), getAdName(), this);
        nativeAd.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build());
        nativeAd.setDownAPPConfirmPolicy(downloadConfirmPolicy);
        // Asks for loadCount ads in one request; success arrives as a list in onADLoaded.
        nativeAd.loadAD(loadCount);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (adViews != null && !adViews.isEmpty()) {
            for (NativeExpressADView nativeExpressADView : adViews) {
                nativeExpressADView.destroy();
            }
            // Once the list is null, setPrice, setIndex and the type 2 and 3 paths of getPrice
            // skip the views, and a later setAd would build an empty list.
            adViews = null;
        }
    }

    @Override
    public void setAd(NativeExpressLoadListener wrapper) {
        super.setAd(wrapper);
        List<com.ad.api.NativeExpressAd> result = new ArrayList<>();
        if (adViews != null && !adViews.isEmpty()) {
            for (NativeExpressADView nativeExpressADView : adViews) {
                // Every holder gets the same price, read from the first view, along with the
                // request time, reporter and config.
                NativeAdHolder holder = new NativeAdHolder(requestTime, nativeExpressADView, 1, adHolder, reporter, config, getPrice());
                result.add(holder);
                // Each view gets its own media listener. Only onVideoError acts: it finds that
                // view's wrapper and reports the failure to the wrapper's listener. The other
                // stages only log.
                nativeExpressADView.setMediaListener(new NativeExpressMediaListener() {
                    @Override
                    public void onVideoCached(NativeExpressADView nativeExpressADView) {
                        AdLog.logDebugWithCode("onVideoCached ", 1);
                    }

                    @Override
                    public void onVideoComplete(NativeExpressADView nativeExpressADView) {
                        AdLog.logDebugWithCode("onVideoComplete ", 1);
                    }

                    @Override
                    public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
                        AdLog.logDebugWithCode("onVideoError ", 1);
                        // Returns null when the view is not wrapped in sdkAds, and then nothing is
                        // reported.
                        com.ad.api.NativeExpressAd ad = findAdByView(NativeExpressAd.this, nativeExpressADView);
                        if (ad != null && ad.getListener() != null) {
                            ad.getListener().onAdFailed(ad, new LoadAdError(adError.getErrorCode(), "广告播放错误：" + adError.getErrorMsg()));
                        }
                    }

                    @Override
                    public void onVideoInit(NativeExpressADView nativeExpressADView) {
                        AdLog.logDebugWithCode("onVideoInit ", 1);
                    }

                    @Override
                    public void onVideoLoading(NativeExpressADView nativeExpressADView) {
                        AdLog.logDebugWithCode("onVideoLoading ", 1);
                    }

                    @Override
                    public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
                        AdLog.logDebugWithCode("onVideoPageClose ", 1);
                    }

                    @Override
                    public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
                        AdLog.logDebugWithCode("onVideoPageOpen ", 1);
                    }

                    @Override
                    public void onVideoPause(NativeExpressADView nativeExpressADView) {
                        AdLog.logDebugWithCode("onVideoPause ", 1);
                    }

                    @Override
                    public void onVideoReady(NativeExpressADView nativeExpressADView, long duration) {
                        AdLog.logDebugWithCode("onVideoReady ", 1);
                    }

                    @Override
                    public void onVideoStart(NativeExpressADView nativeExpressADView) {
                        AdLog.logDebugWithCode("onVideoStart ", 1);
                    }
                });
            }
        }
        // Replaces sdkAds even when no views were loaded, so the caller then receives an empty
        // list.
        sdkAds = result;
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdsLoaded(sdkAds);
        }
    }

    /**
     * For bidding type 3 every loaded view gets the same truncated win price; for example 8.7 is
     * sent as 8 to each one.
     */
    @Override
    public void setPrice(float winPriceLevel) {
        if (adViews != null && !adViews.isEmpty() && config != null) {
            if (config.biddingType == 3) {
                for (NativeExpressADView adView : adViews) {
                    adView.sendWinNotification((int) winPriceLevel);
                }
            }
        }
    }

    /**
     * Each view gets the loss notice, but the debug line is written once per call, not once per
     * view.
     */
    @Override
    public void setIndex(int winPriceIndex) {
        if (adViews != null && !adViews.isEmpty() && config != null) {
            if (config.biddingType == 3) {
                for (NativeExpressADView adView : adViews) {
                    adView.sendLossNotification(0, winPriceIndex, "");
                }
                AdLog.logDebug("广告位 " + config.placementId + "   竞价失败");
            }
        }
    }

    @Override
    public int getAdType() {
        return 1;
    }

    /**
     * Same rules as the other tasks, but type 2 and 3 read only the first view, so the whole batch
     * shares one price. An empty list or a null first view falls back to the base price.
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
                if (adViews != null && !adViews.isEmpty() && adViews.get(0) != null) {
                    String src = adViews.get(0).getECPMLevel();
                    if (!TextUtils.isEmpty(src) && TextUtils.isDigitsOnly(src)) {
                        int price = Integer.parseInt(src);
                        return  price < 0 ? super.getPrice() : price;
                    }
                }
                break;
            case 3:
                if (adViews != null && !adViews.isEmpty() && adViews.get(0) != null) {
                    int price = adViews.get(0).getECPM();
                    return price < 0 ? super.getPrice() : price;
                }
        }
        return super.getPrice();
    }

    /**
     * Click and close callbacks map the view to its wrapper and notify that wrapper's listener; a
     * view with no wrapper is dropped silently.
     */
    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        AdLog.logDebugWithCode("onADClicked", getAdType());
        com.ad.api.NativeExpressAd ad = findAd(nativeExpressADView);
        if (ad != null && ad.getListener() != null) {
            ad.getListener().onAdClicked(ad);
        }
    }


    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        AdLog.logDebugWithCode("onADClosed", getAdType());
        com.ad.api.NativeExpressAd ad = findAd(nativeExpressADView);
        if (ad != null && ad.getListener() != null) {
            ad.getListener().onAdClosed(ad);
        }
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        AdLog.logDebugWithCode("onADExposure", getAdType());
        com.ad.api.NativeExpressAd ad = findAd(nativeExpressADView);
        if (ad != null && ad.getListener() != null) {
            ad.getListener().onAdLoaded(ad);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        AdLog.logDebug("onADLeftApplication");
    }

    /**
     * A null or empty list is a load failure with code -301 and leaves adViews unchanged;
     * otherwise the list is kept and the load listener is told the task is ready.
     */
    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        if (list == null || list.isEmpty()) {
            if (listener != null) {
                listener.onAdError(this, -301, "加载无效", getAdType());
            }
        } else {
            adViews = list;
            if (listener != null) {
                listener.onAdReady(this);
            }
        }
    }

    /**
     * Whole-batch failures go only to the load listener, since no wrapper exists yet.
     */
    @Override

    public void onNoAD(AdError adError) {
        AdLog.logDebugWithCode("onNoAd " + adError.getErrorCode() + adError.getErrorMsg(), 1);
        if (listener != null) {
            listener.onAdError(this, adError.getErrorCode(), adError.getErrorMsg(), getAdType());
        }
    }

    /**
     * A render failure reaches only the matching ad's listener as code -304, not the load
     * listener.
     */
    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        AdLog.logDebugWithCode("onRenderFail", getAdType());
        com.ad.api.NativeExpressAd ad = findAd(nativeExpressADView);
        if (ad != null && ad.getListener() != null) {
            ad.getListener().onAdFailed(ad, new LoadAdError(-304, "广告渲染错误"));
        }
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        AdLog.logDebugWithCode("onRenderSuccess", getAdType());
    }


    /**
     * Linear search by reference on getAdView. It returns null when sdkAds is null or empty, as
     * for callbacks that arrive before setAd, or when no wrapper holds this view.
     */
    public final com.ad.api.NativeExpressAd findAd(NativeExpressADView nativeExpressADView) {
        if (sdkAds != null && !sdkAds.isEmpty()) {
            for (int i = 0; i < sdkAds.size(); i++) {
                if (sdkAds.get(i).getAdView() == nativeExpressADView) return sdkAds.get(i);
            }
        }
        return null;
    }

    /**
     * Static route to findAd on the given task, with no logic of its own.
     */
    public static com.ad.api.NativeExpressAd findAdByView(NativeExpressAd that, NativeExpressADView nativeExpressADView) {
         return  that.findAd(nativeExpressADView);
    }


}
