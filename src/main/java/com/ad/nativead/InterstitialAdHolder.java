/*
 * Wraps one loaded interstitial ad from several SDKs behind InterstitialAd2. The SDK class is
 * chosen by adType and, within some types, by subType: 13 (and for type 2 also 14) selects a
 * full-screen video object instead of an interstitial one. show3 reports status to an
 * AdWrapperBase listener and then shows the ad. destroy2 frees SDK resources and clears the
 * reference, while release only closes or destroys for some types and keeps the reference.
 * isValid2 uses SDK checks where available and otherwise a load-time expiry taken from the
 * listener.
 */
package com.ad.nativead;

import android.app.Activity;

import com.ad.api.InterstitialAd2;
import com.ad.wrapper.AdWrapperBase;
import com.ad.listener.InterstitialAdListener;
import com.ad.util.AdLog;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.bytedance.msdk.api.v2.ad.interstitial.GMInterstitialAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.huawei.hms.ads.InterstitialAd;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

public class InterstitialAdHolder<T> implements InterstitialAd2 {
    public T adObject;
    public final int adType;
    /**
     * Distinguishes object kinds inside one adType; a value that does not match the real object
     * class makes the casts below throw ClassCastException.
     */
    public final int subType;
    /**
     * Inverted into videoSoundEnable when showing type 3 ads; other types ignore it.
     */
    public boolean soundMuted;
    public ListenerHolder<InterstitialAdListener> listenerHolder;
    public float price;

    public InterstitialAdHolder(T ad, int adType, int subType, boolean soundMute, float price, ListenerHolder listenerHolder) {
        this.adType = adType;
        this.adObject = ad;
        this.subType = subType;
        this.soundMuted = soundMute;
        this.price = price;
        this.listenerHolder = listenerHolder;
    }

    @Override
    public void show3(Activity activity) {

        // Reported before the guard, so failed show attempts are counted as well.
        if (listenerHolder.getListener() instanceof AdWrapperBase) {
            ((AdWrapperBase) listenerHolder.getListener()).reportStatus(adObject == null, activity == null || activity.isFinishing(), price);
        }
        if (adObject == null || activity == null || activity.isFinishing()) {
            AdLog.error("广告渲染错误：context或者广告为空", adType);
            return;
        }
        switch (adType) {
            case 1:
                if (subType == 13)
                    ((UnifiedInterstitialAD) adObject).showFullScreenAD(activity);
                else
                    ((UnifiedInterstitialAD) adObject).show(activity);
                break;
            case 2:
                if (subType == 13 || subType == 14) {
                    ((TTFullScreenVideoAd) adObject).showFullScreenVideoAd(activity);
                } else
                    ((TTNativeExpressAd) adObject).render();
                break;
            case 7:
                InterstitialAd hwInterAd = (InterstitialAd) adObject;
                hwInterAd.show(activity);
                break;
            case 6:
                if (subType == 13)
                    ((FullScreenVideoAd) adObject).show();
                else
                    ((ExpressInterstitialAd) adObject).show();
                break;
            case 3:
                if (subType == 13) {
                    KsFullScreenVideoAd ksFullScreenVideoAd = (KsFullScreenVideoAd) adObject;
                    // Sound is enabled exactly when soundMuted is false, so a muted holder plays
                    // silently.
                    KsVideoPlayConfig playConfig = new KsVideoPlayConfig.Builder().videoSoundEnable(!soundMuted).build();
                    ksFullScreenVideoAd.showFullScreenVideoAd(activity, playConfig);
                } else {
                    KsInterstitialAd ksInterstitialAd = (KsInterstitialAd) adObject;
                    KsVideoPlayConfig.Builder builder = null;
                    // Both branches build the same default builder, so subType 14 and every other
                    // value end with identical play configs.
                    if (subType == 14)
                        builder = new KsVideoPlayConfig.Builder();
                    else
                        builder = new KsVideoPlayConfig.Builder();
                    KsVideoPlayConfig playConfig = builder.videoSoundEnable(!soundMuted).build();
                    ksInterstitialAd.showInterstitialAd(activity, playConfig);
                }
                break;
            case 8:
                if (subType == 13) {
                    ((GMInterstitialFullAd) adObject).showAd(activity);
                } else {
                    ((GMInterstitialAd) adObject).showAd(activity);
                }
                break;
        }
    }

    @Override
    public void destroy2() {
        // Returns early on a second call, because adObject is cleared at the end.
        if (adObject == null)
            return;
        switch (adType) {
            case 1:
                ((UnifiedInterstitialAD) adObject).destroy();
                break;
            // Type 2 full-screen video objects get no destroy call and are only dereferenced;
            // types 7 and 3, and type 6 with subType 13, get no SDK call at all.
            case 2:
                if (subType == 13 || subType == 14) {
                    adObject = null;
                } else
                    ((TTNativeExpressAd) adObject).destroy();
                break;
            case 7:
                break;
            case 6:
                if (subType != 13)
                    ((ExpressInterstitialAd) adObject).destroy();
                break;
            case 3:
                break;
            case 8:
                if (subType == 13) {
                    ((GMInterstitialFullAd) adObject).destroy();
                } else
                    ((GMInterstitialAd) adObject).destroy();
                break;
        }
        adObject = null;
    }

    @Override
    public int getAdType() {
        return adType;
    }

    @Override
    public float getEcpm() {
        // Returns 0 unless PositionCache allows returning the price.
        return com.ad.loader.PositionCache.getInstance().isReturnPrice() ? price : 0;
    }

    @Override
    public String getTitle() {
        if (com.ad.loader.PositionCache.getInstance().isReturnPrice() && listenerHolder.getListener() instanceof AdWrapperBase) {
            return ((AdWrapperBase) listenerHolder.getListener()).getAdId();
        }
        return "";
    }

    @Override
    public boolean isValid2() {
        if (adObject == null)
            return false;
        // Type 1, type 2 with subType 13 or 14, and type 3 with subType 13 return the SDK's own
        // answer; every other combination falls through to the listener-based expiry below.
        switch (adType) {
            case 1:
                return ((UnifiedInterstitialAD) adObject).isValid();
            case 2:
                if (subType == 13 || subType == 14) {
                    if (System.currentTimeMillis() < ((TTFullScreenVideoAd) adObject).getExpirationTimestamp())
                        return true;
                    else
                        return false;
                }
                break;
            case 3:
                if (subType == 13)
                    return ((KsFullScreenVideoAd) adObject).isAdEnable();
                break;
        }
        if (listenerHolder.getListener() instanceof AdWrapperBase) {
            long loadTime = ((AdWrapperBase) listenerHolder.getListener()).getLoadTime();
            long expireTime = ((AdWrapperBase) listenerHolder.getListener()).getExpireTime();
            if (expireTime > 0) {
                // expireTime counts minutes: expireTime 5 with loadTime 0 means valid until
                // 300,000 ms; without a wrapper listener, or with expireTime 0, the ad is treated
                // as valid.
                return System.currentTimeMillis() < loadTime
                        + expireTime * 60 * 1000L;
            }
        }
        return true;
    }

    /**
     * Unlike destroy2, this leaves adObject set; only type 1 (close) and type 6 with a subType
     * other than 13 (destroy) make an SDK call.
     */
    @Override
    public void release() {
        if (adObject == null)
            return;
        switch (adType) {
            case 1:
                ((UnifiedInterstitialAD) adObject).close();
                break;
            case 2:
                break;
            case 7:
                break;
            case 6:
                if (subType != 13)
                    ((ExpressInterstitialAd) adObject).destroy();
                break;
            case 3:
                break;
            case 8:
                break;
        }
    }
}
