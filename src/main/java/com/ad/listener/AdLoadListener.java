/*
 * Base load callback that reports a failed load through a LoadAdError.
 */
package com.ad.listener;

import com.ad.adManager.LoadAdError;
import com.ad.api.BaseAd;

/**
 * 广告加载回调
 */
public interface AdLoadListener<Ad extends BaseAd> {
    void onAdError(LoadAdError loadAdError);
}
