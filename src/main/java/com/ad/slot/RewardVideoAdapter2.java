/*
 * Loads a rewarded video through the openadsdk SDK and passes its events on to the ad framework.
 * init builds an AdSlot and starts the load, with this object as the SDK listener.
 * onRewardVideoAdLoad stores the ad and reports readiness to the AdLoadListener. A later setAd
 * call attaches interaction and download listeners, wraps the ad in sdkAd and notifies the
 * holder's listener. The videoCached flag is shared by onRewardVideoCached and setAd, so the cache
 * event reaches the holder listener whichever of the two runs first.
 */
package com.ad.slot;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.RewardAd2;
import com.ad.provider.AdLoadListener;
import com.ad.wrapper.SplashWrapper;
import com.ad.report.AdEventReporter;
import com.ad.listener.RewardAdListener2;
import com.ad.listener.RewardBiddingListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.RewardAdWrapper;
import com.ad.util.AdLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.Map;

public class RewardVideoAdapter2 extends AdTask<RewardAdListener2, RewardAd2> implements TTAdNative.RewardVideoAdListener {

    /**
     * Set once the SDK reports the video cached and never cleared here; setAd reads it, since that
     * callback may come before binding.
     */
    public boolean videoCached;
    /**
     * Null until onRewardVideoAdLoad delivers an ad, and null again after destroy; setAd and
     * getPrice check it before use.
     */
    public TTRewardVideoAd rewardVideoAd;

    /**
     * Without a config, priority and index keep their inherited values, so init sets a load type
     * only if the inherited index is 1 or 2.
     */
    public RewardVideoAdapter2(PosHolder holder, AdRequestConfig adConfig, AdEventReporter eventReporter) {
        super(holder, eventReporter);
        if (adConfig != null) {
            this.priority = adConfig.getLimit();
            this.index = adConfig.getOffset();
        }
    }

    @Override
    public void destroy() {
        // The SDK ad is dropped after the superclass cleanup, so a later setAd stops at its null
        // check.
        super.destroy();
        rewardVideoAd = null;
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        // Kept here because onError and onRewardVideoAdLoad report back through listener.
        this.context = context;
        this.listener = listener;
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
        // The express size is fixed at 500 by 500 and the orientation is vertical, whatever the
        // request config says.
        final AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(getAdName())
                .setExpressViewAcceptedSize(500, 500)
                .setOrientation(TTAdConstant.VERTICAL);
        // An index of 1 asks for a normal load and 2 for a preload; any other value leaves the
        // load type unset on the builder.
        switch (index) {
            case 1:
                builder.setAdLoadType(TTAdLoadType.LOAD);
                break;
            case 2:
                builder.setAdLoadType(TTAdLoadType.PRELOAD);
                break;
        }
        // Asynchronous: the result comes back to this object in onRewardVideoAdLoad or onError.
        adNative.loadRewardVideoAd(builder.build(), this);
    }

    @Override
    public void setAd(RewardAdListener2 rewardAdListener) {
        super.setAd(rewardAdListener);
        if (rewardVideoAd == null) {
            AdLog.log("onRewardVideoCached null");
            return;
        }
        // Each SDK event is logged and forwarded to whichever method of the holder's listener is
        // called inside it; the listener is looked up again on every event and skipped when null.
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                AdLog.log("onAdShow");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onRewardVerify();
                }
            }

            @Override
            public void onAdVideoBarClick() {
                AdLog.log("onAdVideoBarClick");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdClosed();
                }
            }

            @Override
            public void onAdClose() {
                AdLog.log("onAdClose");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdSkip();
                }
            }

            @Override
            public void onVideoComplete() {
                AdLog.log("onVideoComplete");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdClicked();
                }
            }

            @Override
            public void onVideoError() {
                AdLog.log("onVideoError");
                if (adHolder.getListener() != null) {
                    // A playback failure reaches the listener as a LoadAdError with code -302.
                    adHolder.getListener().onAdError(new LoadAdError(-302, "广告播放错误"));
                }
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                // The reward details only go to the log; the listener call below takes no
                // arguments, so they never reach it.
                String s = "verify:" + rewardVerify + " amount:" + rewardAmount +
                        " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                AdLog.log("onRewardVerify" + s);
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdShow();
                }
            }

            @Override
            public void onRewardArrived(boolean rewardValid, int rewardType, Bundle extraInfo) {
                // This event is only logged; nothing is forwarded.
                AdLog.log("onRewardVerify" +  rewardValid+ rewardType+ extraInfo);
            }

            @Override
            public void onSkippedVideo() {
                AdLog.log("onSkippedVideo");
                adHolder.getListener();
            }
        });
        // Download progress is only logged, to AdLog and to Logcat under the DML tag; no listener
        // is told about it.
        rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                AdLog.log("onDownloadActive");
                Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                AdLog.log("onDownloadPaused");
                Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                AdLog.log("onDownloadFailed");
                Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                AdLog.log("onDownloadFinished");
                Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                AdLog.log("onInstalled");
                Log.d("DML", "onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);
            }
        });
        // The price is computed once here and given both to the wrapper and, below, to the bidding
        // delegate.
        sdkAd = new RewardAdWrapper<>(rewardVideoAd, 2,getFloorPrice(), getPrice(), adHolder);
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(sdkAd);
            // The bid price is reported only when the listener is a SplashWrapper whose delegate
            // is a RewardBiddingListener.
            if (adHolder.getListener() instanceof SplashWrapper && ((SplashWrapper) adHolder.getListener()).getDelegate() instanceof RewardBiddingListener) {
                ((RewardBiddingListener) ((SplashWrapper) adHolder.getListener()).getDelegate()).onPriceReceived(sdkAd, getPrice());
            }
            //视频已在绑定前缓存完成时，在此补发缓存回调
            if (videoCached){
                AdLog.log("b onRewardVideoCached ");
                adHolder.getListener().onAdError(sdkAd);
            }
        }
    }
    @Override
    public int getAdType() {
        return 2;
    }

    @Override
    public float getPrice() {
        // For a bidding type other than 3, the configured layer is used only when there is exactly
        // one: layers {12.0} gives 12.0, while two layers fall back to super.getPrice(). Type 3
        // reads an Integer stored under "price" in the SDK's media extra info.
        if (config.biddingType != 3) {
            PosHolder posHolder = config;
            if (posHolder.layers != null && posHolder.layers.length == 1) {
                return posHolder.layers[0];
            }
        } else if (rewardVideoAd != null) {
            Map<String, Object> infoMap = rewardVideoAd.getMediaExtraInfo();
            if (infoMap != null) {
                Integer price = (Integer) infoMap.get("price");
                // A missing price key falls back to the superclass price, just like a null map or
                // a missing ad does.
                return price == null ? super.getPrice() : price;
            }
        }
        return super.getPrice();
    }

    @Override
    public void onError(int code, String message) {
        // Load failures go to the AdLoadListener from init, tagged with this task and its ad type;
        // with no listener, the error is dropped.
        if (listener != null) {
            listener.onAdError(this, code, message, getAdType());
        }
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        AdLog.log("onRewardVideoAdLoad");
        // The ad is stored before onAdReady, so anything that reacts to readiness can already
        // reach it.
        this.rewardVideoAd = ad;
        if (listener != null) {
            listener.onAdReady(this);
        }
    }

    @Override
    public void onRewardVideoCached() {
        // The no-argument version only logs; the cache state is tracked in the overload that takes
        // the ad.
        AdLog.log("onRewardVideoCached no use");
    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ad) {
        AdLog.log("onRewardVideoCached");
        // The flag is set even when nothing is bound yet, so setAd can repeat the notification
        // later; if binding has already happened, the listener is told here with the current
        // sdkAd.
        videoCached = true;
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdError(sdkAd);
        }
    }
}
