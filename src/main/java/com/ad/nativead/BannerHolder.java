package com.ad.nativead;

import com.ad.listener.BannerAdListener;
import com.ad.listener.ViewBindListener;

/**
 * Listener holder for banner ads, with an additional view bind listener.
 */
public class BannerHolder extends ListenerHolder<BannerAdListener> {

    public ViewBindListener bannerListener;

    public void setBannerListener(ViewBindListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    public ViewBindListener getBannerListener() {
        return bannerListener;
    }

}
