/*
 * Holds the state of one interstitial ad behind the SDK's InterstitialAd interface: the listener
 * given at construction, an eCPM set from outside, and a settable interaction listener, with no
 * behaviour beyond storing these.
 */
package com.mob.ad.plugins.four.inter;

import com.mob.adsdk.interstitial.InteractionListener;
import com.mob.adsdk.interstitial.InterstitialAd;
import com.mob.adsdk.interstitial.InterstitialAdListener;

public class GDTInterstitialAd  implements InterstitialAd {
    private InterstitialAdListener adListener;
    /**
     * Stays 0 until setECPM is called; getECPM returns whatever was last set.
     */
    private int ecpm;
    private InteractionListener interactionListener;

    public GDTInterstitialAd(InterstitialAdListener adListener){
        this.adListener = adListener;
    }
    @Override
    public int getECPM() {
        return ecpm;
    }

    @Override
    public InteractionListener getInteractionListener() {
        return interactionListener;
    }

    public void setECPM(int i) {
        ecpm = i;
    }

    @Override
    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }
}
