/*
 * Maps the AdProvider entry points to Pangle ad adapters. Every entry point except preload builds
 * one adapter, calls init with the load listener, then stamps the current time via
 * setTimeoutMillis. preload reports onAdError at once with code -109 and type 2. reportClose picks
 * one of two adapter types by scene id. The two reward adapters used here are separate classes:
 * RewardVideoAdapter2 for destroyAd and RewardVideoAdapter for the scene-based path.
 */
package com.ad.nativead;

import android.content.Context;
import android.view.ViewGroup;

import com.ad.adManager.AdRequestConfig;
import com.ad.loader.AdFailure;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.provider.AdLoadListener;
import com.ad.provider.AdProvider;
import com.ad.report.AdEventReporter;
import com.ad.slot.SingleExpressAdLoader;
import com.ad.slot.DrawFeedAdLoader;
import com.ad.slot.ExpressBannerAdapter;
import com.ad.slot.FeedAdapter;
import com.ad.slot.FullScreenVideoAdapter;
import com.ad.slot.ExpressFeedAdLoader;
import com.ad.slot.RewardVideoAdapter;
import com.ad.slot.RewardVideoAdapter2;
import com.ad.slot.SplashAdapter;

public class PangleAdFactory implements AdProvider {
    /**
     * Provider type 2, the same value passed to onAdError in preload.
     */
    @Override
    public int getAdType() {
      return 2;
    }

    @Override
    public void showAd(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, ViewGroup rootView, AdLoadListener loadListener, AdEventReporter reporter) {
        // The splash adapter receives holder, config and reporter.
        SplashAdapter splashAdapter = new SplashAdapter(holder, config, reporter);
        splashAdapter.init(adManager, loadListener);
        splashAdapter.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void loadAd(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        // loadAd serves draw feed ads through DrawFeedAdLoader.
        DrawFeedAdLoader drawAdapter = new DrawFeedAdLoader(holder, config, reporter);
        drawAdapter.init(adManager, loadListener);
        drawAdapter.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void preload(Context adManager, PositionCache.PosHolder holder, AdLoadListener loadListener) {
        // This is the only unsupported entry point for this network; the error is reported
        // synchronously.
        loadListener.onAdError(new AdFailure(holder), -109, "穿山甲不支持ContentAllianceAd" ,2);
    }

    @Override
    public void destroyAd(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        // Unlike the GDT and Baidu reward wrappers on this entry point, RewardVideoAdapter2
        // receives the request config.
        RewardVideoAdapter2 rewardVideoAdapter = new RewardVideoAdapter2(holder, config, reporter);
        rewardVideoAdapter.init(adManager, loadListener);
        rewardVideoAdapter.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void pauseAd(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        // FeedAdapter, and ExpressFeedAdLoader in resumeAd, take the Context at construction as
        // well as in init.
        FeedAdapter feedAdapter = new FeedAdapter(adManager, holder, config, reporter);
        feedAdapter.init(adManager, loadListener);
        feedAdapter.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void resumeAd(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        ExpressFeedAdLoader nativeExpressAdapter = new ExpressFeedAdLoader(adManager, holder, config, reporter);
        nativeExpressAdapter.init(adManager, loadListener);
        nativeExpressAdapter.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void reportShow(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        // reportShow builds a single express ad loader with config and reporter.
        SingleExpressAdLoader bannerAdapter = new SingleExpressAdLoader(holder, config, reporter);
        bannerAdapter.init(adManager, loadListener);
        bannerAdapter.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void reportClick(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        // The full-screen video adapter receives the config, unlike the Baidu one.
        FullScreenVideoAdapter fullScreenVideoAdapter = new FullScreenVideoAdapter(holder, config, reporter);
        fullScreenVideoAdapter.init(adManager, loadListener);
        fullScreenVideoAdapter.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void reportClose(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        //场景13和14使用激励视频，其余使用另一种广告
        AdTask splashTask;
        // For example, scene 14 goes to RewardVideoAdapter here, while scene 12 gets
        // ExpressBannerAdapter; Baidu's factory sends only scene 13 to its reward adapter.
        if (holder.sceneId == 13 || holder.sceneId == 14) {
            RewardVideoAdapter rewardVideoAdapter = new RewardVideoAdapter(holder, config, reporter);
            splashTask = rewardVideoAdapter;
            rewardVideoAdapter.init(adManager, loadListener);
        } else {
            ExpressBannerAdapter expressBannerAdapter = new ExpressBannerAdapter(holder, config, reporter);
            splashTask = expressBannerAdapter;
            expressBannerAdapter.init(adManager, loadListener);
        }
        // Both adapters are AdTask instances, so the time stamp is set once through the shared
        // type after init.
        splashTask.setTimeoutMillis(System.currentTimeMillis());
    }
}
