// Stands for the Sigmob ad SDK (com.sigmob.windad, not served): an ad service, a plain stand-in
// with only the members the app calls. An interstitial ad; the stand-in has none to show.
package com.sigmob.windad.interstitial;

import android.app.Activity;

public class WindInterstitialAd {
    /** Nothing was loaded, so nothing is shown. */
    public void show(Activity activity, WindInterstitialAdRequest request) {
    }
}
