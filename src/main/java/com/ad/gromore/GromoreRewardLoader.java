/*
 * Loads a GroMore rewarded video and exposes it as a RewardAd2 through a RewardAdWrapper. init
 * needs an Activity, builds the slot, and either loads now or registers for the SDK configuration
 * callback. The load callbacks e() and f() report readiness and caching. setAd attaches a listener
 * that forwards playback events to the listener held in adHolder, then wraps the ad, announces it
 * and, for bidding delegates, passes the price. Caching may be reported before or after setAd, so
 * the cached flag lets setAd replay it.
 */
package com.ad.gromore;

import android.app.Activity;
import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.RewardAd2;
import com.ad.provider.AdLoadListener;
import com.ad.loader.AdTask;
import com.ad.loader.TrackInfo;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.listener.RewardAdListener2;
import com.ad.listener.RewardBiddingListener;
import com.ad.nativead.ListenerHolder;
import com.ad.nativead.RewardAdWrapper;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.ad.util.StringUtils2;
import com.ad.wrapper.SplashWrapper;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

public class GromoreRewardLoader extends AdTask<RewardAdListener2, RewardAd2> implements GMSettingConfigCallback, GMRewardedAdLoadCallback {
    public GMAdSlotRewardVideo adSlot;

    public GMRewardAd rewardAd;
    /**
     * Records that f() has run, so setAd can replay the cache notice if it arrived before the
     * wrapper existed.
     */
    public boolean cached;

    public GromoreRewardLoader(PosHolder holder, AdRequestConfig config, AdEventReporter reporter) {
        super(holder, reporter);
        // Only priority is taken from the config; it later becomes the slot's download type.
        if (config != null) {
            priority = config.getLimit();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Nulling rewardAd means setAd and d() must not run after destroy, since both call it
        // directly.
        if (rewardAd != null) {
            rewardAd.destroy();
            GMMediationAdSdk.unregisterConfigCallback(this);
        }
        rewardAd = null;
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        // Unlike the native and splash loaders, super.init is not called here; context and
        // listener are stored directly.
        this.context = context;
        this.listener = listener;
        // A non-Activity context is reported as error -103 with ad type 8 and leaves rewardAd
        // null, so no load starts.
        if (!(context instanceof Activity)) {
            listener.onAdError(this, -103, "加载Gromore激励视频需要使用Activity作为context", 8);
            return;
        }

        rewardAd = new GMRewardAd((Activity) context, getAdName());

        adSlot = new GMAdSlotRewardVideo.Builder()
                .setGMAdSlotGDTOption(GMAdOptionUtil.getGMAdSlotGDTOption().build())
                .setGMAdSlotBaiduOption(GMAdOptionUtil.getGMAdSlotBaiduOption().build())
                .setDownloadType(priority)
                .setOrientation(1)
                .build();

        // Same gate as the native loader: load now when the SDK configuration is ready, else
        // register as its callback.
        if (GMMediationAdSdk.configLoadSuccess()) {
            rewardAd.loadAd(adSlot, this);
        } else {
            GMMediationAdSdk.registerConfigCallback(this);
        }
    }

    @Override
    public void setAd(RewardAdListener2 listener) {
        super.setAd(listener);

        // Each event reads the adHolder listener at call time, so a listener swapped in after
        // setAd still receives events.
        rewardAd.setRewardAdListener(new GMRewardedAdListener() {
            @Override
            public void a() {
                AdLog.log("onRewardedAdShow");
                if (getRewardShowHolder(GromoreRewardLoader.this).getListener() != null) {
                    getRewardShowCallbackHolder(GromoreRewardLoader.this).getListener().onAdShow();
                }
            }

            @Override
            public void b() {
                AdLog.log("onRewardedAdShow");
                if (getShowCompleteHolder(GromoreRewardLoader.this).getListener() != null) {
                    getShowCompleteCallbackHolder(GromoreRewardLoader.this).getListener().onAdClosed();
                }
            }

            @Override
            public void a(AdError adError) {
                AdLog.log("onRewardedAdShowFail " + adError.code + adError.message + adError.thirdSdkErrorMessage, 8);
                if (getShowFailHolder(GromoreRewardLoader.this).getListener() != null) {
                    // Show failures are wrapped in a LoadAdError whose message carries the prefix,
                    // the SDK message and the third-party message.
                    getShowFailCallbackHolder(GromoreRewardLoader.this).getListener().onAdError(new LoadAdError(adError.code, "广告播放错误：" + adError.message + adError.thirdSdkErrorMessage));
                }
            }

            @Override
            public void c() {
                AdLog.log("onRewardedAdClosed");
                if (getClosedHolder(GromoreRewardLoader.this).getListener() != null) {
                    getClosedCallbackHolder(GromoreRewardLoader.this).getListener().onAdSkip();
                }
            }


            @Override
            public void e() {
                AdLog.log("onVideoError");
                if (getVideoErrorHolder(GromoreRewardLoader.this).getListener() != null) {
                    // Video errors carry no SDK detail and are reported with the fixed code -302.
                    getVideoErrorCallbackHolder(GromoreRewardLoader.this).getListener().onAdError(new LoadAdError(-302, "广告播放错误"));
                }
            }

            @Override
            public void d() {
                AdLog.log("onVideoComplete");
                if (getVideoCompleteHolder(GromoreRewardLoader.this).getListener() != null) {
                    // Video completion is forwarded as onAdClicked on the holder's listener.
                    getVideoCompleteCallbackHolder(GromoreRewardLoader.this).getListener().onAdClicked();
                }
            }

            @Override
            public void a(RewardItem rewardItem) {
                AdLog.log("onRewardVerify" + rewardItem);
                if (getVerifyHolder(GromoreRewardLoader.this).getListener() != null) {
                    // The RewardItem is only logged; the listener's onRewardVerify takes no
                    // arguments.
                    getVerifyCallbackHolder(GromoreRewardLoader.this).getListener().onRewardVerify();
                }
            }

            @Override
            public void f() {
                AdLog.log("onSkippedVideo");
                getSkipHolder(GromoreRewardLoader.this).getListener();
            }
        });
        // getPrice() here may query the SDK trackers, and it caches a positive result in ecpm for
        // the bidding call below.
        sdkAd = new RewardAdWrapper<>(rewardAd, 8, getFloorPrice(), getPrice(), adHolder);
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(sdkAd);
            // Bidding delegates are reached only through a SplashWrapper listener, and the price
            // is sent after onAdLoaded.
            if (adHolder.getListener() instanceof SplashWrapper) {
                if (((SplashWrapper) adHolder.getListener()).getDelegate() instanceof RewardBiddingListener) {
                    ((RewardBiddingListener) ((SplashWrapper) adHolder.getListener()).getDelegate()).onPriceReceived(sdkAd, getPrice());
                }
            }
            // If the cache callback came first, its notice is replayed now with the new wrapper.
            if (cached) {
                AdLog.log("b onRewardVideoCached ");
                adHolder.getListener().onAdError(sdkAd);
            }
        }

    }

    @Override
    public void a(AdError adError) {
        AdLog.log("onRewardVideoLoadFail " + adError.code + adError.message + adError.thirdSdkErrorMessage, 8);
        if (listener != null) {
            listener.onAdError(this, adError.code, adError.message + adError.thirdSdkErrorMessage, getAdType());
        }
    }

    /**
     * All these accessors return the same adHolder.
     */
    public static ListenerHolder<RewardAdListener2> getRewardShowHolder(GromoreRewardLoader loader) {
        return loader.adHolder;
    }


    /**
     * The Holder and CallbackHolder forms return one object, so the null check on the first guards
     * the call made through the second.
     */
    public static ListenerHolder<RewardAdListener2> getRewardShowCallbackHolder(GromoreRewardLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<RewardAdListener2> getShowFailHolder(GromoreRewardLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<RewardAdListener2> getShowFailCallbackHolder(GromoreRewardLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<RewardAdListener2> getShowCompleteHolder(GromoreRewardLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<RewardAdListener2> getShowCompleteCallbackHolder(GromoreRewardLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<RewardAdListener2> getClosedHolder(GromoreRewardLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<RewardAdListener2> getClosedCallbackHolder(GromoreRewardLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<RewardAdListener2> getVideoCompleteHolder(GromoreRewardLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<RewardAdListener2> getVideoCompleteCallbackHolder(GromoreRewardLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<RewardAdListener2> getVideoErrorHolder(GromoreRewardLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<RewardAdListener2> getVideoErrorCallbackHolder(GromoreRewardLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<RewardAdListener2> getVerifyHolder(GromoreRewardLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<RewardAdListener2> getVerifyCallbackHolder(GromoreRewardLoader loader) {
        return loader.adHolder;
    }

    public static ListenerHolder<RewardAdListener2> getSkipHolder(GromoreRewardLoader loader) {
        return loader.adHolder;
    }

    @Override
    public int getAdType() {
        return 8;
    }

    @Override
    public float getPrice() {
        // Same pricing as the native loader, with kind 3. A cached positive ecpm comes first;
        // otherwise the first tracker's event is used, or the placement setting when that tracker
        // is null. The text is parsed only when numeric and kept only when above 0, so "45" gives
        // 45.0.
        if (ecpm > 0) {
            return ecpm;
        }
        if (rewardAd != null) {
            trackers = AdPriceHelper.getEcpmList(rewardAd, reporter, 3);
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
        // Repeats the load with the slot from init, so rewardAd and adSlot must already exist.
        rewardAd.loadAd(adSlot, this);
    }

    @Override
    public void e() {
        // Signals readiness to the load listener; the ad is only wrapped and delivered once setAd
        // runs.
        if (listener != null) {
            listener.onAdReady(this);
        }
    }

    @Override
    public void f() {
        AdLog.log("onRewardVideoCached");
        // Set before notifying, so a setAd that runs later still replays the notice. sdkAd here is
        // the wrapper from setAd only if setAd has already run.
        cached = true;
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdError(sdkAd);
        }
    }

}
