/*
 * Opens the reward-video screen for a VideoPlayBean by passing both to
 * EmarRewardVideoActivity.start.
 */
package com.dranero.reward.manager;

import android.content.Context;

import com.dranero.reward.bean.VideoPlayBean;
import com.dranero.reward.view.EmarRewardVideoActivity;

public final class HdtManager {
    public void playVideo(Context context, VideoPlayBean bean) {
        EmarRewardVideoActivity.start(context, bean);
    }
}
