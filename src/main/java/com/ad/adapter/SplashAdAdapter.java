/*
 * Loads a qq.e SplashAD through fetchAdOnly, reports the load result to an AdTask loader, and
 * after setAd exposes the ad as a SplashAdWrapper to the holder's listener. The SDK's display
 * callbacks update three pieces of state: clicked, zoomedOut and the last countdown value.
 * onADDismissed combines these to choose which listener method marks the end of the splash.
 * Zoom-out support is always declared, and a zoom-out changes how dismissal is reported.
 */
package com.ad.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.ad.api.FeedAd;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.listener.FeedAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.SplashAdWrapper;
import com.ad.util.AdLog;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.util.AdError;

public class SplashAdAdapter extends AdTask<FeedAdListener, FeedAd> implements SplashADZoomOutListener {
    public SplashAD splashAd;
    /**
     * Set by onADClicked and cleared by init; after a click, a normal dismissal reports
     * onAdVideoEnd.
     */
    public boolean clicked = false;
    /**
     * Set by onZoomOut; when it is true, dismissal reports onAdClosed and skips the countdown
     * check.
     */
    public boolean zoomedOut;
    /**
     * Holds the SDK's last millisUntilFinished value, which is the time still remaining, and is
     * reset to 0 by init.
     */
    public long elapsedTime;

    public SplashAdAdapter(PositionCache.PosHolder posHolder, AdEventReporter reporter) {
        super(posHolder, reporter);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (splashAd != null) {
            // Only the reference is dropped; no SDK teardown call is made.
            splashAd = null;
        }
    }

    @Override
    public void setPrice(float price) {
        if (splashAd != null && config != null && config.biddingType == 3) {
            // Win notices go out only under biddingType 3, with the price truncated to an int.
            splashAd.sendWinNotification((int) price);
        }
    }

    @Override
    public void setIndex(int index) {
        if (splashAd != null && config != null && config.biddingType == 3) {
            splashAd.sendLossNotification(0, index, "");
            AdLog.log("广告位 " + config.placementId + "   竞价失败");
        }
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        super.init(context, listener);
        splashAd = new SplashAD(context, getAdName(), this);
        // The load result arrives later in onADLoaded or onNoAD.
        splashAd.fetchAdOnly();
        // Countdown and click state are reset so that the dismissal decision starts fresh for each
        // load.
        elapsedTime = 0;
        clicked = false;
    }

    @Override
    public void setAd(FeedAdListener adHolder) {
        super.setAd(adHolder);
        // The wrapper gets the SDK object, the ad type from getAdType, the holder and the current
        // price.
        this.sdkAd = new SplashAdWrapper<>(splashAd, getAdType(), this.adHolder, getPrice());
        if (this.adHolder.getListener() != null) {
            this.adHolder.getListener().onAdLoaded(sdkAd);
        }
    }

    @Override
    public int getAdType() {
        return 1;
    }

    @Override
    public float getPrice() {
        // biddingType 1 returns a single configured layer, 2 parses an all-digit ECPM level
        // string, and 3 uses the SDK's ECPM. Negative values and other cases fall back to the base
        // price.
        switch (config.biddingType) {
            case 1:
                if (config.layers != null && config.layers.length == 1) {
                    return config.layers[0];
                }
                break;
            case 2:
                if (splashAd != null) {
                    String ecpmLevel = splashAd.getECPMLevel();
                    if (!TextUtils.isEmpty(ecpmLevel) && TextUtils.isDigitsOnly(ecpmLevel)) {
                        int price = Integer.parseInt(ecpmLevel);
                        return price < 0 ? super.getPrice(): price;
                    }
                }
                break;
            case 3:
                if (splashAd != null) {
                    int price = splashAd.getECPM();
                    return price < 0 ? super.getPrice(): price;
                }
                break;
        }
        return super.getPrice();
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        if(listener != null) {
            listener.onAdReady(this);
        }
    }

    @Override
    public void onADPresent() {
        // The listener is fetched but not called, so presentation is not reported.
        adHolder.getListener();
    }

    @Override
    public void onADClicked() {
        clicked = true;
        if (adHolder.getListener() != null) {
            // A click is reported through onAdVideoStart and remembered for onADDismissed.
            adHolder.getListener().onAdVideoStart();
        }
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        elapsedTime = millisUntilFinished;
        adHolder.getListener();
    }

    @Override
    public void onADExposure() {
        if (adHolder.getListener() != null) {
            // Exposure is reported through the no-argument onAdError.
            adHolder.getListener().onAdError();
        }
    }

    @Override
    public void onADDismissed() {
        AdLog.log("onADDismissed");
        if (zoomedOut) {
            if (adHolder.getListener() != null) {
                adHolder.getListener().onAdClosed();
            }
        } else {
            if (adHolder.getListener() != null) {
                // A dismissal with more than skipTime still remaining and no click is reported
                // through onAdShow. With skipTime 1000, a last tick of 3000 gives onAdShow, while
                // a last tick of 500, a click or a skipTime of 0 gives onAdVideoEnd.
                if (config.skipTime > 0
                        && elapsedTime > config.skipTime
                        && !clicked) {
                    adHolder.getListener().onAdShow();
                } else {
                    adHolder.getListener().onAdVideoEnd();
                }
            }
        }
    }

    @Override
    public void onNoAD(AdError error) {
        if(listener != null) {
            // No-fill and load errors go only to the loader listener, with the SDK's code and
            // message.
            listener.onAdError(this, error.getErrorCode(), error.getErrorMsg(), getAdType());
        }
    }

    @Override
    public boolean isSupportZoomOut() {
        return true;
    }

    @Override
    public void onZoomOut() {
        // The zoom is recorded so that a later onADDismissed reports onAdClosed instead of running
        // the skip check; the zoom itself is reported through onAdClicked.
        zoomedOut = true;
        AdLog.log("onZoomOut");
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdClicked();
        }
    }

    @Override
    public void onZoomOutPlayFinish() {
        // Nothing beyond logging happens when the zoomed-out play ends.
        AdLog.log("onZoomOutPlayFinish");
    }

}
