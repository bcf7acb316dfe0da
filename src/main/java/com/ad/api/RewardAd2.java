/*
 * Rewarded video ad shown with show4, exposing the reward amount it grants.
 */
package com.ad.api;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 激励视频
 */
public interface RewardAd2 extends BaseAd {

    /**
     * 展示激励视频广告
     */
    void show4(Activity activity, ViewGroup adContainer);

    int getRewardAmount();
}
