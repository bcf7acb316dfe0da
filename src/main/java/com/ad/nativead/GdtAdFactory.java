/*
 * Maps the AdProvider entry points to GDT ad adapters, one adapter class per supported entry
 * point. Each builds its adapter from the position holder, config and reporter as that adapter
 * accepts them, calls init with the load listener, then stamps the current time through
 * setTimeoutMillis. preload, reportShow and reportClick are unsupported and report onAdError
 * immediately with code -109 and type 1.
 */
package com.ad.nativead;

import android.content.Context;
import android.view.ViewGroup;

import com.ad.adManager.AdRequestConfig;
import com.ad.adapter.BannerAd;
import com.ad.adapter.NativeExpressAd;
import com.ad.adapter.InterstitialAd;
import com.ad.adapter.NativeAdAdapter;
import com.ad.adapter.RewardVideoAdapter;
import com.ad.adapter.SplashAdAdapter;
import com.ad.loader.AdFailure;
import com.ad.loader.PositionCache;
import com.ad.provider.AdLoadListener;
import com.ad.provider.AdProvider;
import com.ad.report.AdEventReporter;

public class GdtAdFactory implements AdProvider {
    /**
     * Provider type 1, matching the type passed in each error callback below.
     */
    @Override
    public int getAdType() {
        return 1;
    }

    @Override
    public void showAd(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, ViewGroup rootView, AdLoadListener loadListener, AdEventReporter reporter) {
        // The splash adapter is built from holder and reporter only.
        SplashAdAdapter splashAdAdapter = new SplashAdAdapter(holder, reporter);
        splashAdAdapter.init(adManager, loadListener);
        splashAdAdapter.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void loadAd(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        BannerAd bannerAdapter = new BannerAd(holder, config, reporter);
        bannerAdapter.init(adManager, loadListener);
        bannerAdapter.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void preload(Context adManager, PositionCache.PosHolder holder, AdLoadListener loadListener) {
        // The error is reported synchronously and no adapter is created.
        loadListener.onAdError(new AdFailure(holder), -109, "GDT不支持ContentAllianceAd" ,1);
    }

    @Override
    public void destroyAd(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        // The reward video adapter is built without config.
        RewardVideoAdapter rewardVideoAdapter = new RewardVideoAdapter(holder, reporter);
        rewardVideoAdapter.init(adManager, loadListener);
        rewardVideoAdapter.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void pauseAd(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        // pauseAd serves native ads through NativeAdAdapter, built with the config.
        NativeAdAdapter nativeAdAdapter = new NativeAdAdapter(holder, config, reporter);
        nativeAdAdapter.init(adManager, loadListener);
        nativeAdAdapter.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void resumeAd(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        // NativeExpressAd also receives the Context at construction, in addition to the one given
        // to init.
        NativeExpressAd feedAdapter = new NativeExpressAd(adManager, holder, config, reporter);
        feedAdapter.init(adManager, loadListener);
        feedAdapter.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void reportShow(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        loadListener.onAdError(new AdFailure(holder), -109, "GDT不支持Draw信息流" ,1);
    }

    @Override
    public void reportClick(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        // Full-screen requests fail immediately on this network.
        loadListener.onAdError(new AdFailure(holder), -109, "GDT不支持全屏广告" ,1);
   }

    @Override
    public void reportClose(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        // A null config is replaced by a default built one, so InterstitialAd always receives a
        // non-null config; the other entry points pass config through as given.
        if (config == null) {
            config = new AdRequestConfig.Builder().build();
        }
        InterstitialAd interstitialAdapter = new InterstitialAd(holder, config, reporter);
        interstitialAdapter.init(adManager, loadListener);
        interstitialAdapter.setTimeoutMillis(System.currentTimeMillis());
    }
}
