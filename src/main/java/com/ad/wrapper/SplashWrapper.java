/*
 * Wraps a RewardAdListener2 for the caller, forwarding every callback and also reporting typed
 * errors, closes and skips when both the reporter and the config are set. The AdTask's price and
 * request time are copied once at construction, and getDelegate exposes the wrapped listener.
 */
package com.ad.wrapper;

import com.ad.adManager.LoadAdError;
import com.ad.api.RewardAd2;
import com.ad.report.AdEventReporter;
import com.ad.listener.RewardAdListener2;
import com.ad.loader.AdTask;

public class SplashWrapper extends AdWrapperBase<RewardAdListener2> implements RewardAdListener2
{
    public SplashWrapper(RewardAdListener2 rewardAdListener, AdEventReporter adEventReporter, AdTask adTask)
    {
        delegate = rewardAdListener;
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
    public void onAdLoaded(RewardAd2 rewardedVideoAd)
    {
        delegate.onAdLoaded(rewardedVideoAd);
    }

    @Override
    public void onAdClicked()
    {
        delegate.onAdClicked();
    }

    @Override
    public void onAdError(RewardAd2 rewardedVideoAd)
    {
        // This overload, which carries the RewardAd2, is forwarded without any report, unlike the
        // LoadAdError overload.
        delegate.onAdError(rewardedVideoAd);
    }

    @Override
    public void onAdClosed()
    {
        // A close is reported through reportClick before forwarding.
        if (listener != null && adData != null)
            listener.reportClick(adData, ecpm);
        delegate.onAdClosed();
    }

    @Override
    public void onAdSkip()
    {
        // A skip goes to reportLoadError with a null error, then to the delegate.
        if (listener != null && adData != null)
            listener.reportLoadError(null, adData, ecpm);

        delegate.onAdSkip();
    }

    @Override
    public void onRewardVerify()
    {
        delegate.onRewardVerify();
    }

    public RewardAdListener2 getDelegate()
    {
        return delegate;
    }
}
