/*
 * Maps the AdProvider entry points to Baidu ad wrappers. Each supported entry point builds one
 * wrapper from the position holder (plus config and reporter where the wrapper takes them), calls
 * init with the load listener, then stamps setTimeoutMillis with the current time. loadAd, preload
 * and reportShow are unsupported and report onAdError at once with code -109 and type 6.
 */
package com.ad.nativead;

import android.content.Context;
import android.view.ViewGroup;

import com.ad.adManager.AdRequestConfig;
import com.ad.baidu.BaiduFeedAdapter;
import com.ad.baidu.BaiduFeedAd;
import com.ad.baidu.BaiduFullScreenVideoAdapter;
import com.ad.baidu.BaiduInterstitialAdapter;
import com.ad.baidu.BaiduRewardVideoAd;
import com.ad.baidu.BaiduRewardVideoAdapter;
import com.ad.baidu.BaiduSplashAd;
import com.ad.loader.AdFailure;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.provider.AdLoadListener;
import com.ad.provider.AdProvider;
import com.ad.report.AdEventReporter;

public class BaiduAdFactory implements AdProvider {
    /**
     * Provider type 6, the same value passed as the last argument of every onAdError call in this
     * class.
     */
    @Override
    public int getAdType() {
        return 6;
    }

    @Override
    public void showAd(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, ViewGroup rootView, AdLoadListener loadListener, AdEventReporter reporter) {
        // setTimeoutMillis runs after init in every method here, so the stored time is taken once
        // init has returned.
        BaiduSplashAd splashAd = new BaiduSplashAd(holder, config, reporter);
        splashAd.init(adManager, loadListener);
        splashAd.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void loadAd(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        // The failure is reported synchronously through the listener with an AdFailure wrapping
        // the holder, and nothing is loaded.
        loadListener.onAdError(new AdFailure(holder), -109, "BD不支持Banner" ,6);

    }

    @Override
    public void preload(Context adManager, PositionCache.PosHolder holder, AdLoadListener loadListener) {
        loadListener.onAdError(new AdFailure(holder), -109, "BD不支持ContentAllianceAd" ,6);
    }

    @Override
    public void destroyAd(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        // The reward video wrapper takes no request config, so config does not reach this path.
        BaiduRewardVideoAd preloadAd = new BaiduRewardVideoAd(holder, reporter);
        preloadAd.init(adManager, loadListener);
        preloadAd.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void pauseAd(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        // pauseAd builds BaiduFeedAd, while resumeAd below builds BaiduFeedAdapter; both receive
        // the config.
        BaiduFeedAd expressAd = new BaiduFeedAd(holder, config, reporter);
        expressAd.init(adManager, loadListener);
        expressAd.setTimeoutMillis(System.currentTimeMillis());

    }

    @Override
    public void resumeAd(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        BaiduFeedAdapter feedAd = new BaiduFeedAdapter(holder, config, reporter);
        feedAd.init(adManager, loadListener);
        feedAd.setTimeoutMillis(System.currentTimeMillis());

    }

    @Override
    public void reportShow(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        loadListener.onAdError(new AdFailure(holder), -109, "BD不支持Draw信息流" ,6);

    }

    @Override
    public void reportClick(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        // The full-screen video adapter is built from holder and reporter only, without config.
        BaiduFullScreenVideoAdapter nativeAd = new BaiduFullScreenVideoAdapter(holder, reporter);
        nativeAd.init(adManager, loadListener);
        nativeAd.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void reportClose(Context adManager, PositionCache.PosHolder holder, AdRequestConfig config, AdLoadListener loadListener, AdEventReporter reporter) {
        //场景13使用激励广告，其余使用全屏广告
        AdTask splashTask;
        // Scene 13 gets the reward video adapter. Scene 14 and every other scene get
        // BaiduInterstitialAdapter, built with the same arguments.
        if (holder.sceneId == 13) {
            BaiduRewardVideoAdapter rewardAd = new BaiduRewardVideoAdapter(holder, config, reporter);
            splashTask = rewardAd;
            rewardAd.init(adManager, loadListener);
        } else {
            BaiduInterstitialAdapter fullScreenAd;
            if (holder.sceneId == 14) {
                fullScreenAd = new BaiduInterstitialAdapter(holder, config, reporter);
            } else {
                fullScreenAd = new BaiduInterstitialAdapter(holder, config, reporter);
            }
            splashTask = fullScreenAd;
            fullScreenAd.init(adManager, loadListener);
        }
        // Both wrappers are AdTask instances, so the stamp is applied once through the shared type
        // after init.
        splashTask.setTimeoutMillis(System.currentTimeMillis());
    }
}
