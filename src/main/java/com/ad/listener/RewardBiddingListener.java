/*
 * Rewarded listener that also receives the returned bidding price per ad.
 */
package com.ad.listener;

import com.ad.api.RewardAd2;

public interface RewardBiddingListener extends RewardAdListener2 {

    /**
     * 返回回传价格
     */
    void onPriceReceived(RewardAd2 ad, float price);

}
