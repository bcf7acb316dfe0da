/*
 * Adapts SplashAdListener callbacks for the caller's listener, reporting errors, skips and
 * timeouts alongside the forwarding. Show, load, click and close are forwarded without any report.
 * Every report requires both the reporter and the config to be non-null.
 */
package com.ad.wrapper;

import com.ad.adManager.LoadAdError;
import com.ad.api.SplashAd;
import com.ad.report.AdEventReporter;
import com.ad.listener.SplashAdListener;
import com.ad.loader.AdTask;

public class InterstitialWrapper extends AdWrapperBase<SplashAdListener> implements SplashAdListener
{
    /**
     * Price and request time are copied once from the AdTask.
     */
    public InterstitialWrapper(SplashAdListener adEvent, AdEventReporter adEventReporter, AdTask adTask)
    {
        delegate = adEvent;
        listener = adEventReporter;
        adData = adTask.config;
        ecpm = adTask.getPrice();
        loadTime = adTask.getRequestTime();
    }

    @Override
    public void onAdShow()
    {
        delegate.onAdShow();
    }

    @Override
    public void onAdError(LoadAdError error)
    {
        if (listener != null && adData != null)
            listener.reportLoadError(error, adData, ecpm);
        delegate.onAdError(error);
    }

    @Override
    public void onAdLoaded(SplashAd splashAd)
    {
        delegate.onAdLoaded(splashAd);
    }

    @Override
    public void onAdClicked()
    {
        delegate.onAdClicked();
    }

    @Override
    public void onAdSkip()
    {
        // Forwarded first and reported afterwards, with the skip sent to reportClick.
        delegate.onAdSkip();
        if (listener != null && adData != null)
            listener.reportClick(adData, ecpm);
    }

    @Override
    public void onAdClosed()
    {
        delegate.onAdClosed();
    }

    @Override
    public void onAdTimeout()
    {
        // A timeout is reported as reportLoadError with a null error before the delegate hears of
        // it.
        if (listener != null && adData != null)
            listener.reportLoadError(null, adData, ecpm);

        delegate.onAdTimeout();
    }
}
