/*
 * Passes DrawAdEvents callbacks to the caller unchanged, reporting load failures, impressions and
 * rewards through its own AdEventReporter. Unlike the other wrappers, it stores the whole AdTask
 * and its own reporter field, leaving the inherited adData, ecpm and listener unset. As a result,
 * the inherited getAdId returns an empty string, getExpireTime returns 0, and reportStatus and
 * reportError do nothing.
 */
package com.ad.wrapper;

import com.ad.adManager.LoadAdError;
import com.ad.api.DrawAd;
import com.ad.report.AdEventReporter;
import com.ad.listener.DrawAdEvents;
import com.ad.loader.AdTask;

import java.util.List;

public class NativeAdWrapper extends AdWrapperBase implements DrawAdEvents
{
    public AdTask adConfig;
    public AdEventReporter statusListener;
    public DrawAdEvents callback;

    /**
     * Of the inherited state, only loadTime is filled in, from the task's request time.
     */
    public NativeAdWrapper(DrawAdEvents nativeCallback, AdEventReporter adEventReporter, AdTask adTask)
    {
        callback = nativeCallback;
        statusListener = adEventReporter;
        adConfig = adTask;
        this.loadTime = adTask.getRequestTime();
    }

    @Override
    public void onAdLoaded()
    {
        callback.onAdLoaded();
    }

    @Override
    public void onAdEvents(List<DrawAd> list)
    {
        callback.onAdEvents(list);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError gdtAdError)
    {
        // The price is read from the task at report time, so it reflects whatever getPrice returns
        // at that moment.
        if (statusListener != null && adConfig != null)
            statusListener.reportLoadError(gdtAdError, adConfig.config, adConfig.getPrice());

        callback.onAdFailedToLoad(gdtAdError);
    }

    @Override
    public void onAdEvent(DrawAd ads)
    {
        callback.onAdEvent(ads);
    }

    @Override
    public void onAdOpened()
    {
        callback.onAdOpened();
    }

    @Override
    public void onAdClosed()
    {
        callback.onAdClosed();
    }

    @Override
    public void onAdClicked()
    {
        callback.onAdClicked();
    }

    @Override
    public void onAdImpression()
    {
        if (statusListener != null && adConfig != null)
            statusListener.reportClick(adConfig.config, adConfig.getPrice());

        callback.onAdImpression();
    }

    @Override
    public void onAdDismissed()
    {
        callback.onAdDismissed();
    }

    @Override
    public void onAdRewarded()
    {
        if (statusListener != null && adConfig != null)
            statusListener.reportLoadError(null, adConfig.config, adConfig.getPrice());

        callback.onAdRewarded();
    }
}
