/*
 * Banner callbacks: the loaded ad, plus show, click and close events.
 */
package com.ad.listener;

import com.ad.api.BannerAd;

/**
 * BANNER
 */
public interface BannerAdListener extends AdLoadListener<BannerAd> {
    void onAdShow();

    void onAdLoaded(BannerAd ad);

    void onAdClicked();

    void onAdClosed();
}
