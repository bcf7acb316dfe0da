package com.ad.listener;

import com.ad.adManager.LoadAdError;
import com.ad.api.DrawAd;

import java.util.List;

/**
 * 沉浸式视频（draw）广告回调
 */
public interface DrawAdEvents extends AdLoadListener<DrawAd> {
    void onAdLoaded();

    /** The loaded ads of one request. */
    void onAdEvents(List<DrawAd> list);

    void onAdFailedToLoad(LoadAdError error);

    /** One ad of the batch finished rendering. */
    void onAdEvent(DrawAd ad);

    void onAdOpened();

    void onAdClosed();

    void onAdClicked();

    void onAdImpression();

    void onAdDismissed();

    void onAdRewarded();

    /** A failed load is the same event as onAdFailedToLoad. */
    @Override
    default void onAdError(LoadAdError error) {
        onAdFailedToLoad(error);
    }

    // The video of a draw ad reports its playback; a listener that doesn't follow it ignores it.
    default void onVideoAdStartPlay() {
    }

    default void onVideoAdPaused() {
    }

    default void onVideoAdContinuePlay() {
    }

    default void onVideoAdComplete() {
    }
}
