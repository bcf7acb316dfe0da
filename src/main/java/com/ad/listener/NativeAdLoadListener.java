/*
 * Loaded native ads arrive together as one list.
 */
package com.ad.listener;

import com.ad.api.NativeAd2;

import java.util.List;

/**
 * 信息流广告加载回调
 */
public interface NativeAdLoadListener extends AdLoadListener<NativeAd2> {
    void onAdLoaded(List<NativeAd2> nativeAds);
}
