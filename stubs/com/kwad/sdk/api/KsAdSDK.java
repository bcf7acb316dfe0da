// Stands for the Kuaishou ad SDK (com.kwad.sdk.api, not served): an ad service, a plain stand-in
// with only the members the app calls. Started once; hands out the load manager, whose
// loads report "no fill".
package com.kwad.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class KsAdSDK {
    static final int NO_FILL = 40003;
    private static SdkConfig config;
    private static KsLoadManager loadManager;

    private KsAdSDK() {
    }

    public static synchronized void init(Context context, SdkConfig sdkConfig) {
        config = sdkConfig;
        loadManager = new NoFillLoadManager();
    }

    /** Null until init has run. */
    public static synchronized KsLoadManager getLoadManager() {
        return loadManager;
    }

    private static final class NoFillLoadManager implements KsLoadManager {
        private final Handler main = new Handler(Looper.getMainLooper());

        private void noFill(ErrorListener listener) {
            main.post(() -> listener.onError(NO_FILL, "no fill"));
        }

        @Override
        public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener listener) {
            noFill(listener);
        }

        @Override
        public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
            noFill(listener);
        }

        @Override
        public void loadInterstitialAd(KsScene scene, InterstitialAdListener listener) {
            noFill(listener);
        }

        @Override
        public void loadDrawAd(KsScene scene, DrawAdListener listener) {
            noFill(listener);
        }

        @Override
        public void loadConfigFeedAd(KsScene scene, FeedAdListener listener) {
            noFill(listener);
        }

        @Override
        public void loadNativeAd(KsScene scene, NativeAdListener listener) {
            noFill(listener);
        }

        @Override
        public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener listener) {
            noFill(listener);
        }
    }
}
