// Stands for Huawei Ads Kit (com.huawei.hms.ads, not served): an ad service, a plain stand-in
// with only the members the app calls. A rewarded ad; the stand-in has none, so a load reports "no ad" through
// onRewardAdFailedToLoad on the main thread.
package com.huawei.hms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.AdParam;

public class RewardAd {
    private RewardAdListener rewardAdListener;

    public RewardAd(Context context, String adId) {
    }

    public void setRewardAdListener(RewardAdListener listener) {
        this.rewardAdListener = listener;
    }

    public void loadAd(AdParam param, RewardAdLoadListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onRewardAdFailedToLoad(AdParam.NO_AD));
        }
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void show(android.app.Activity activity) {
    }

    public void destroy() {
        rewardAdListener = null;
    }
}
