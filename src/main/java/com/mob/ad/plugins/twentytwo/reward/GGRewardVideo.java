/*
 * Adapts a Google RewardedAd to the SDK's MobRewardVideo interface. Both show methods hand the
 * same RewardCallback to RewardedAd.show, but only while the ad reports itself loaded. A call made
 * before loading finishes does nothing. hasShown reads the callback's flag, so the shown state
 * lives in the callback and not here. The eCPM is always -1 and the expiry timestamp is always 0.
 */
package com.mob.ad.plugins.twentytwo.reward;

import android.app.Activity;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.mob.adsdk.reward.MobRewardVideo;
import com.mob.adsdk.reward.MobRitScenes;

public class GGRewardVideo implements MobRewardVideo {
    private RewardedAd rewardedAd;
    private RewardCallback callback;
    private Activity activity;

    /**
     * The activity stored here is used only by showAd(); showRewardVideoAd uses the activity
     * passed to it.
     */
    public GGRewardVideo(Activity activity, RewardCallback callback, RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public int getECPM() {
        return -1;
    }

    @Override
    public long getExpireTimestamp() {
        return 0;
    }

    @Override
    public boolean hasShown() {
        return callback.hasShown;
    }

    @Override
    public void showAd() {
        // When the ad is not loaded this returns without any call to the callback, so callers get
        // no error.
        if (rewardedAd.isLoaded()) {
            rewardedAd.show(activity, callback);
        }
    }

    @Override
    public void showRewardVideoAd(Activity activity, MobRitScenes scenes, String customId) {
        if (rewardedAd.isLoaded()) {
            // Shows on the activity argument; the scene and id arguments are ignored.
            rewardedAd.show(activity, callback);
        }
    }
}
