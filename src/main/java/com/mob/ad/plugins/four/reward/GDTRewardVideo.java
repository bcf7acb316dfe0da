/*
 * Wraps a RewardVideoAD behind the SDK's MobRewardVideo interface, forwarding eCPM, expiry, shown
 * state and display to the wrapped ad.
 */
package com.mob.ad.plugins.four.reward;

import android.app.Activity;

import com.mob.adsdk.reward.MobRewardVideo;
import com.mob.adsdk.reward.MobRitScenes;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

public class GDTRewardVideo implements MobRewardVideo {
    private RewardVideoAD rewardVideoAd;

    public GDTRewardVideo(RewardVideoAD rewardVideoAD){
        this.rewardVideoAd = rewardVideoAD;
    }

    @Override
    public int getECPM() {
        return rewardVideoAd.getECPM();
    }

    @Override
    public long getExpireTimestamp() {
        return rewardVideoAd.getExpireTimestamp();
    }

    @Override
    public boolean hasShown() {
        return rewardVideoAd.hasShown();
    }

    @Override
    public void showAd() {
        rewardVideoAd.showAD();
    }

    @Override
    public void showRewardVideoAd(Activity activity, MobRitScenes mobRitScenes, String s) {
        // The activity, scenes and scene id are not used, so this shows the ad exactly as showAd
        // does.
        rewardVideoAd.showAD();
    }
}
