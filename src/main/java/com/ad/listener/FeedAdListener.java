/*
 * Feed callbacks for load, show, click, close, video start/end, plus an argument-less onAdError
 * overload.
 */
package com.ad.listener;

import com.ad.api.FeedAd;

public interface FeedAdListener extends AdLoadListener<FeedAd> {
    void onAdShow();

    void onAdLoaded(FeedAd ad);

    void onAdClicked();

    void onAdClosed();

    void onAdVideoStart();

    void onAdVideoEnd();

    void onAdError();
}
