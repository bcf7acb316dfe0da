/*
 * Wraps one banner object from one of several SDKs behind BannerAd, choosing the cast and call for
 * it by the numeric adType fixed at construction. show first reports status to the listener when
 * it is an AdWrapperBase, then checks the activity and container and puts the banner view into the
 * container; for type 2 that happens through a ViewBindListener set on a BannerHolder before
 * render() is called. Price and title are exposed only when PositionCache allows returning prices,
 * and validity combines the SDK's own check with a minute-based expiry read from the listener.
 */
package com.ad.nativead;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ad.adManager.LoadAdError;
import com.ad.api.BannerAd;
import com.ad.wrapper.AdWrapperBase;
import com.ad.listener.BannerAdListener;
import com.ad.listener.ViewBindListener;
import com.ad.loader.PositionCache;
import com.ad.util.AdLog;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerView;

/**
 * banner广告的包装实现
 */
public class BannerAdWrapper<T> implements BannerAd {

    /**
     * Concrete class depends on adType (1, 2, 7 and 8 are handled in show); may be null, which
     * show, destroy2 and isValid2 check first.
     */
    public final T adObject;
    public final int adType;
    /**
     * Set by setTag and returned by getTag; not read elsewhere in this class.
     */
    public String sourceTag;
    /**
     * Holder for the caller's listener; its getListener() result is null-checked or
     * instanceof-tested before every use here.
     */
    public ListenerHolder<BannerAdListener> listener;
    /**
     * Raw bid price; getEcpm returns it only when PositionCache allows returning prices.
     */
    public float ecpm;

    public BannerAdWrapper(T adObject, ListenerHolder listener, int adType, float ecpm) {
        this.adType = adType;
        this.adObject = adObject;
        this.listener = listener;
        this.ecpm = ecpm;
    }

    /**
     * Calls the SDK destroy for types 2, 1 and 8; other types, including the plain View of type 7,
     * are left alone, and adObject keeps its reference because it is final.
     */
    @Override
    public void destroy2() {
        if (adObject == null)
            return;
        switch (adType) {
            case 2:
                ((TTNativeExpressAd) adObject).destroy();
                break;
            case 1:
                ((UnifiedBannerView) adObject).destroy();
                break;
            case 8:
                ((GMBannerAd) adObject).destroy();
                break;
            default:
                break;
        }
    }

    @Override
    public void show(Activity activity, ViewGroup adContainer) {

        // Status is reported before the checks below, so a show that then aborts still reports
        // whether the ad or activity was missing, together with the price.
        if (listener.getListener() instanceof AdWrapperBase) {
            ((AdWrapperBase<BannerAdListener>) listener.getListener()).reportStatus(adObject == null,
                    activity == null || activity.isFinishing(),
                    ecpm);
        }

        // A missing ad or a finishing activity only logs; no listener callback fires in this case.
        if (adObject == null || activity == null || activity.isFinishing()) {
            AdLog.error("广告渲染错误：context或者广告为空", adType);
            return;
        }
        // A null container or one that is INVISIBLE or GONE is reported to the listener as error
        // -304.
        if (adContainer == null || adContainer.getVisibility() != View.VISIBLE) {
            AdLog.error("广告渲染错误：adContainer为null或者不可见", adType);
            if (listener.getListener() != null) {
                listener.getListener().onAdError(new LoadAdError(-304, "广告渲染错误：adContainer为null或者不可见"));
            }
            return;
        }
        switch (adType) {
            case 1:
                UnifiedBannerView banner = (UnifiedBannerView) adObject;
                //宽度铺满屏幕，高度按 6.4:1 的比例计算
                Point point = new Point();
                // Example: a 1080 px wide display gives 1080 / 6.4 = 168.75, which rounds to a 169
                // px tall banner.
                activity.getWindowManager().getDefaultDisplay().getSize(point);
                banner.setLayoutParams(new FrameLayout.LayoutParams(point.x, Math.round(point.x / 6.4f)));
                // Clearing the container first leaves only this banner in it; every branch below
                // does the same.
                adContainer.removeAllViews();
                adContainer.addView(banner);
                break;
            case 2:
                ((TTNativeExpressAd) adObject).setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onCancel() {
                        AdLog.debug("onCancel");
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        AdLog.log("onSelected " + position + " : " + value, 2);
                        if (listener.getListener() != null) {
                            listener.getListener().onAdClicked();
                        }
                    }

                    @Override
                    public void onShow() {
                        AdLog.debug("onShow");
                    }
                });

                // Only a BannerHolder gets the bind hook, installed before render() below; for any
                // other holder nothing in this method adds the rendered view to adContainer.
                if (listener instanceof BannerHolder) {
                    AdLog.log("LanRenBannerAdListenerWrapper ", 2);
                    //渲染完成后将广告view放入容器
                    ((BannerHolder) listener).setBannerListener(new ViewBindListener() {
                        @Override
                        public void bindView(View adView, float width, float height) {
                            adContainer.removeAllViews();
                            adContainer.addView(adView);
                        }
                    });
                }
                ((TTNativeExpressAd) adObject).render();
                break;
            case 8:
                adContainer.removeAllViews();
                // GMBannerAd supplies its own view through getBannerView, which is added as is.
                adContainer.addView(((GMBannerAd) adObject).getBannerView());
                break;
            case 7:
                //添加到容器中
                adContainer.removeAllViews();
                // Type 7 stores the banner as a plain View, so it is added directly.
                adContainer.addView(((View) adObject));
                break;
            default:
                break;
        }
    }

    @Override
    public void setTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    @Override
    public int getAdType() {
        return adType;
    }

    @Override
    public float getEcpm() {
        // With price return disabled, an ecpm of 12.5 reads as 0.
        return PositionCache.getInstance().isReturnPrice() ? ecpm : 0;
    }

    @Override
    public String getTitle() {
        // Empty unless prices may be returned and the listener is an AdWrapperBase, in which case
        // its ad id serves as the title for bidding reports.
        return !PositionCache.getInstance().isReturnPrice()
                || !(listener.getListener() instanceof AdWrapperBase) ?
                "" : ((AdWrapperBase) listener.getListener()).getAdId();
    }

    @Override
    public boolean isValid2() {

        if (adObject == null)
            return false;

        // Type 1 relies solely on UnifiedBannerView.isValid and skips the expiry check below.
        if (adType == 1)
            return ((UnifiedBannerView) adObject).isValid();

        if (listener.getListener() instanceof AdWrapperBase) {
            // Example: expireTime 30 keeps the ad valid until loadTime + 1,800,000 ms; an
            // expireTime of 0 or less means no expiry and falls through to true. The product is
            // computed in long because expireTime is long.
            long loadTime = ((AdWrapperBase) listener.getListener()).getLoadTime();
            long expireTime = ((AdWrapperBase) listener.getListener()).getExpireTime();
            //过期时间以分钟计
            if (expireTime > 0)
                return System.currentTimeMillis() < loadTime + expireTime * 60 * 1000;
        }
        // Without an AdWrapperBase listener there is no load time to compare, so the ad counts as
        // valid.
        return true;
    }

    @Override
    public String getTag() {
        return sourceTag;
    }
}
