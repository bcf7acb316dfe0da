/*
 * Wraps a loaded Google Mobile Ads interstitial behind the SDK's InterstitialAd interface. The
 * constructor stores the proxy, the Google ad and the load listener, and showAd passes straight
 * through to the Google ad's show(). No price is reported, and the interaction listener is only
 * stored here and handed back on request.
 */
package com.mob.ad.plugins.twentytwo.inter;

import android.app.Activity;

import com.mob.adsdk.interstitial.InteractionListener;
import com.mob.adsdk.interstitial.InterstitialAd;
import com.mob.adsdk.interstitial.InterstitialAdListener;

public class GGInterstitialAd implements InterstitialAd {
    private InterstitialAdProxy adInfo;
    private InteractionListener interactionListener;
    private InterstitialAdListener listener;
    private com.google.android.gms.ads.InterstitialAd gmsAd;
    public GGInterstitialAd(InterstitialAdProxy adInfo, com.google.android.gms.ads.InterstitialAd gmsAd, InterstitialAdListener listener) {
        this.adInfo = adInfo;
        this.gmsAd = gmsAd;
        this.listener = listener;
    }

    @Override
    public int getECPM() {
        // Always -1, whatever the ad, so no eCPM reaches callers through this wrapper.
        return -1;
    }

    @Override
    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    public void showAd(Activity activity) {
        gmsAd.show();
    }
}
