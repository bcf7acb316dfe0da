/*
 * Callback contract a caller passes in to learn whether an ad slot loaded or failed.
 */
package com.dranero.reward.ads;

import com.dranero.reward.error.EmarAdError;

public interface ADListener {

    /**
     * 广告位加载成功
     */
    void onADLoaded();

    /**
     * 广告位错误
     */
    void onNoAd(EmarAdError error);

}
