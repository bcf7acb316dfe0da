/*
 * Wraps a BannerAdListener so the caller's listener receives every callback, while shows, errors
 * and closes are also reported. Each report is skipped unless both the reporter and the position
 * config are set.
 */
package com.ad.wrapper;

import com.ad.adManager.LoadAdError;
import com.ad.api.BannerAd;
import com.ad.report.AdEventReporter;
import com.ad.listener.BannerAdListener;
import com.ad.loader.AdTask;

public class BannerAdWrapper extends AdWrapperBase<BannerAdListener> implements BannerAdListener
{
    public BannerAdWrapper(BannerAdListener bannerAdEvent, AdEventReporter adEventReporter, AdTask adTask)
    {
        delegate = bannerAdEvent;
        listener = adEventReporter;
        adData = adTask.config;
        ecpm = adTask.getPrice();
        loadTime = adTask.getRequestTime();
    }

    @Override
    public void onAdShow()
    {
        // Forwarded before reporting, unlike the error and close paths, and the show is passed to
        // the reporter as reportClick.
        delegate.onAdShow();

        if (listener != null && adData != null)
            listener.reportClick(adData, ecpm);
    }

    @Override
    public void onAdError(LoadAdError loadAdError)
    {
        if (listener != null && adData != null)
            listener.reportLoadError(loadAdError, adData, ecpm);

        delegate.onAdError(loadAdError);
    }

    @Override
    public void onAdLoaded(BannerAd bannerAds)
    {
        delegate.onAdLoaded(bannerAds);
    }

    @Override
    public void onAdClicked()
    {
        delegate.onAdClicked();
    }

    @Override
    public void onAdClosed()
    {
        // A close goes to reportLoadError with a null error, then to the delegate.
        if (listener != null && adData != null)
            listener.reportLoadError(null, adData, ecpm);

        delegate.onAdClosed();
    }
}
