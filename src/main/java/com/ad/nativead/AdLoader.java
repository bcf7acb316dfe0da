/*
 * Declares the loading entry points an ad loader exposes: one per ad format, plus a bid load, a
 * draw preload and a provider setup call. Most take a Context, a media id, an AdRequestConfig and
 * a listener whose type differs per method. Callers must pass the exact listener type each
 * signature names, since no single callback type is shared.
 */
package com.ad.nativead;

import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.listener.BannerAdListener;
import com.ad.listener.ContentAdListener;
import com.ad.listener.DrawAdEvents;
import com.ad.listener.FeedAdListener;
import com.ad.listener.InterstitialAdListener;
import com.ad.listener.NativeAdLoadListener;
import com.ad.listener.NativeExpressLoadListener;
import com.ad.listener.RewardAdListener2;
import com.ad.listener.RewardInterstitialListener;
import com.ad.listener.SplashAdListener;
import com.ad.provider.AdProvider;

/**
 * Loads the different ad formats for a media id.
 */
public interface AdLoader {

    void loadBanner(Context context, String mediaID, AdRequestConfig config, final BannerAdListener listener);

    void loadSplash(Context context, String mediaID, AdRequestConfig config, final DrawAdEvents listener);


    void loadNative(Context context, String mediaID, AdRequestConfig config, final NativeExpressLoadListener listener);


    void loadFullScreen(Context context, String mediaID, AdRequestConfig config, final SplashAdListener listener);


    void loadInterstitial(Context context, String mediaID, AdRequestConfig config, final InterstitialAdListener listener);


    void loadReward(Context context, String mediaID, AdRequestConfig config, final NativeAdLoadListener listener);

    void loadDraw(Context context, String mediaID, AdRequestConfig adRequestConfig, final RewardAdListener2 listener);

    void loadFeed(Context context, String mediaID, AdRequestConfig config, final FeedAdListener listener);

    /**
     * Unlike the other loads, this one takes a position id and no AdRequestConfig.
     */
    void loadBid(Context context, String posId, final ContentAdListener listener);

    void preloadDraw(Context context, String mediaID, RewardAdListener2 listener);


    /**
     * Takes both an ad id and a media id alongside the request config.
     */
    void loadWithConfig(Context context, String adID, String mediaID, AdRequestConfig config, final RewardInterstitialListener listener);

    void configure(AdProvider adProvider);


}
