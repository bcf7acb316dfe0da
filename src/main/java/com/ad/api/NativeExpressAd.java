/*
 * Template-style feed ad shown into a container; its rendered view comes back as an untyped Object
 * from getAdView.
 */
package com.ad.api;

import android.content.Context;
import android.view.ViewGroup;

import com.ad.adManager.LoadAdError;

/**
 * 信息流（模板）
 */
public interface NativeExpressAd extends BaseAd {

    void show(Context context, ViewGroup adContainer);

    void setAdListener(NativeExpressAdListener listener);

    Object getAdView();

    NativeExpressAdListener getListener();

    /**
     * Each callback receives the ad it concerns; failures also carry a LoadAdError.
     */
    interface NativeExpressAdListener {

        void onAdLoaded(NativeExpressAd ad);

        void onAdFailed(NativeExpressAd ad, LoadAdError error);

        void onAdClicked(NativeExpressAd ad);

        void onAdClosed(NativeExpressAd ad);
    }
}
