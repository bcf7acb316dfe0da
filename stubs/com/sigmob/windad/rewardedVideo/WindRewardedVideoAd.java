// Stands for the Sigmob ad SDK (com.sigmob.windad, not served): an ad service, a plain stand-in
// with only the members the app calls. The rewarded video service, one per app; it has no
// ad to show.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;

public class WindRewardedVideoAd {
    private static final WindRewardedVideoAd INSTANCE = new WindRewardedVideoAd();

    private WindRewardedVideoAdListener listener;

    public static WindRewardedVideoAd sharedInstance() {
        return INSTANCE;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Nothing was loaded, so nothing is shown. */
    public void show(Activity activity, WindRewardAdRequest request) {
    }
}
