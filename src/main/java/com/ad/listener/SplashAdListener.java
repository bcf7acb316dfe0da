/*
 * Splash callbacks: the loaded ad plus show, click, skip, close and timeout events.
 */
package com.ad.listener;

import com.ad.api.SplashAd;

public interface SplashAdListener extends AdLoadListener<SplashAd> {
    void onAdShow();

    void onAdLoaded(SplashAd splashAd);

    void onAdClicked();

    void onAdSkip();

    void onAdClosed();

    void onAdTimeout();
}
