/*
 * Routes AdProvider entry points to Huawei adapters from com.ad.huawei. Four of the nine entry
 * methods build an adapter and call init with the context and listener. The other five report -109
 * through an AdFailure wrapping the position and build nothing. No method here calls
 * setTimeoutMillis, and getAdType tags errors with 7.
 */
package com.ad.nativead;

import android.content.Context;
import android.view.ViewGroup;

import com.ad.adManager.AdRequestConfig;
import com.ad.provider.AdLoadListener;
import com.ad.provider.AdProvider;
import com.ad.report.AdEventReporter;
import com.ad.huawei.BannerAdapter;
import com.ad.huawei.InterstitialAdapter;
import com.ad.huawei.NativeAdapter;
import com.ad.huawei.RewardAdapter;
import com.ad.loader.AdFailure;
import com.ad.loader.PositionCache;

public class HwAdStrategy implements AdProvider {
    @Override
    public int getAdType() {
        return 7;
    }

    @Override
    public void showAd(Context context, PositionCache.PosHolder source, AdRequestConfig config, ViewGroup adContainer, AdLoadListener adListener, AdEventReporter adSettings) {


        // showAd ignores its container and rejects before anything is built.
        adListener.onAdError(new AdFailure(source), -109, "不支持HW开屏", getAdType());

    }

    @Override
    public void loadAd(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        // loadAd builds the banner adapter from the position, config and reporter.
        BannerAdapter bannerAdapter = new BannerAdapter(source, config, adSettings);
        bannerAdapter.init(context, adListener);

    }

    @Override
    public void preload(Context context, PositionCache.PosHolder source, AdLoadListener adListener) {

        adListener.onAdError(new AdFailure(source), -109, "HW不支持内容视频", getAdType());
    }

    @Override
    public void destroyAd(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        // destroyAd builds the reward adapter, which takes no config.
        RewardAdapter rewardAdapter = new RewardAdapter(source, adSettings);
        rewardAdapter.init(context, adListener);

    }

    @Override
    public void pauseAd(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        // pauseAd builds the native adapter with the same three inputs as the banner one.
        NativeAdapter nativeAdapter = new NativeAdapter(source, config, adSettings);
        nativeAdapter.init(context, adListener);
    }

    @Override
    public void resumeAd(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        // resumeAd, reportShow and reportClick all reject with -109 and build nothing.
        adListener.onAdError(new AdFailure(source), -109, "HW不支持模板信息流", getAdType());

    }

    @Override
    public void reportShow(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        adListener.onAdError(new AdFailure(source), -109, "HW不支持DRAW", getAdType());

    }

    @Override
    public void reportClick(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        adListener.onAdError(new AdFailure(source), -109, "HW不支持全屏", getAdType());

    }

    @Override
    public void reportClose(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        // Always builds the interstitial adapter; sceneId is not consulted here.
        InterstitialAdapter interstitialAdapter = new InterstitialAdapter(source, config, adSettings);
        interstitialAdapter.init(context, adListener);
    }
}
