/*
 * Relays events from the fallback interstitial load, which starts when the reward load fails, to
 * the listener held by a RewardPlaybackListener; each event goes to a single listener callback.
 */
package com.ad.loader;

import com.ad.adManager.LoadAdError;
import com.ad.api.InterstitialAd2;
import com.ad.listener.InterstitialAdListener;

public class InterstitialCallback implements InterstitialAdListener {
    public final RewardPlaybackListener platform;

    public InterstitialCallback(RewardPlaybackListener rewardPlaybackListener) {
        platform = rewardPlaybackListener;
    }

    @Override
    public void onAdLoaded(InterstitialAd2 ad) {
        // A loaded ad is passed to both onAdLoaded and onAdError, the same pair BiddingCallback
        // uses for a winning interstitial.
        platform.listener.onAdLoaded(ad);
        platform.listener.onAdError(ad);
    }

    @Override
    public void onAdError(LoadAdError error) {
        platform.listener.onAdError(error);
    }

    @Override
    public void onAdShow() {
        platform.listener.onAdClicked();
    }

    @Override
    public void onAdClicked() {
        platform.listener.onAdSkip();
    }

    @Override
    public void onAdClosed() {
        platform.listener.onAdClosed();
    }

    @Override
    public void onAdSkip() {
        platform.listener.onRewardVerify();
    }

    @Override
    public void onAdTimeout() {
        platform.listener.onAdClosed2();
    }
}
