/*
 * Holds a banner view given at construction and an interaction listener that starts null; the
 * getters return them unchanged.
 */
package com.mob.ad.plugins.four.banner;

import android.view.View;

import com.mob.adsdk.banner.BannerAd;
import com.mob.adsdk.banner.BannerInteractionListener;

public class GDTBannerAd implements BannerAd {

    private View adView;

    private BannerInteractionListener interactionListener;

    public GDTBannerAd(View adView) {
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
        // Only stores the listener; nothing in this class calls it.
        this.interactionListener = listener;
    }
}
