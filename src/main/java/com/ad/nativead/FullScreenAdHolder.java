/*
 * Wraps one loaded full-screen video ad from any of several SDKs, chosen by an integer ad type,
 * behind the SplashAd interface. show2 first reports display status to the listener when it is an
 * AdWrapperBase, then casts adObject to the SDK class matching adType and shows it. isValid2
 * checks expiry in a way that depends on the type. Price and ad id are exposed only when
 * PositionCache allows returning the price, and destroy2 only drops the reference without calling
 * into the SDK.
 */
package com.ad.nativead;

import android.app.Activity;
import android.view.ViewGroup;

import com.ad.api.SplashAd;
import com.ad.wrapper.AdWrapperBase;
import com.ad.listener.SplashAdListener;
import com.ad.util.AdLog;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.bytedance.msdk.api.v2.ad.fullvideo.GMFullVideoAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.sigmob.windad.interstitial.WindInterstitialAdRequest;

public class FullScreenAdHolder<T> implements SplashAd {
    public T adObject;
    /**
     * Selects the SDK class that adObject is cast to in show2 and isValid2; a value with no
     * matching case makes show2 do nothing.
     */
    public final int adType;
    public ListenerHolder<SplashAdListener> listenerHolder;
    public float price;
    /**
     * Always null, because the only constructor sets it so; case 4 passes this null request to
     * show.
     */
    public final WindInterstitialAdRequest request;

    public FullScreenAdHolder(T ad, int adType, float price, ListenerHolder listenerHolder) {
        this.adObject = ad;
        this.adType = adType;
        request = null;
        this.price = price;
        this.listenerHolder = listenerHolder;
    }

    @Override
    public void destroy2() {
        adObject = null;
    }

    @Override
    public void show2(Activity activity, ViewGroup adContainer) {
        // Status is reported before the guard below, so a null ad or a finishing activity is still
        // recorded together with the price.
        if (listenerHolder.getListener() instanceof AdWrapperBase) {
            ((AdWrapperBase) listenerHolder.getListener()).reportStatus(adObject == null, activity == null || activity.isFinishing(), price);
        }
        if (adObject == null || activity == null || activity.isFinishing()) {
            AdLog.error("广告渲染错误：context或者广告为空", adType);
            return;
        }
        switch (adType) {
            case 6:
                ((FullScreenVideoAd) adObject).show();
                break;
            case 2:
                ((TTFullScreenVideoAd) adObject).showFullScreenVideoAd(activity);
                break;
            case 3:
                KsFullScreenVideoAd ksFullScreenVideoAd = (KsFullScreenVideoAd) adObject;
                ksFullScreenVideoAd.showFullScreenVideoAd(activity, null);
                break;
            case 4:
                WindInterstitialAd windInterstitialAd = (WindInterstitialAd) adObject;
                windInterstitialAd.show(activity, request);
                break;
            case 8:
                ((GMFullVideoAd) adObject).showFullAd(activity);
                break;

        }

    }

    @Override
    public int getAdType() {
        return adType;
    }

    @Override
    public float getEcpm() {
        // Returns 0 instead of the stored price when PositionCache says the price should not be
        // returned.
        return com.ad.loader.PositionCache.getInstance().isReturnPrice() ? price : 0;
    }

    @Override
    public String getTitle() {
        if (com.ad.loader.PositionCache.getInstance().isReturnPrice() && listenerHolder.getListener() instanceof AdWrapperBase) {
            return ((AdWrapperBase) listenerHolder.getListener()).getAdId();
        }
        return "";
    }


    /**
     * Types 1, 4 and 8, and unknown types, count as valid while adObject is set; type 2 uses the
     * SDK's expiration timestamp and type 3 asks the SDK.
     */
    @Override
    public boolean isValid2() {
        if (adObject == null)
            return false;
        switch (adType) {
            case 1:
                return true;
            case 2:
                if (System.currentTimeMillis() < ((TTFullScreenVideoAd) adObject).getExpirationTimestamp())
                    return true;
                else
                    return false;
            case 6:
                if (listenerHolder.getListener() instanceof AdWrapperBase) {
                    long loadTime = ((AdWrapperBase) listenerHolder.getListener()).getLoadTime();
                    long expireTime = ((AdWrapperBase) listenerHolder.getListener()).getExpireTime();
                    if (expireTime > 0) {
                        // expireTime is in minutes: with loadTime 1,000,000 and expireTime 30 the
                        // ad stays valid until 2,800,000 ms; with no wrapper listener or
                        // expireTime 0 the break falls through to return true.
                        return System.currentTimeMillis() < loadTime
                                + expireTime * 60 * 1000L;
                    }
                }
                break;
            case 3:
                return ((KsFullScreenVideoAd) adObject).isAdEnable();
        }
        return true;
    }

}
