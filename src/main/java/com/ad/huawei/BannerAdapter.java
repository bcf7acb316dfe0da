/*
 * Loads one fixed-size SDK banner view for an ad position and reports the outcome through the
 * AdTask load listener. init must run first and needs an Activity: it builds the BannerView, wires
 * its SDK listener and starts loading. A successful load reports onAdReady, and setAd then wraps
 * the same view in a BannerAdWrapper for the holder's listener. SDK display events reach the
 * holder's listener through adHolder, and destroy releases the view.
 */
package com.ad.huawei;

import android.app.Activity;
import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.api.BannerAd;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.listener.BannerAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.BannerAdWrapper;
import com.ad.util.AdLog;
import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.banner.BannerView;

public class BannerAdapter extends AdTask<BannerAdListener, BannerAd> {
    /**
     * Refresh interval handed to the SDK banner, taken from the request config's retry count, or
     * 30 when no config is given.
     */
    public final int refreshInterval;

    public BannerAdapter(PositionCache.PosHolder ph, AdRequestConfig adRequestConfig, AdEventReporter reporter) {
        super(ph, reporter);
        refreshInterval = adRequestConfig == null ? 30 : adRequestConfig.getRetryCount();
    }

    @Override
    public void destroy() {
        // Parent cleanup runs first. The view is null if init never ran, which is why it is
        // checked.
        super.destroy();
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public int getAdType() {
        return 7;
    }

    public BannerView bannerView;

    @Override
    public void init(Context c, AdLoadListener listener) {
        this.listener = listener;
        Context context = c;
        // An application or service context fails fast here, before any SDK object is created.
        if (!(context instanceof Activity)) {
            throw new RuntimeException("加载banner需要使用Activity作为context");
        }
        //初始化Banner
        bannerView = new BannerView(context);
        bannerView.setAdId(getAdName()); //SDK 核心参数标识（唯一标识）
        bannerView.setBannerAdSize(BannerAdSize.BANNER_SIZE_360_57);
        bannerView.setBannerRefresh(refreshInterval); //广告刷新频率
        bannerView.setAdListener(new AdListener() { //此时bannerView的监听（广告状态）
            @Override
            public void onAdLoaded() { //广告加载成功
                // The load listener may be null, so success and failure are only reported when one
                // is set.
                if (BannerAdapter.this.listener != null) {
                    BannerAdapter.this.listener.onAdReady(BannerAdapter.this);
                }
            }

            @Override
            public void onAdFailed(int errorCode) { //广告加载失败
                AdLog.log("onAdFailed " + errorCode + " : " + getAdName(), 7);
                if (BannerAdapter.this.listener != null) {
                    BannerAdapter.this.listener.onAdError(BannerAdapter.this, errorCode, "华为广告加载失败", getAdType());
                }
            }

            @Override
            public void onAdOpened() {
                //打开广告
                AdLog.log("onAdOpened", 7);
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdClicked() {
                //点击广告上报
                AdLog.log("onAdClicked", 7);
                // The holder may have no listener, so every forwarded display event is
                // null-checked.
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdShow();
                }
            }

            @Override
            public void onAdClosed() {
                //关闭广告
                AdLog.log("onAdClosed", 7);
                if (adHolder.getListener() != null) {
                    adHolder.getListener().onAdClicked();
                }
            }
        });
        //构造AdParam，发起加载
        AdParam adParam = new AdParam.Builder().build();
        bannerView.loadAd(adParam);
    }

    @Override
    public void setAd(BannerAdListener adListener) {
        super.setAd(adListener);
        if (adHolder.getListener() != null) {
            // The wrapper is built only when a listener exists. It carries the loaded view, the
            // holder, ad type 7 and the current price.
            sdkAd = new BannerAdWrapper<>(bannerView, adHolder, 7, getPrice());
            adHolder.getListener().onAdLoaded(sdkAd);
        }
    }
}
