/*
 * Gives AdProvider entry points Gromore loaders from com.ad.gromore, with getAdType 8 tagging
 * errors. Every building method constructs its loader, calls init with the context and listener,
 * and then hands setTimeoutMillis the current wall-clock time. No loader is kept in a field, so
 * each call works on a new object. reportClose is the only method that chooses among loaders, and
 * it does so by the position's sceneId.
 */
package com.ad.nativead;

import android.content.Context;
import android.view.ViewGroup;

import com.ad.adManager.AdRequestConfig;
import com.ad.provider.AdLoadListener;
import com.ad.provider.AdProvider;
import com.ad.gromore.FullScreenAdLoader;
import com.ad.gromore.GromoreFullVideo;
import com.ad.gromore.GromoreInterstitial;
import com.ad.gromore.GromoreInterstitialFull;
import com.ad.gromore.GromoreNativeLoader;
import com.ad.gromore.GromoreRewardLoader;
import com.ad.gromore.GromoreSplashLoader;
import com.ad.gromore.RewardAdLoader;
import com.ad.report.AdEventReporter;
import com.ad.loader.AdFailure;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;

/**
 * Maps each AdProvider entry point to one Gromore loader; preload and reportShow reject with
 * -109 instead.
 */
public class NativeAdStrategy implements AdProvider {
    @Override
    public int getAdType() {
        return 8;
    }

    @Override
    public void showAd(Context context, PositionCache.PosHolder source, AdRequestConfig config, ViewGroup adContainer, AdLoadListener adListener, AdEventReporter adSettings) {

        // showAd ignores adContainer; the splash loader gets only the position, config and
        // reporter.
        GromoreSplashLoader gromoreSplashLoader = new GromoreSplashLoader(source, config, adSettings);
        gromoreSplashLoader.init(context, adListener);
        gromoreSplashLoader.setTimeoutMillis(System.currentTimeMillis());


    }

    @Override
    public void loadAd(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        // loadAd builds the full-screen loader.
        FullScreenAdLoader fullScreenAdLoader = new FullScreenAdLoader(source, config, adSettings);
        fullScreenAdLoader.init(context, adListener);
        fullScreenAdLoader.setTimeoutMillis(System.currentTimeMillis());

    }

    @Override
    public void preload(Context context, PositionCache.PosHolder source, AdLoadListener adListener) {
        // The rejection carries an AdFailure wrapping the position and reaches the listener
        // directly within this call.
        adListener.onAdError(new AdFailure(source), -109, "Gromore不支持ContentAllianceAd", getAdType());

    }

    @Override
    public void destroyAd(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        // destroyAd builds a GromoreRewardLoader; nothing is released here.
        GromoreRewardLoader gromoreSplashLoader = new GromoreRewardLoader(source, config, adSettings);
        gromoreSplashLoader.init(context, adListener);
        gromoreSplashLoader.setTimeoutMillis(System.currentTimeMillis());


    }

    @Override
    public void pauseAd(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        // This loader and the RewardAdLoader in resumeAd also take the context in their
        // constructors.
        GromoreNativeLoader gromoreNativeLoader = new GromoreNativeLoader(context, source, config, adSettings);
        gromoreNativeLoader.init(context, adListener);
        gromoreNativeLoader.setTimeoutMillis(System.currentTimeMillis());

    }

    @Override
    public void resumeAd(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        RewardAdLoader gromoreSplashLoader = new RewardAdLoader(context, source, config, adSettings);
        gromoreSplashLoader.init(context, adListener);
        gromoreSplashLoader.setTimeoutMillis(System.currentTimeMillis());

    }

    @Override
    public void reportShow(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        adListener.onAdError(new AdFailure(source), -109, "Gromore不支持Draw信息流", getAdType());

    }

    @Override
    public void reportClick(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        // reportClick builds GromoreFullVideo.
        GromoreFullVideo gromoreSplashLoader = new GromoreFullVideo(source, config, adSettings);
        gromoreSplashLoader.init(context, adListener);
        gromoreSplashLoader.setTimeoutMillis(System.currentTimeMillis());

    }

    @Override
    public void reportClose(Context context, PositionCache.PosHolder source, AdRequestConfig config, AdLoadListener adListener, AdEventReporter adSettings) {
        AdTask adTask;
        // sceneId 13 selects GromoreInterstitialFull; 14 and all other values build
        // GromoreInterstitial, so those two branches are identical.
        if (source.sceneId == 13) {
            GromoreInterstitialFull gromoreInterstitialFull = new GromoreInterstitialFull(source, config, adSettings);
            gromoreInterstitialFull.init(context, adListener);
            adTask = gromoreInterstitialFull;

        } else if (source.sceneId == 14) {
            GromoreInterstitial gromoreInterstitialFull = new GromoreInterstitial(source, config, adSettings);
            gromoreInterstitialFull.init(context, adListener);
            adTask=gromoreInterstitialFull;
        } else {
            GromoreInterstitial gromoreInterstitialFull = new GromoreInterstitial(source, config, adSettings);
            gromoreInterstitialFull.init(context, adListener);
            adTask=gromoreInterstitialFull;
        }
        // The timestamp is applied once after the branch, through the AdTask type, following init
        // as in the other methods.
        adTask.setTimeoutMillis(System.currentTimeMillis());
    }
}
