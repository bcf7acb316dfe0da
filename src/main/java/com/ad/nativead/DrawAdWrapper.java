/*
 * Wraps a draw-video object and dispatches on adType: type 2 is a TTNativeExpressAd, type 3 a
 * KsDrawAd. render2 either starts the SDK render or, for type 3, reports success to the listener
 * at once, and show places the SDK's view into a visible container. destroy2 clears adObject,
 * after which show and render2 do nothing. Price, title and expiry follow the same PositionCache
 * and AdWrapperBase rules as the banner wrapper.
 */
package com.ad.nativead;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ad.adManager.LoadAdError;
import com.ad.api.DrawAd;
import com.ad.wrapper.AdWrapperBase;
import com.ad.listener.DrawAdEvents;
import com.ad.loader.PositionCache;
import com.ad.util.AdLog;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;

/**
 * draw视频广告的包装实现
 */
public class DrawAdWrapper<T> implements DrawAd {

    /**
     * Not final so destroy2 can clear it; show and render2 return early once it is null.
     */
    public T adObject;
    public final int adType;
    public final ListenerHolder<DrawAdEvents> listener;
    public float ecpm;

    public DrawAdWrapper(T adObject, int adType, ListenerHolder listener, float ecpm) {
        this.adObject = adObject;
        this.adType = adType;
        this.listener = listener;
        this.ecpm = ecpm;
    }

    @Override
    public void destroy2() {
        if (adObject == null)
            return;
        switch (adType) {
            case 2:
                ((TTNativeExpressAd) adObject).destroy();
                break;
            default:
                break;
        }
        // Nulling after destroy makes repeated destroy2 calls no-ops; type 3 is only dropped, with
        // no SDK call.
        adObject = null;
    }

    @Override
    public void show(Context context, ViewGroup adContainer) {

        // A destroyed or absent ad is skipped silently, without an error callback.
        if (adObject == null)
            return;

        if (adContainer == null || adContainer.getVisibility() != View.VISIBLE) {
            AdLog.error("广告渲染错误：adContainer为null或者不可见", adType);
            if (listener.getListener() != null)
                listener.getListener().onAdError(new LoadAdError(-304, "广告渲染错误：adContainer为null或者不可见"));
            return;
        }

        // Stays null for any type other than 2 and 3, in which case the container is left
        // untouched and no callback fires.
        View adView = null;
        switch (adType) {
            case 2:
                adView = ((TTNativeExpressAd) adObject).getExpressAdView();
                break;
            case 3:
                adView = ((KsDrawAd) adObject).getDrawView(context);
                break;
            default:
                break;
        }
        if (adView != null) {
            adContainer.removeAllViews();
            // A view that already has a parent must be detached first, because ViewGroup.addView
            // throws for a child that has one.
            if (adView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) adView.getParent();
                viewGroup.removeView(adView);
            }
            adContainer.addView(adView);
            AdLog.log("onBindView成功", getAdType());
        }
    }

    @Override
    public int getAdType() {
        return adType;
    }

    @Override
    public float getEcpm() {
        return PositionCache.getInstance().isReturnPrice() ? ecpm : 0;
    }

    @Override
    public String getTitle() {
        return !PositionCache.getInstance().isReturnPrice()
                || !(listener.getListener() instanceof AdWrapperBase) ?
                "" : ((AdWrapperBase) listener.getListener()).getAdId();
    }

    @Override
    public boolean isValid2() {
        // Validity depends only on load time and expiry from the listener; adObject, even after
        // destroy2, is not consulted.
        if (listener.getListener() instanceof AdWrapperBase) {
            long loadTime = ((AdWrapperBase) listener.getListener()).getLoadTime();
            long expireTime = ((AdWrapperBase) listener.getListener()).getExpireTime();
            //过期时间以分钟计
            if (expireTime > 0)
                return System.currentTimeMillis() < loadTime + expireTime * 60 * 1000;
        }
        return true;
    }

    @Override
    public void render2() {
        if (adObject == null)
            return;
        switch (adType) {
            // Type 2 only starts the SDK render here; nothing in this method notifies the listener
            // for it.
            case 2:
                ((TTNativeExpressAd) adObject).render();
                break;
            case 3:

                AdLog.debug("onRenderSuccess");
                //该类型无需渲染，直接回调渲染成功
                if (listener.getListener() != null)
                    listener.getListener().onAdEvent(this);

                break;
            default:
                break;
        }
    }
}
