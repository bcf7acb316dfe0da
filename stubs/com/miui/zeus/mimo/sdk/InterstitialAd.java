// Stands for Xiaomi's Mimo ad SDK (com.miui.zeus.mimo.sdk, not served): an ad service, a plain
// stand-in with only the members the app calls. An interstitial ad: a load has no ad to give, so it
// fails on the main thread, unless a test's own call to setFill made the network fill; a filled ad,
// shown, is seen and then closed by the user.
package com.miui.zeus.mimo.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static boolean fill;

    private boolean loaded;

    public interface InterstitialAdLoadListener {
        void onAdLoadFailed(int errorCode, String errorMsg);

        void onAdLoadSuccess();
    }

    public interface InterstitialAdInteractionListener {
        void onAdClick();

        void onAdShow();

        void onAdClosed();

        void onRenderFail(int code, String msg);

        void onVideoStart();

        void onVideoPause();

        void onVideoResume();

        void onVideoEnd();
    }

    /** For a test: whether the network has an ad to give from now on. */
    public static void setFill(boolean hasAd) {
        fill = hasAd;
    }

    public void loadAd(String tagId, InterstitialAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = fill;
            if (loaded) {
                listener.onAdLoadSuccess();
            } else {
                listener.onAdLoadFailed(-300, "no ad");
            }
        });
    }

    public void show(Activity activity, InterstitialAdInteractionListener listener) {
        if (!loaded) {
            listener.onRenderFail(-400, "not loaded");
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onAdShow);
        main.post(listener::onAdClosed);
    }

    public void destroy() {
        loaded = false;
    }
}
