/*
 * Wraps a splash ad from one of several ad networks behind FeedAd so a caller can show, price and
 * free it without knowing its source. show first reports the attempt to the listener holder's
 * AdWrapperBase, if there is one, then casts ad by adType and draws it into the container. release
 * and destroy2 free the network's object and set ad to null. From then on, isReady and isValid2
 * return false.
 */
package com.ad.nativead;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.ad.api.FeedAd;
import com.ad.listener.FeedAdListener;
import com.ad.loader.PositionCache;
import com.ad.util.AdLog;
import com.ad.wrapper.AdWrapperBase;
import com.baidu.mobads.sdk.api.SplashAd;
import com.bytedance.msdk.api.v2.ad.splash.GMSplashAd;
import com.kwad.sdk.api.KsSplashScreenAd;

/**
 * One wrapper for splash ads from several SDKs, handed to a FeedAdListener. adType picks the cast
 * to apply to ad; a splash is loaded once and shown once into the caller's container.
 */
public class SplashAdWrapper<T> implements FeedAd {
    public final int adType;
    public T ad;
    public ListenerHolder<FeedAdListener> callback;
    /**
     * The network's bid for this ad, passed on by getEcpm and by reportStatus in show.
     */
    public float bidPrice;
    /**
     * Used only for adType 3, whose SDK builds the splash view around this listener.
     */
    public KsSplashScreenAd.SplashScreenAdInteractionListener interactionListener;

    public SplashAdWrapper(T ad, int adType, ListenerHolder callback, float bidPrice) {
        this.ad = ad;
        this.adType = adType;
        this.callback = callback;
        this.bidPrice = bidPrice;
    }

    public SplashAdWrapper(T ad, KsSplashScreenAd.SplashScreenAdInteractionListener interactionListener, int adType, ListenerHolder callback, float bidPrice) {
        this(ad, adType, callback, bidPrice);
        this.interactionListener = interactionListener;
    }

    @Override
    public void load() {
    }

    @Override
    public boolean isReady() {
        return ad != null;
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        // This report is made before the null checks below, so a failed show is reported too. The
        // first flag is true when ad is null, and the second when the activity is null or
        // finishing.
        if (callback.getListener() instanceof AdWrapperBase) {
            ((AdWrapperBase) callback.getListener()).reportStatus(ad == null, activity == null || activity.isFinishing(), bidPrice);
        }
        if (ad == null || container == null) {
            AdLog.error("广告渲染错误：context或者广告为空", adType);
            return;
        }
        switch (adType) {
            case 8:
                ((GMSplashAd) ad).showAd(container);
                break;
            case 6:
                ((SplashAd) ad).show(container);
                break;
            case 3:
                // Type 3 returns a view instead of drawing itself. A null view leaves the
                // container untouched, while a non-null one replaces all its children.
                View splashView = ((KsSplashScreenAd) ad).getView(container.getContext(), interactionListener);
                if (splashView != null) {
                    container.removeAllViews();
                    container.addView(splashView);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showInView(Activity activity, View adView, boolean flag) {
        if (adView instanceof ViewGroup) {
            show(activity, (ViewGroup) adView);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void release() {
        destroy2();
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public void destroy2() {
        if (ad == null) {
            return;
        }
        // Only types 8 and 6 have an SDK object to destroy here; for type 3 the reference is just
        // dropped.
        if (adType == 8) {
            ((GMSplashAd) ad).destroy();
        } else if (adType == 6) {
            ((SplashAd) ad).destroy();
        }
        // Setting ad to null makes a second call return at the check above.
        ad = null;
    }

    @Override
    public int getAdType() {
        return adType;
    }

    @Override
    public float getEcpm() {
        // With the return-price switch off, callers get 0 instead of the bid.
        if (PositionCache.getInstance().isReturnPrice()) {
            return bidPrice;
        }
        return 0;
    }

    @Override
    public String getTitle() {
        // The title carries the wrapper's ad id, and only under the same switch as the price.
        if (PositionCache.getInstance().isReturnPrice() && callback.getListener() instanceof AdWrapperBase) {
            return ((AdWrapperBase) callback.getListener()).getAdId();
        }
        return "";
    }

    @Override
    public boolean isValid2() {
        return ad != null;
    }
}
