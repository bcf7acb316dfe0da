package com.syvolin.cloud.newCloud.activity

import android.os.Bundle
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

/**
 * The task page's Pangle (ChuanShanJia) reward video events, handled as for the page's other ad
 * networks: the floating close window shows while the video plays (status 1) and goes when it
 * ends; a verified reward tells the page "1"; closing the video loads the next one.
 */
class ChuanShanJiaRewardListener(private val activity: TaskActivity) : TTRewardVideoAd.RewardAdInteractionListener {

    override fun onAdShow() {
        if (activity.status == 1) {
            activity.showCloseSkip()
        }
    }

    override fun onAdVideoBarClick() {
    }

    override fun onAdClose() {
        activity.loadChuanShanjia()
    }

    override fun onVideoComplete() {
        if (activity.status == 1) {
            activity.windowUtils?.dismiss()
        }
    }

    override fun onVideoError() {
    }

    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?) {
        if (rewardVerify) {
            activity.method?.a("1")
        }
    }

    override fun onRewardArrived(rewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
    }

    override fun onSkippedVideo() {
    }
}
