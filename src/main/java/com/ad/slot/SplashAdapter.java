/*
 * Loads a splash ad through the openadsdk SDK and passes its events on to the framework. init
 * sizes an AdSlot from the request config and falls back to 1080 by 1920. It then starts a load
 * with a 3500 timeout, and the SDK answers through onSplashAdLoad, onError or onTimeout, each of
 * which reports to the AdLoadListener. setAd runs after a successful load: it attaches interaction
 * listeners, a download listener for some ads and click-eye listeners to splashAd, wraps it in
 * sdkAd and notifies the holder's listener.
 */
package com.ad.slot;

import android.content.Context;
import android.view.View;

import com.ad.adManager.AdRequestConfig;
import com.ad.api.FeedAd;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.listener.FeedAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.SplashAdWrapper;
import com.ad.util.AdDisplayUtil;
import com.ad.util.AdLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ISplashClickEyeListener;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.Map;

public class SplashAdapter extends AdTask<FeedAdListener, FeedAd> implements TTAdNative.SplashAdListener {
    /**
     * Null when the constructor gets no config; init checks it for null before every use and picks
     * defaults otherwise.
     */
    public AdRequestConfig adConfig;
    /**
     * Set by onSplashAdLoad and cleared by destroy; while it is null, setAd only does the
     * superclass binding.
     */
    public TTSplashAd splashAd;
    /**
     * Becomes true when the click-eye animation starts and is never reset in this class.
     */
    public boolean clickEyeStarted;

    public SplashAdapter(PosHolder holder, AdRequestConfig adConfig, AdEventReporter eventReporter) {
        super(holder, eventReporter);
        if (adConfig != null) {
            adConfig.getMaxAge();
            // The limit and offset become priority and index; init later uses index to choose the
            // load type.
            this.priority = adConfig.getLimit();
            this.index = adConfig.getOffset();
            this.adConfig = adConfig;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        splashAd = null;
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        // AdTask stores context and listener here, and the load callbacks below use them to report
        // back.
        super.init(context, listener);
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
        // Width and height fall back on their own: a config with width 720 and height 0 gives 720
        // by 1920.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(getAdName())
                .setImageAcceptedSize(adConfig != null && adConfig.getWidth() > 0 ? adConfig.getWidth() : 1080, adConfig != null && adConfig.getHeight() > 0 ? adConfig.getHeight() : 1920); // 1080 * 1920
        // The same dimensions, converted by AdDisplayUtil, become the express view size.
        builder.setExpressViewAcceptedSize(AdDisplayUtil.convertSize(context, adConfig != null && adConfig.getWidth() > 0 ? adConfig.getWidth() : 1080.0f), AdDisplayUtil.convertSize(context, adConfig != null && adConfig.getHeight() > 0 ? adConfig.getHeight() : 1920.0f));
        // When both scale and ratio are positive, they replace that express size, with ratio as
        // the width argument and scale as the height.
        if (adConfig != null && adConfig.getScale() > 0.0f && adConfig.getRatio() > 0.0f) {
            builder.setExpressViewAcceptedSize(adConfig.getRatio(), adConfig.getScale());
        }
        // As in the rewarded adapter, 1 means a normal load, 2 a preload, and anything else leaves
        // the load type unset.
        switch (index) {
            case 1:
                builder.setAdLoadType(TTAdLoadType.LOAD);
                break;
            case 2:
                builder.setAdLoadType(TTAdLoadType.PRELOAD);
                break;
        }
        // If the timeout expires, the SDK calls onTimeout instead of onSplashAdLoad.
        adNative.loadSplashAd(builder.build(), this, 3500); //设置超时时间
    }

    @Override
    public void setAd(FeedAdListener feedAdListener) {
        super.setAd(feedAdListener);
        if (splashAd == null) {
            return;
        }
        // Events go to whichever method of the holder's listener is called inside each callback;
        // adHolder and its listener are checked for null every time.
        splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AdLog.logWithType("onAdClicked", 2);
                AdLog.logWithType("isSupportFloat", 2);
                if (adHolder != null && adHolder.getListener() != null) {
                    adHolder.getListener().onAdVideoStart();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                AdLog.logWithType("onAdShow", 2);
                if (adHolder != null && adHolder.getListener() != null) {
                    adHolder.getListener().onAdError();
                }
            }

            @Override
            public void onAdSkip() {
                AdLog.logWithType("onAdSkip", 2);
                if (adHolder != null && adHolder.getListener() != null) {
                    adHolder.getListener().onAdShow();
                }
            }

            @Override
            public void onAdTimeOver() {
                AdLog.logWithType("onAdTimeOver", 2);
                if (adHolder != null && adHolder.getListener() != null) {
                    adHolder.getListener().onAdVideoEnd();
                }
            }
        });
        // A download listener is attached only for interaction type 4; it only logs and does not
        // forward anything.
        if (splashAd.getInteractionType() == 4) {
            splashAd.setDownloadListener(new TTAppDownloadListener() {
                public boolean downloadStarted = false;

                @Override
                public void onIdle() {
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    AdLog.logWithType("onDownloadActive", 2);
                    if (!downloadStarted) {
                        downloadStarted = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    AdLog.logWithType("onDownloadPaused", 2);
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    AdLog.logWithType("onDownloadFailed", 2);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    AdLog.logWithType("onDownloadFinished", 2);
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    AdLog.logWithType("onInstalled", 2);
                }
            });
        }
        // Animation start records clickEyeStarted before notifying the listener, so the flag is
        // already set when the listener runs.
        splashAd.setSplashClickEyeListener(new ISplashClickEyeListener() {
            @Override
            public void onSplashClickEyeAnimationStart() {
                AdLog.log("onSplashClickEyeAnimationStart ");
                clickEyeStarted = true;
                if (adHolder != null && adHolder.getListener() != null) {
                    adHolder.getListener().onAdClicked();
                }
            }

            @Override
            public void onSplashClickEyeAnimationFinish() {
                AdLog.log("onSplashClickEyeAnimationFinish ");
                if (adHolder != null && adHolder.getListener() != null) {
                    adHolder.getListener().onAdClosed();
                }
            }

            @Override
            public boolean isSupportSplashClickEye(boolean support) {
                AdLog.log("isSupportSplashClickEye ： " + support);
                // Always answers false, whatever support the SDK reports.
                return false;
            }
        });
        // The price is read after the load, so under bidding type 3 it can use the price from the
        // SDK's media extra info.
        sdkAd = new SplashAdWrapper<>(splashAd, getAdType(), adHolder, getPrice());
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
        // Same rule as the rewarded adapter: a single configured layer such as {8.0} gives 8.0
        // when the bidding type is not 3, while type 3 reads the Integer under "price" and falls
        // back to super.getPrice() when it is missing.
        if (config.biddingType != 3) {
            PosHolder posHolder = config;
            if (posHolder.layers != null && posHolder.layers.length == 1) {
                return posHolder.layers[0];
            }
        } else if (splashAd != null) {
            Map<String, Object> infoMap = splashAd.getMediaExtraInfo();
            if (infoMap != null) {
                Integer price = (Integer) infoMap.get("price");
                return price == null ? super.getPrice() : price;
            }
        }
        return super.getPrice();
    }

    @Override
    public void onError(int code, String message) {
        // The code and message are logged before being passed to the AdLoadListener together with
        // this task.
        AdLog.logWithType("onError " + code + message, 2);
        if (listener != null) {
            listener.onAdError(this, code, message, getAdType());
        }
    }

    @Override
    public void onTimeout() {
        AdLog.logWithType("onTimeout", 2);
        if (listener != null) {
            // A timeout is reported with code -302 and is told apart from other failures only by
            // its message.
            listener.onAdError(this, -302, "广告播放错误：加载超时", getAdType());
        }
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        // The ad is stored before onAdReady, so setAd and getPrice can see it once readiness is
        // reported.
        splashAd = ad;
        if (listener != null) {
            listener.onAdReady(this);
        }
    }
}
