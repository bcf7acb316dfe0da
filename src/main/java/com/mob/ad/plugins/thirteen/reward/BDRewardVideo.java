/*
 * Adapts a Baidu RewardVideoAd to the MobRewardVideo interface. Both show methods just call show()
 * on the wrapped ad and do nothing when it is null; activity, scene and scene info are ignored,
 * and eCPM, expiry timestamp and shown state are fixed at 0, 0 and false.
 */
package com.mob.ad.plugins.thirteen.reward;

import android.app.Activity;

import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.mob.adsdk.reward.MobRewardVideo;
import com.mob.adsdk.reward.MobRitScenes;

/**
 * 激励视频广告
 */
public class BDRewardVideo implements MobRewardVideo {

    private RewardVideoAd rewardVideoAd;

    public BDRewardVideo(RewardVideoAd rewardVideoAd) {
        this.rewardVideoAd = rewardVideoAd;
    }

    @Override
    public int getECPM() {
        return 0;
    }

    @Override
    public long getExpireTimestamp() {
        return 0;
    }

    @Override
    public boolean hasShown() {
        return false;
    }

    @Override
    public void showAd() {
        if (rewardVideoAd != null) {
            rewardVideoAd.show();
        }
    }

    @Override
    public void showRewardVideoAd(Activity activity, MobRitScenes scenes, String mobRitScenesInfo) {
        if (rewardVideoAd != null) {
            rewardVideoAd.show();
        }
    }
}
