/*
 * Loads one SDK rewarded ad for a position and hands it on, wrapped with its floor and current
 * price. init registers two listeners. A RewardAdLoadListener, passed to loadAd, reports load
 * success or failure to the AdTask load listener, while a RewardAdListener set on the ad forwards
 * playback events to the holder's listener. After a successful load, setAd wraps the SDK ad and
 * delivers it, and destroy releases it.
 */
package com.ad.huawei;

import android.content.Context;

import com.ad.adManager.LoadAdError;
import com.ad.api.RewardAd2;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.listener.RewardAdListener2;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.RewardAdWrapper;
import com.ad.util.AdLog;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.reward.Reward;
import com.huawei.hms.ads.reward.RewardAd;
import com.huawei.hms.ads.reward.RewardAdListener;
import com.huawei.hms.ads.reward.RewardAdLoadListener;

public class RewardAdapter extends AdTask<RewardAdListener2, RewardAd2> {
    public RewardAd rewardAd;

    /**
     * No request config is taken, so this adapter has no per-request settings.
     */
    public RewardAdapter(PositionCache.PosHolder ph, AdEventReporter reporter) {
        super(ph, reporter);
    }

    @Override
    public void destroy() {
        // Parent cleanup runs first. rewardAd is null when init never ran.
        super.destroy();
        if (rewardAd != null) {
            rewardAd.destroy();
        }
    }

    @Override
    public int getAdType() {
        return 7;
    }

    @Override
    public float getPrice() {
        // Fixed single-layer pricing applies only when the bidding type is 1. biddingType 1 with
        // layers {4} gives 4, while biddingType 0 or two layers use the AdTask price.
        if (config.biddingType == 1 && config.layers != null && config.layers.length == 1) {
            return config.layers[0];
        } else {
            return super.getPrice();
        }
    }

    @Override
    public void init(Context c, AdLoadListener listener) {
        this.listener = listener;
        rewardAd = new RewardAd(c, getAdName());
        // This load outcome listener is kept separate from the display listener below, and only
        // talks to the AdTask load listener.
        final RewardAdLoadListener adLoadListener = new RewardAdLoadListener() {
            @Override
            public void onRewardedLoaded() {
                if (RewardAdapter.this.listener != null) {
                    RewardAdapter.this.listener.onAdReady(RewardAdapter.this);
                }
            }

            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                AdLog.log("onAdFailed " + errorCode + " : " + getAdName(), 7);
                if (RewardAdapter.this.listener != null) {
                    RewardAdapter.this.listener.onAdError(RewardAdapter.this, errorCode, "华为广告加载失败", getAdType());
                }
            }
        };
        // Each display event is forwarded to the holder's listener only when the holder has one.
        rewardAd.setRewardAdListener(new RewardAdListener() {
            @Override
            public void onRewardAdLoaded() {
                AdLog.print("onRewardAdLoaded s");
            }

            @Override
            public void onRewardAdFailedToLoad(int errorCode) {
                AdLog.print("onRewardAdFailedToLoad");
                if (adHolder.getListener() != null) {
                    // A failure reported here goes to the holder's listener as a LoadAdError with
                    // the SDK error code, not to the load listener.
                    adHolder.getListener().onAdError(new LoadAdError(errorCode, "华为广告加载失败"));
                }
            }

            @Override
            public void onRewardAdOpened() {
                AdLog.print("onRewardAdOpened");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onRewardVerify();
                }
            }

            @Override
            public void onRewardAdClosed() {
                AdLog.print("onRewardAdClosed");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdSkip();
                }
            }

            @Override
            public void onRewarded(Reward reward) {
                AdLog.print("onRewarded");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdShow();
                }
            }

            @Override
            public void onRewardAdLeftApp() {
                AdLog.print("onRewardAdLeftApp");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdClosed();
                }
            }

            @Override
            public void onRewardAdCompleted() {
                AdLog.print("onRewardAdCompleted");
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdClicked();
                }
            }

            @Override
            public void onRewardAdStarted() {
                AdLog.print("onRewardAdStarted");
            }
        });
        AdParam adParam = new AdParam.Builder().build();
        rewardAd.loadAd(adParam, adLoadListener);
    }

    @Override
    public void setAd(RewardAdListener2 rewardListener) {
        super.setAd(rewardListener);
        // The wrapper carries ad type 7, the floor price from the AdTask and the price from
        // getPrice above.
        sdkAd = new RewardAdWrapper<>(rewardAd, 7, getFloorPrice(), getPrice(), adHolder);
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(sdkAd);
            adHolder.getListener().onAdError(sdkAd);
        }
    }
}
