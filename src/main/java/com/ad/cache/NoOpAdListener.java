/*
 * Implements the AdxAd and RewardAdListener2 callbacks with empty bodies, so every event is
 * dropped. The position passed to the constructor is not stored.
 */
package com.ad.cache;

import com.ad.adManager.LoadAdError;
import com.ad.api.RewardAd2;
import com.ad.listener.RewardAdListener2;

public class NoOpAdListener implements AdxAd, RewardAdListener2 {

    public NoOpAdListener(String position) {

    }

    @Override
    public void onAdShow() {

    }

    @Override
    public void onAdError(LoadAdError error) {

    }

    @Override
    public void onAdLoaded(RewardAd2 rewardAd) {

    }

    @Override
    public void onAdClicked() {

    }

    /**
     * This onAdError overload takes a RewardAd2, next to the LoadAdError one; both do nothing.
     */
    @Override
    public void onAdError(RewardAd2 rewardAd) {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdSkip() {

    }

    @Override
    public void onRewardVerify() {

    }
}
