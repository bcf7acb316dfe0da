/*
 * Wraps one native express ad from several SDKs, chosen by adType, and places its view into a
 * caller's container. setAdListener stores the caller's listener wrapped with the reporter,
 * position settings and price. show then reports status through that wrapper, resolves an
 * SDK-specific View and attaches it, and for non-HTML type 6 ads registers click, error and close
 * callbacks that forward to the wrapper. Only the container error goes to the load listener in
 * listenerHolder. Validity is decided by the SDK for type 1 and by the position's cache timeout
 * otherwise.
 */
package com.ad.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ad.adManager.LoadAdError;
import com.ad.api.NativeExpressAd;
import com.ad.wrapper.InterstitialListenerWrapper;
import com.ad.wrapper.AdWrapperBase;
import com.ad.listener.NativeExpressLoadListener;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.util.AdLog;
import com.ad.report.AdEventReporter;
import com.baidu.mobads.sdk.api.FeedNativeView;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsFeedAd;
import com.qq.e.ads.nativ.NativeExpressADView;

/**
 * Wraps a native express ad object from one of several ad SDKs, selected by ad type.
 */
public class NativeAdHolder<T> implements NativeExpressAd {

    public T adObject;
    /**
     * Holds the wrapper built by setAdListener, not the caller's own listener; it stays null until
     * that call.
     */
    public NativeExpressAdListener listener;
    public AdEventReporter config;
    public PosHolder settings;
    public float price;
    public final ListenerHolder<NativeExpressLoadListener> listenerHolder;
    public final int adType;
    /**
     * Start time in milliseconds for the cacheTimeout check in isValid2.
     */
    public long loadTime;

    public NativeAdHolder(long loadTime, T ad, int adType, ListenerHolder listenerHolder, AdEventReporter config, PosHolder settings, float price) {
        this.config = config;
        this.settings = settings;
        this.price = price;
        this.adObject = ad;
        this.adType = adType;
        this.listenerHolder = listenerHolder;
        this.loadTime = loadTime;
    }


    @Override
    public void destroy2() {
        if (adObject == null)
            return;
        switch (this.adType) {
            case 2:
                ((TTNativeExpressAd) adObject).destroy();
                break;
            case 1:
                ((NativeExpressADView) adObject).destroy();
                break;
            case 6:
                break;
            case 8:
                ((GMNativeAd) adObject).destroy();
                break;
        }
        adObject = null;
    }

    @Override
    public void show(Context context, ViewGroup adContainer) {
        // Reporting happens only when listener is an AdWrapperBase, which is never the case before
        // setAdListener, because listener is then null.
        if (listener instanceof AdWrapperBase) {
            ((AdWrapperBase) listener).reportStatus(adObject == null, context == null, price);
        }

        // A missing ad returns silently, without the error callback that the container check
        // sends.
        if (adObject == null) {
            return;
        }
        if (adContainer == null || adContainer.getVisibility() != View.VISIBLE) {
            AdLog.error("广告渲染错误：adContainer为null或者不可见", adType);
            if (listenerHolder.getListener() != null)
                listenerHolder.getListener().onAdError(new LoadAdError(-304, "广告渲染错误：adContainer为null或者不可见"));
            return;
        }

        View realAdView = null;
        switch (adType) {
            case 1:
                NativeExpressADView gdtNativeAd = (NativeExpressADView) adObject;
                // render runs on every show, even when the view is already attached and the method
                // returns early below.
                gdtNativeAd.render();
                realAdView = gdtNativeAd;
                break;
            case 6:
                XAdNativeResponse xNativeResponse = (XAdNativeResponse) adObject;
                // HTML material already has a WebView; other material gets a new FeedNativeView
                // bound to the response on each show.
                if (xNativeResponse.getMaterialType() == NativeResponse.MaterialType.HTML) {
                    realAdView = xNativeResponse.getWebView();
                } else {
                    FeedNativeView baiduFeedNativeView = new FeedNativeView(context);
                    baiduFeedNativeView.setAdData(xNativeResponse);
                    realAdView = baiduFeedNativeView;
                }
                break;
            case 8:
                GMNativeAd gmNativeAd = (GMNativeAd) adObject;
                realAdView = gmNativeAd.getExpressView();
                break;
            case 2:
                TTNativeExpressAd ttNativeAd = (TTNativeExpressAd) adObject;
                realAdView = ttNativeAd.getExpressAdView();
                break;
            case 3:
                KsFeedAd ksFeedAd = (KsFeedAd) adObject;
                realAdView = ksFeedAd.getFeedView(context);
                break;
        }
        if (realAdView != null) {// if ad has been rendered, do not render for the second time
            // The check compares identity with the first child only; non-HTML type 6 builds a
            // fresh view on every call, so it is always replaced and registered again.
            if (adContainer.getChildCount() > 0 && adContainer.getChildAt(0) == realAdView) {
                return;
            }
            if (adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }
            // Android does not allow adding a view that still has a parent, so the view is first
            // detached from any previous container.
            if (realAdView.getParent() != null) {
                ((ViewGroup) realAdView.getParent()).removeView(realAdView);
            }
            adContainer.addView(realAdView);
            // register interaction for Baidu ads that are not HTML
            if (adType == 6) {
                XAdNativeResponse xAdNativeResponse = (XAdNativeResponse) adObject;
                if (xAdNativeResponse.getMaterialType() == NativeResponse.MaterialType.HTML) {
                    return;
                }
                // a() forwards clicks, a(int) forwards the code as a playback error, and b()
                // forwards closes, each only while listener is set; c() and d() do nothing.
                xAdNativeResponse.registerViewForInteraction(adContainer, new NativeResponse.AdInteractionListener() {
                    @Override
                    public void a() {
                        if (adObject != null && listener != null) {
                            listener.onAdClicked(NativeAdHolder.this);
                        }
                    }

                    @Override
                    public void a(int reason) {
                        if (listener != null && listener instanceof AdWrapperBase) {
                            ((AdWrapperBase) listener).reportError(new LoadAdError(reason, "广告播放错误"));
                        }
                    }

                    @Override
                    public void b() {
                        if (adObject != null && listener != null) {
                            listener.onAdClosed(NativeAdHolder.this);
                        }
                    }

                    @Override
                    public void c() {

                    }

                    @Override
                    public void d() {
                    }

                });
            }
        }
    }


    @Override
    public void setAdListener(NativeExpressAdListener listener) {
        // Each call replaces the previous wrapper; the caller's listener is reachable only through
        // the wrapper.
        this.listener = new InterstitialListenerWrapper(listener, config, settings, price);
    }


    @Override
    public int getAdType() {
        return adType;
    }

    @Override
    public float getEcpm() {
        return com.ad.loader.PositionCache.getInstance().isReturnPrice() ? price : 0;
    }

    @Override
    public String getTitle() {
        if (com.ad.loader.PositionCache.getInstance().isReturnPrice() && listener instanceof AdWrapperBase) {
            return ((AdWrapperBase) listener).getAdId();
        }
        return "";
    }


    @Override
    public boolean isValid2() {
        if (adObject == null)
            return false;
        if (adType == 1) {
            return ((NativeExpressADView) adObject).isValid();
        } else {
            // cacheTimeout is in minutes: 10 gives a window of 600,000 ms after loadTime; null
            // settings, or a timeout of 0 or less, keeps the ad valid.
            if (settings != null && settings.cacheTimeout > 0)
                return System.currentTimeMillis() < loadTime + settings.cacheTimeout * 60 * 1000L;
        }
        return true;
    }

    /**
     * Returns the raw SDK ad object, not the View that show attaches.
     */
    @Override
    public Object getAdView() {
        return adObject;
    }

    @Override
    public NativeExpressAdListener getListener() {
        return this.listener;
    }


}
