/*
 * Adapts FeedAdListener callbacks to the caller's listener, adding reporter calls for both
 * onAdError overloads and for video start. Price and request time are taken once from the AdTask,
 * and each report is skipped unless both the reporter and the config are set.
 */
package com.ad.wrapper;

import com.ad.adManager.LoadAdError;
import com.ad.api.FeedAd;
import com.ad.report.AdEventReporter;
import com.ad.listener.FeedAdListener;
import com.ad.loader.AdTask;

public class RewardedWrapper extends AdWrapperBase<FeedAdListener> implements FeedAdListener
{
    public RewardedWrapper(FeedAdListener feedAdListener, AdEventReporter adEventReporter, AdTask adTask)
    {
        delegate = feedAdListener;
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
        // Reported with the caller's error before forwarding.
        if (listener != null && adData != null)
            listener.reportLoadError(error, adData, ecpm);
        delegate.onAdError(error);
    }

    @Override
    public void onAdLoaded(FeedAd feedAd)
    {
        delegate.onAdLoaded(feedAd);
    }

    @Override
    public void onAdClicked()
    {
        delegate.onAdClicked();
    }

    @Override
    public void onAdClosed()
    {
        delegate.onAdClosed();
    }

    @Override
    public void onAdVideoStart()
    {
        // Video start is the event sent to reportClick, before the delegate is told.
        if (listener != null && adData != null)
            listener.reportClick(adData, ecpm);
        delegate.onAdVideoStart();
    }

    @Override
    public void onAdVideoEnd()
    {
        delegate.onAdVideoEnd();
    }

    @Override
    public void onAdError()
    {
        // The no-argument overload has no error object, so reportLoadError receives null.
        if (listener != null && adData != null)
            listener.reportLoadError(null, adData, ecpm);

        delegate.onAdError();
    }
}
