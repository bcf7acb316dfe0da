/*
 * Template feed ads arrive together in one list through onAdsLoaded.
 */
package com.ad.listener;

import com.ad.api.NativeExpressAd;

import java.util.List;

/**
 * FLOW
 */
public interface NativeExpressLoadListener extends AdLoadListener<NativeExpressAd> {
    void onAdsLoaded(List<NativeExpressAd> ads);
}
