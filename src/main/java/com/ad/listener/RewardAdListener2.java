/*
 * Rewarded video callbacks; onAdError(RewardAd2) reports a playback failure, separate from the
 * inherited load-failure onAdError(LoadAdError).
 */
package com.ad.listener;

import com.ad.api.RewardAd2;

public interface RewardAdListener2 extends AdLoadListener<RewardAd2> {

    void onAdShow();

    void onAdLoaded(RewardAd2 ad);

    /** 广告点击 */
    void onAdClicked();

    /**
     * 播放失败回调
     */
    void onAdError(RewardAd2 ad);

    /** 关闭广告 */
    void onAdClosed();

    void onAdSkip();

    void onRewardVerify();
}
