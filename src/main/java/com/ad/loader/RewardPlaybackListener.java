/*
 * Wraps the caller's RewardInterstitialListener during a reward load and may swap in an
 * interstitial. When the reward ad's price arrives, it checks for a pricier placement and either
 * starts a code-5 bidding load judged by BiddingCallback or hands the reward ad over. A load error
 * starts a code-5 fallback load through InterstitialCallback. videoCached and biddingStarted are
 * shared with BiddingCallback, so the cached-video callback reaches the listener once the bidding
 * outcome is known.
 */
package com.ad.loader;

import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.RewardAd2;
import com.ad.report.AdEventReporter;
import com.ad.listener.RewardBiddingListener;
import com.ad.listener.RewardInterstitialListener;
import com.ad.util.AdLog;

public class RewardPlaybackListener implements RewardBiddingListener {
    public final RewardInterstitialListener listener;
    public final String posId;
    public final AdEventReporter reporter;
    public final Context context;
    public final AdRequestConfig config;
    public final PlaybackController playback;
    /**
     * Set when the reward ad reports through onAdError(RewardAd2); BiddingCallback reads it to
     * decide whether to pass that call on.
     */
    public boolean videoCached;
    /**
     * True from the start of the bidding load until BiddingCallback gets a price or an error.
     */
    public boolean biddingStarted;

    public RewardPlaybackListener(PlaybackController playback, RewardInterstitialListener listener, String posId,
                                  AdEventReporter reporter, Context context, AdRequestConfig config) {
        this.playback = playback;
        this.listener = listener;
        this.posId = posId;
        this.reporter = reporter;
        this.context = context;
        this.config = config;
        videoCached = false;
        biddingStarted = false;
    }

    /**
     * Left empty because the reward ad reaches the listener from onPriceReceived or
     * BiddingCallback instead.
     */
    @Override
    public void onAdLoaded(RewardAd2 ad) {

    }

    @Override
    public void onPriceReceived(RewardAd2 ad, float price) {
        boolean needLoad = playback.isNeedLoadFullScreenVideo(posId, price, reporter);
        if (needLoad) {
            biddingStarted = true;
            MultiLevelLoader loader2 = new MultiLevelLoader(context, posId, config, null, 5, playback.initializer, new BiddingCallback(this, price, ad), playback.createReporter(posId));
            loader2.load();
        } else {
            listener.onAdLoaded(ad);
        }
    }

    @Override
    public void onAdShow() {
        listener.onAdShow();
    }

    @Override
    public void onAdError(LoadAdError error) {
        MultiLevelLoader loader2 = new MultiLevelLoader(context, posId, config, null, 5, playback.initializer, new InterstitialCallback(this), playback.createReporter(posId));
        loader2.load();
    }

    @Override
    public void onAdClicked() {
        listener.onAdClicked();
    }

    @Override
    public void onAdError(RewardAd2 ad) {
        videoCached = true;
        AdLog.debug("isNeedLoadFullScreenVideo onVideoCached " + biddingStarted);
        // While bidding runs the call is held back; BiddingCallback repeats it if the reward ad
        // wins.
        if (!biddingStarted) {
            listener.onAdError(ad);
        }
    }

    @Override
    public void onAdSkip() {
        listener.onAdSkip();
    }

    @Override
    public void onAdClosed() {
        listener.onAdClosed();
    }

    @Override
    public void onRewardVerify() {
        listener.onRewardVerify();
    }
}
