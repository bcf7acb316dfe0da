/*
 * Forwards NativeAd2 listener callbacks to a stored callback, reporting errors, closes and video
 * completion before forwarding, while shows and clicks pass through unreported. Config and price
 * arrive directly, so loadTime stays 0.
 */
package com.ad.wrapper;

import com.ad.adManager.LoadAdError;
import com.ad.api.NativeAd2;
import com.ad.report.AdEventReporter;
import com.ad.loader.PositionCache.PosHolder;

public class RewardedAdListenerWrapper extends AdWrapperBase implements NativeAd2.NativeAdListener
{
    public NativeAd2.NativeAdListener callback;

    public RewardedAdListenerWrapper(NativeAd2.NativeAdListener nativeAdEvents, AdEventReporter adEventReporter, PosHolder taskData, float price)
    {
        this.callback = nativeAdEvents;
        this.listener = adEventReporter;
        this.adData = taskData;
        this.ecpm = price;
    }

    @Override
    public void onAdShow(NativeAd2 nativeAds)
    {
        callback.onAdShow(nativeAds);
    }

    @Override
    public void onAdError(NativeAd2 nativeAds, LoadAdError gdtAdError)
    {
        // Only the reporter is null-checked, so a null adData is handed to the reporter as is.
        if (listener != null)
            listener.reportLoadError(gdtAdError, adData, ecpm);

        callback.onAdError(nativeAds, gdtAdError);
    }

    @Override
    public void onAdClicked(NativeAd2 nativeExpressAd)
    {
        callback.onAdClicked(nativeExpressAd);
    }

    @Override
    public void onAdClosed(NativeAd2 nativeAds)
    {
        // A close is reported through reportClick.
        if (listener != null)
            listener.reportClick(adData, ecpm);

        callback.onAdClosed(nativeAds);
    }

    @Override
    public void onAdVideoComplete(NativeAd2 nativeExpressAd)
    {
        // Video completion goes to reportLoadError with a null error.
        if (listener != null)
            listener.reportLoadError(null, adData, ecpm);

        callback.onAdVideoComplete(nativeExpressAd);
    }
}
