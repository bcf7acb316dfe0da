/*
 * Exposes a splash ad held by a GdtSplashProxy through the SDK's SplashAd interface: the view and
 * showing are delegated to the proxy, while the interaction listener is stored here.
 */
package com.mob.ad.plugins.four.splash;

import android.view.View;

import com.mob.adsdk.splash.SplashAd;
import com.mob.adsdk.splash.SplashInteractionListener;

public class GDTSplashAd implements SplashAd {
    private SplashInteractionListener interactionListener;
    private GdtSplashProxy wrappedAd;
    /**
     * Public and 0 until outside code assigns it; getExpireTimestamp returns it unchanged.
     */
    public long expireTimestamp = 0l;
    public GDTSplashAd(GdtSplashProxy splashAdProxy){
        wrappedAd = splashAdProxy;
    }

    @Override
    public View getAdView() {
        return wrappedAd.getView();
    }

    @Override
    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    @Override
    public SplashInteractionListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public void setInteractionListener(SplashInteractionListener splashInteractionListener) {
        interactionListener = splashInteractionListener;
    }

    @Override
    public void showAd() {
        wrappedAd.showAd();
    }
}
