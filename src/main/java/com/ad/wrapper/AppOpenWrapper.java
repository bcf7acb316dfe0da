/*
 * Sits between an InterstitialAdListener source and the caller's own listener, forwarding every
 * callback unchanged while also sending errors, clicks and closes to the AdEventReporter. Each
 * report happens before the matching forward, and each is skipped when either the reporter or the
 * position config is null. A close is passed to reportLoadError with a null error.
 */
package com.ad.wrapper;

import com.ad.adManager.LoadAdError;
import com.ad.api.InterstitialAd2;
import com.ad.report.AdEventReporter;
import com.ad.listener.InterstitialAdListener;
import com.ad.loader.AdTask;

public class AppOpenWrapper extends AdWrapperBase<InterstitialAdListener> implements InterstitialAdListener {
    /**
     * A null adTask throws here, and a null delegate throws on the first forwarded callback. Price
     * and request time are read from the task once, so later changes to the task do not reach
     * them.
     */
    public AppOpenWrapper(InterstitialAdListener delegate, AdEventReporter reporter, AdTask adTask) {
        this.delegate = delegate;
        this.listener = reporter;
        this.adData = adTask.config;
        this.ecpm = adTask.getPrice();
        this.loadTime = adTask.getRequestTime();
    }

    @Override
    public void onAdShow() {
        this.delegate.onAdShow();
    }

    @Override
    public void onAdError(LoadAdError gdtAdError) {
        if (this.listener != null && this.adData != null) {
            this.listener.reportLoadError(gdtAdError, this.adData, this.ecpm);
        }
        this.delegate.onAdError(gdtAdError);
    }

    @Override
    public void onAdLoaded(InterstitialAd2 interstitialAd) {
        this.delegate.onAdLoaded(interstitialAd);
    }

    @Override
    public void onAdClicked() {
        if (this.listener != null && this.adData != null) {
            this.listener.reportClick(this.adData, this.ecpm);
        }
        this.delegate.onAdClicked();
    }

    @Override
    public void onAdSkip() {
        this.delegate.onAdSkip();
    }

    @Override
    public void onAdClosed() {
        if (this.listener != null && this.adData != null) {
            this.listener.reportLoadError(null, this.adData, this.ecpm);
        }
        this.delegate.onAdClosed();
    }

    @Override
    public void onAdTimeout() {
        this.delegate.onAdTimeout();
    }

    public InterstitialAdListener getDelegate() {
        return this.delegate;
    }
}
