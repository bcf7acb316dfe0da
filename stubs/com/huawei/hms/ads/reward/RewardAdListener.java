// Stands for Huawei Ads Kit (com.huawei.hms.ads, not served): an ad service, a plain stand-in
// with only the members the app calls. Events of a rewarded ad.
package com.huawei.hms.ads.reward;

public interface RewardAdListener {
    void onRewardAdLoaded();

    void onRewardAdFailedToLoad(int errorCode);

    void onRewardAdOpened();

    void onRewardAdClosed();

    void onRewarded(Reward reward);

    void onRewardAdLeftApp();

    void onRewardAdCompleted();

    void onRewardAdStarted();
}
