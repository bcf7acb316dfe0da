/*
 * Holds a banner ad's view, fixed at construction, and a settable interaction listener, returning
 * both unchanged through the SDK's BannerAd interface with no behaviour of its own.
 */
package com.mob.ad.plugins.thirteen.banner;

import android.view.View;

import com.mob.adsdk.banner.BannerAd;
import com.mob.adsdk.banner.BannerInteractionListener;

public class BDBannerAd implements BannerAd {
    private View adView;
    private BannerInteractionListener interactionListener;

    public BDBannerAd(View adView){
        this.adView = adView;
    }
    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public BannerInteractionListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public void setInteractionListener(BannerInteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }
}
