/*
 * Loads and shows a splash ad through the SDK's SplashAd within the AdTask life cycle. init builds
 * the request extras, creates the SplashAd and loads it. onADLoaded then reports readiness to the
 * load listener, after which setAd wraps the SplashAd in a SplashAdWrapper with its price and
 * hands it to the position holder's listener. Presentation, click, dismissal and failure callbacks
 * go to the holder's listener, and a failure also reaches the load listener. Bidding type 3
 * reports a win or loss back to the SDK, and destroy releases the SplashAd.
 */
package com.ad.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.FeedAd;
import com.ad.listener.FeedAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.SplashAdWrapper;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;

public class BaiduSplashAd extends AdTask<FeedAdListener, FeedAd> implements SplashAd.SplashAdDownloadDialogListener, SplashInteractionListener {

    /**
     * Read by onAdDismissed to choose between onAdClosed and onAdVideoEnd.
     */
    public boolean interacted;
    public SplashAd splashAd;

    public BaiduSplashAd(PosHolder holder, AdRequestConfig requestConfig, AdEventReporter reporter) {
        super(holder, reporter);
        if (requestConfig != null) {
            // enabled, taken from isFullScreen, later sets the use_dialog_frame extra in init.
            super.enabled = requestConfig.isFullScreen();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The SDK object is destroyed and cleared, so later bidding calls, which check for null,
        // do nothing.
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }
    }

    @Override
    public void setPrice(float price) {
        if (splashAd != null && config != null && config.biddingType == 3) {
            // E.g. a winning price of 30 is sent as "27.0" after the ten percent cut.
            splashAd.biddingSuccess(String.valueOf(price - 0.1 * price));
        }
    }

    @Override
    public void setIndex(int index) {
        if (splashAd != null && config != null && config.biddingType == 3) {
            splashAd.biddingFail(String.valueOf(index == 1 ? 203 : 100));
            AdLog.logDebug("广告位 " + config.placementId + "   竞价失败");
        }
    }

    @Override
    public void init(Context context, AdLoadListener listener) {
        super.init(context, listener);
        // Extra values are strings; use_dialog_frame is "true" only when enabled was set from the
        // request config.
        RequestParameters.Builder builder = new RequestParameters.Builder()
                .addExtra("fetchAd", "false")
                .addExtra("displayDownloadInfo", "true")
                .addExtra("use_dialog_frame", super.enabled ? "true" : "false");
        // Load, display and download-dialog callbacks all come back to this object.
        splashAd = new SplashAd(context, getAdName(), builder.build(), this);
        splashAd.load();
    }

    @Override
    public int getAdType() {
        return 6;
    }

    @Override
    public float getPrice() {
        switch (config.biddingType) {
            case 3:
                // If reading the eCPM throws, this uses the configured layer price when exactly
                // one layer exists; an empty or decimal eCPM uses super.getPrice().
                if (splashAd != null) {
                    try {
                        String priceStr = splashAd.getECPMLevel();
                        if (!TextUtils.isEmpty(priceStr) && TextUtils.isDigitsOnly(priceStr)) {
                            int price = Integer.parseInt(priceStr);
                            return price >= 0 ? price : 1;
                        }
                    } catch (Exception e) {
                        if (super.config.layers != null && super.config.layers.length == 1) {
                            return super.config.layers[0];
                        }
                    }
                }
                return super.getPrice();
            case 2:
                if (splashAd != null) {
                    String priceStr = splashAd.getECPMLevel();
                    if (!TextUtils.isEmpty(priceStr) && TextUtils.isDigitsOnly(priceStr)) {
                        int price = Integer.parseInt(priceStr);
                        return price >= 0 ? price : 1;
                    }
                }
                return super.getPrice();
            case 1:
                // Exactly one layer gives a fixed price; otherwise the base price applies.
                if (config.layers != null && config.layers.length == 1) {
                    return config.layers[0];
                }
                return super.getPrice();
            default:
                return super.getPrice();
        }
    }

    @Override
    public void setAd(FeedAdListener listener) {
        super.setAd(listener);
        // The price is computed once here and stored in the wrapper.
        super.sdkAd = new SplashAdWrapper<>(splashAd, getAdType(), super.adHolder, getPrice());
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdLoaded(super.sdkAd);
        }
    }

    @Override
    public void onADLoaded() {
        if (super.listener != null) {
            super.listener.onAdReady(BaiduSplashAd.this);
        }
    }

    @Override
    public void onAdPresent() {
        AdLog.logDebug("onAdPresent");
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdShow();
        }
    }

    @Override
    public void onAdDismissed() {
        AdLog.logDebug("onAdDismissed");
        // With interacted set, the holder gets onAdClosed; otherwise a dismissal is reported as
        // onAdVideoEnd.
        if (interacted) {
            if (adHolder.getListener() != null) {
                adHolder.getListener().onAdClosed();
            }
        } else {
            if (adHolder.getListener() != null) {
                adHolder.getListener().onAdVideoEnd();
            }
        }
    }

    @Override
    public void onAdFailed(String reason) {
        AdLog.logDebugWithCode("onAdFailed " + reason, getAdType());
        // A failure is reported twice, each time with the SDK reason: to the load listener with
        // -199 and to the holder's listener as a LoadAdError with -302.
        if (super.listener != null) {
            super.listener.onAdError(BaiduSplashAd.this, -199, reason, getAdType());
        }
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdError(new LoadAdError(-302, reason));
        }
    }

    @Override
    public void onAdClick() {
        AdLog.logDebug("onAdClick");
        if (adHolder.getListener() != null) {
            // A click is forwarded as the holder listener's onAdVideoStart.
            adHolder.getListener().onAdVideoStart();
        }
    }

    @Override
    public void onLpClosed() {

        AdLog.logDebug("onLpClosed");
    }

    /**
     * This and the cache, download window, permission and privacy callbacks below take no action.
     */
    @Override
    public void onAdCacheSuccess() {

    }

    @Override
    public void onAdCacheFailed() {

    }

    @Override
    public void adDownloadWindowShow() {

    }

    @Override
    public void adDownloadWindowClose() {

    }

    @Override
    public void onADPermissionShow() {

    }

    @Override
    public void onADPermissionClose() {

    }

    @Override
    public void onADPrivacyLpShow() {

    }

    @Override
    public void onADPrivacyLpClose() {

    }

}
