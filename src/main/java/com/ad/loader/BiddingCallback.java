/*
 * Receives the outcome of the interstitial bidding load started by RewardPlaybackListener and
 * chooses, by price, between that interstitial and the reward ad already loaded. The winner is
 * handed to the outer listener through onAdLoaded followed by onAdError. Display events are
 * relayed to the same listener.
 */
package com.ad.loader;

import com.ad.adManager.LoadAdError;
import com.ad.api.InterstitialAd2;
import com.ad.api.RewardAd2;
import com.ad.listener.InterstitialBiddingListener;

public class BiddingCallback implements InterstitialBiddingListener {
    public final RewardPlaybackListener platform;
    public final float rewardPrice;
    public final RewardAd2 rewardAd;

    public BiddingCallback(RewardPlaybackListener rewardPlaybackListener, float price, RewardAd2 ad) {
        platform = rewardPlaybackListener;
        rewardPrice = price;
        rewardAd = ad;
    }

    @Override
    public void onAdLoaded(InterstitialAd2 interstitialAd) {

    }

    @Override
    public void onPriceReceived(InterstitialAd2 ad, float maxPrice) {
        // Clearing the flag first lets a later cached-video callback in RewardPlaybackListener
        // reach the listener directly.
        platform.biddingStarted = false;
        // Example: a reward price of 3.0 against a max price of 5.0 picks the interstitial; equal
        // prices keep the reward ad, whose second call waits until its video is cached.
        if (rewardPrice < maxPrice) {
            platform.listener.onAdLoaded(ad);
            platform.listener.onAdError(ad);
        } else {
            platform.listener.onAdLoaded(rewardAd);
            if (platform.videoCached) {
                platform.listener.onAdError(rewardAd);
            }
        }
    }

    @Override
    public void onAdError(LoadAdError error) {
        // A failed bidding load falls back to the reward ad, as if it had won.
        platform.biddingStarted = false;
        platform.listener.onAdLoaded(rewardAd);
        if (platform.videoCached) {
            platform.listener.onAdError(rewardAd);
        }
    }

    @Override
    public void onAdClicked() {
        platform.listener.onAdClicked();
    }

    @Override
    public void onAdSkip() {
        platform.listener.onAdSkip();
    }

    @Override
    public void onAdClosed() {
        platform.listener.onAdClosed();
    }

    @Override
    public void onAdShow() {
        platform.listener.onRewardVerify();
    }

    @Override
    public void onAdTimeout() {
        platform.listener.onAdClosed2();
    }
}
