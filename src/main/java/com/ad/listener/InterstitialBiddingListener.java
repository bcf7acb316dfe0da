package com.ad.listener;

import com.ad.api.InterstitialAd2;

/**
 * 插屏广告竞价回调
 */
public interface InterstitialBiddingListener extends InterstitialAdListener {


    /**
     * 返回回传价格
     */
    void onPriceReceived(InterstitialAd2 ad, float price);

}
