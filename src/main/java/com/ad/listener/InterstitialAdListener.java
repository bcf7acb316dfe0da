/*
 * Interstitial callbacks delivering the loaded ad and its show, click, skip, close and timeout
 * events.
 */
package com.ad.listener;

import com.ad.api.InterstitialAd2;

public interface InterstitialAdListener extends AdLoadListener<InterstitialAd2> {
    void onAdShow();

    void onAdLoaded(InterstitialAd2 ad);

    void onAdClicked();

    void onAdSkip();

    void onAdClosed();

    void onAdTimeout();
}
