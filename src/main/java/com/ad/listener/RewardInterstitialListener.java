/*
 * Reuses the rewarded callbacks for interstitials, adding InterstitialAd2 overloads for load,
 * error and a separate close.
 */
package com.ad.listener;

import com.ad.api.InterstitialAd2;

public interface RewardInterstitialListener extends RewardAdListener2 {

    /**
     * 广告加载成功
     */
    void onAdLoaded(InterstitialAd2 ad);

    void onAdError(InterstitialAd2 interstitialAd);

    /** 关闭广告 */
    void onAdClosed2();

}
