/*
 * Holds a ready banner view for the SDK's BannerAd interface: the view is fixed at construction
 * and returned as is, and the interaction listener is only stored for callers to set and read.
 */
package com.mob.ad.plugins.twentytwo.banner;

import android.view.View;

import com.mob.adsdk.banner.BannerAd;
import com.mob.adsdk.banner.BannerInteractionListener;

public class GGBannerAd implements BannerAd {

    private BannerInteractionListener interactionListener;
    private View adView;

    public GGBannerAd(View adView) {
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
    public void setInteractionListener(BannerInteractionListener listener) {
        this.interactionListener = listener;
    }
}
