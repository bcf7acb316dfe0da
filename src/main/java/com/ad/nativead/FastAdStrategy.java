/*
 * Routes each AdProvider entry point to one loader from com.ad.loader2, except loadAd, which
 * rejects. Every building method constructs its loader, calls init with the context and listener,
 * and only then passes System.currentTimeMillis() to setTimeoutMillis. No loader is kept in a
 * field, so each call works on a new object. getAdType tags this class's errors with 3.
 */
package com.ad.nativead;

import android.content.Context;
import android.view.ViewGroup;

import com.ad.adManager.AdRequestConfig;
import com.ad.provider.AdLoadListener;
import com.ad.provider.AdProvider;
import com.ad.report.AdEventReporter;
import com.ad.loader.AdFailure;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.loader2.FastBannerLoader;
import com.ad.loader2.FullScreenVideoAdLoader;
import com.ad.loader2.InterstitialAdLoader;
import com.ad.loader2.KsDrawAdLoader;
import com.ad.loader2.KsFeedAdLoader;
import com.ad.loader2.KsFullScreenAdLoader;
import com.ad.loader2.KsSceneCheckLoader;
import com.ad.loader2.NativeAdLoader2;
import com.ad.loader2.RewardVideoAdLoader;

public class FastAdStrategy implements AdProvider {
    @Override
    public int getAdType() {
        return 3;
    }

    @Override
    public void showAd(Context context, PositionCache.PosHolder source, AdRequestConfig config, ViewGroup adContainer, AdLoadListener adListener, AdEventReporter adSettings) {

        // showAd ignores config and adContainer; the banner loader receives only the position
        // holder and reporter.
        FastBannerLoader fastBannerLoader = new FastBannerLoader(source, adSettings);
        fastBannerLoader.init(context, adListener);
        fastBannerLoader.setTimeoutMillis(System.currentTimeMillis());

    }

    @Override
    public void loadAd(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        // Builds nothing and reports -109 directly to the listener, with an AdFailure wrapping the
        // position.
        adListener.onAdError(new AdFailure(source), -109, "快手不支持bannerAd", getAdType());
    }

    @Override
    public void preload(Context context, PositionCache.PosHolder source, AdLoadListener adListener) {
        // preload has no config or reporter, so the scene-check loader is built from the position
        // alone.
        KsSceneCheckLoader ksSceneCheckLoader = new KsSceneCheckLoader(source);
        ksSceneCheckLoader.init(context, adListener);
        ksSceneCheckLoader.setTimeoutMillis(System.currentTimeMillis());

    }

    @Override
    public void destroyAd(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {

        // destroyAd builds and initialises a RewardVideoAdLoader; nothing is released here.
        RewardVideoAdLoader ksSceneCheckLoader = new RewardVideoAdLoader(source, adSettings);
        ksSceneCheckLoader.init(context, adListener);
        ksSceneCheckLoader.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void pauseAd(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        NativeAdLoader2 nativeAdLoader2 = new NativeAdLoader2(source, config, adSettings);
        nativeAdLoader2.init(context, adListener);
        nativeAdLoader2.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void resumeAd(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        // The feed loader also takes the context in its constructor, not only in init.
        KsFeedAdLoader ksFeedAdLoader = new KsFeedAdLoader(context, source, config, adSettings);
        ksFeedAdLoader.init(context, adListener);
        ksFeedAdLoader.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void reportShow(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {

        KsDrawAdLoader ksDrawAdLoader = new KsDrawAdLoader(source, config, adSettings);
        ksDrawAdLoader.init(context, adListener);
        ksDrawAdLoader.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void reportClick(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        KsFullScreenAdLoader ksDrawAdLoader = new KsFullScreenAdLoader(source, adSettings);
        ksDrawAdLoader.init(context, adListener);
        ksDrawAdLoader.setTimeoutMillis(System.currentTimeMillis());
    }

    @Override
    public void reportClose(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {

        AdTask adTask;
        // sceneId 13 selects the full-screen video loader; 14 and every other value build
        // InterstitialAdLoader, so the last two branches behave the same.
        if (source.sceneId == 13) {
            FullScreenVideoAdLoader interstitialAdLoader = new FullScreenVideoAdLoader(source, config, adSettings);
            interstitialAdLoader.init(context, adListener);
            adTask = interstitialAdLoader;

        } else if (source.sceneId == 14) {
            InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader(source, config, adSettings);
            interstitialAdLoader.init(context, adListener);
            adTask = interstitialAdLoader;
        } else {
            InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader(source, config, adSettings);
            interstitialAdLoader.init(context, adListener);
            adTask = interstitialAdLoader;
        }
        // The timestamp is set once on whichever task was chosen, after its init, through the
        // shared AdTask type.
        adTask.setTimeoutMillis(System.currentTimeMillis());
    }


}
