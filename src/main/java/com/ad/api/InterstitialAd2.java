/*
 * Interstitial ad shown over an activity via show3, with a release method.
 */
package com.ad.api;

import android.app.Activity;

/**
 * 插屏广告
 */
public interface InterstitialAd2 extends BaseAd {

    /**
     * 在触发广告时执行
     */
    void show3(Activity activity);

    void release();
}
