/*
 * Forwards NativeExpressAd listener callbacks to a stored callback, reporting failures, clicks and
 * closes first. It extends the raw AdWrapperBase and keeps the caller in its own callback field,
 * leaving the inherited delegate unset.
 */
package com.ad.wrapper;

import com.ad.adManager.LoadAdError;
import com.ad.api.NativeExpressAd;
import com.ad.report.AdEventReporter;
import com.ad.loader.PositionCache.PosHolder;

public class InterstitialListenerWrapper extends AdWrapperBase implements NativeExpressAd.NativeExpressAdListener
{
    public NativeExpressAd.NativeExpressAdListener callback;

    /**
     * Takes the config and price directly instead of from an AdTask, so loadTime stays 0 and
     * getLoadTime returns 0.
     */
    public InterstitialListenerWrapper(NativeExpressAd.NativeExpressAdListener nativeExpressAdCallback, AdEventReporter adEventReporter, PosHolder taskData, float price)
    {
        this.callback = nativeExpressAdCallback;
        this.listener = adEventReporter;
        this.adData = taskData;
        this.ecpm = price;
    }

    @Override
    public void onAdLoaded(NativeExpressAd nativeExpressAd)
    {
        callback.onAdLoaded(nativeExpressAd);
    }

    @Override
    public void onAdFailed(NativeExpressAd nativeExpressAd, LoadAdError error)
    {
        // Only the reporter is checked, so a null taskData is handed on to the reporter.
        if (this.listener != null)
            listener.reportLoadError(error, adData, ecpm);

        callback.onAdFailed(nativeExpressAd, error);
    }

    @Override
    public void onAdClicked(NativeExpressAd nativeExpressAd)
    {
        if (this.listener != null)
            listener.reportClick(adData, ecpm);
        callback.onAdClicked(nativeExpressAd);
    }

    @Override
    public void onAdClosed(NativeExpressAd nativeExpressAd)
    {
        if (this.listener != null)
            listener.reportLoadError(null, adData, ecpm);

        callback.onAdClosed(nativeExpressAd);
    }
}
