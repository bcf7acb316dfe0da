// Stands for Huawei Ads Kit (com.huawei.hms.ads, not served): an ad service, a plain stand-in
// with only the members the app calls. An interstitial ad; the stand-in has none, so a load reports "no ad" through onAdFailed on the
// main thread.
package com.huawei.hms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdParam param) {
        final AdListener listener = adListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed(AdParam.NO_AD));
        }
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void show(android.app.Activity activity) {
    }
}
