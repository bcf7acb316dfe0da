/*
 * Receives the loaded content ad; failures come through the inherited onAdError.
 */
package com.ad.listener;

import com.ad.api.ContentAd;

/**
 * 内容联盟广告加载回调
 */
public interface ContentAdListener extends AdLoadListener<ContentAd> {
    void onAdLoaded(ContentAd ad);
}
