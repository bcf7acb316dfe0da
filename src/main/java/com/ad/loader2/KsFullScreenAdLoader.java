/*
 * Loads one full-screen video ad for an ad position through the KsAdSDK load manager and exposes
 * it as a SplashAd. init parses the position name and starts the request, and
 * onFullScreenVideoAdLoad keeps the first returned ad only if it is enabled, attaches its
 * interaction listener and reports ready to the AdLoadListener. setAd then wraps the stored ad in
 * a FullScreenAdHolder and passes it to the holder's listener. The single fullScreenAd field is
 * shared by setPrice, getPrice and setAd, and destroy clears it.
 */
package com.ad.loader2;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.LoadAdError;
import com.ad.api.SplashAd;
import com.ad.provider.AdLoadListener;
import com.ad.listener.SplashAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.FullScreenAdHolder;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.List;

/**
 * 快手-全屏视频
 */

public class KsFullScreenAdLoader extends AdTask<SplashAdListener, SplashAd> implements KsLoadManager.FullScreenVideoAdListener {
    /**
     * Holds the first ad of the last non-empty result, even when that ad turned out not to be
     * enabled.
     */
    public KsFullScreenVideoAd fullScreenAd;

    public KsFullScreenAdLoader(PosHolder option, AdEventReporter eventReporter) {
        super(option, eventReporter);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (fullScreenAd != null) {
            fullScreenAd = null;
        }
    }

    @Override
    public void setPrice(float cpm) {
        // The bid price is set only for bidding type 3 and only once an ad is held, truncated to
        // an int.
        if (fullScreenAd != null && config != null && config.biddingType == 3) {
            fullScreenAd.setBidEcpm((int) cpm);
        }
    }

    @Override
    public void init(Context context, AdLoadListener adLoadListener) {
        KsScene scene;
        this.context = context;
        listener = adLoadListener;
        // An empty or over-long digit string cannot be parsed and is treated as a bad position id.
        long posId = -1;
        try {
            // A name that does not parse, for example one too long for a long, leaves posId at -1.
            posId = Long.parseLong(getAdName());
        } catch (NumberFormatException ignored) {
        }
        // Both checks are needed: parseLong accepts a sign, so a name like "-5" parses but fails
        // isDigitsOnly, while a digit string too long to parse fails posId >= 0.
        if (TextUtils.isDigitsOnly(getAdName()) && posId >= 0) {
            scene = new KsScene.Builder(posId).build();
            KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, this);
        } else {
            if (adLoadListener != null) {
                adLoadListener.onAdError(this, -102, "广告位格式错误", getAdType());
            }
        }
    }

    @Override
    public void setAd(SplashAdListener splashAdListener) {
        super.setAd(splashAdListener);
        // The holder wraps the ad as stored now and the price as getPrice returns it at this call.
        sdkAd = new FullScreenAdHolder<>(fullScreenAd, 3, getPrice(), adHolder);
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(sdkAd);
        }
    }

    @Override
    public int getAdType() {
        return 3;
    }

    @Override
    public float getPrice() {
        // 竞价类型 1、2 取配置的单一价格，3 取 SDK 返回的 ecpm
        if (config.biddingType == 1
                || config.biddingType == 2) {
            if (config.layers != null
                    && config.layers.length == 1) {
                return config.layers[0];
            }
        }
        if (config.biddingType == 3) {
            // For bidding type 3 the held ad's ECPM is used; below 1, e.g. 0, the base price is
            // returned instead.
            if (fullScreenAd != null) {
                int ecpm = fullScreenAd.getECPM();
                return ecpm < 1 ? super.getPrice() : ecpm;
            }
        }
        return super.getPrice();

    }

    @Override
    public void onError(int errorCode, String message) {
        if (listener != null) {
            listener.onAdError(this, errorCode, message, getAdType());
        }
    }

    @Override
    public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
        if (list != null && list.size() > 0) {
            // Only the first ad of the list is used, whatever the list's size.
            fullScreenAd = list.get(0);
            // An ad that is null or not enabled is reported as an invalid load (-301) instead of
            // ready.
            if (fullScreenAd != null && fullScreenAd.isAdEnable()) {
                // The interaction listener is attached here at load time; each callback looks up
                // the adHolder listener when the event happens.
                fullScreenAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        AdLog.log("onAdClicked");
                        if (adHolder.getListener() != null) {
                            adHolder.getListener().onAdClicked();
                        }
                    }

                    @Override
                    public void onPageDismiss() {
                        AdLog.log("onPageDismiss");
                        if (adHolder.getListener() != null) {
                            adHolder.getListener().onAdClosed();
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        AdLog.log("onSkippedVideo");
                        if (adHolder.getListener() != null) {
                            // A skip is forwarded as onAdSkip, separate from the close sent by
                            // onPageDismiss.
                            adHolder.getListener().onAdSkip();
                        }
                    }

                     @Override
                     public void onVideoPlayEnd() {
                         AdLog.log("onVideoPlayEnd");
                         if (adHolder.getListener() != null) {
                             // The end of playback is reported to the listener as onAdTimeout.
                             adHolder.getListener().onAdTimeout();
                         }
                     }

                    @Override
                    public void onVideoPlayError(int code, int extra) {
                        AdLog.log("onVideoPlayError");
                        if (adHolder.getListener() != null) {
                            // The SDK's play error code becomes the LoadAdError code, and its
                            // extra value is appended to the message.
                            adHolder.getListener().onAdError(new LoadAdError(code, "广告播放错误：" + extra));
                        }
                    }

                     @Override
                     public void onVideoPlayStart() {
                         AdLog.log("onVideoPlayStart");
                         if (adHolder.getListener() != null) {
                             // The start of playback is reported as the ad being shown.
                             adHolder.getListener().onAdShow();
                         }
                     }

                });
                if (listener != null) {
                    listener.onAdReady(this);
                }
            } else {
                // Without a listener the invalid-load result is dropped.
                if (listener == null) return;
                listener.onAdError(this, -301, "加载无效", getAdType());
            }
        } else {
            if (listener == null) return;
            listener.onAdError(this, -301, "加载无效", getAdType());
        }
    }

    @Override
    public void onFullScreenVideoResult(List<KsFullScreenVideoAd> list) {

    }
}
