/*
 * Adapts an open ad SDK TTNativeExpressAd banner to the SDK's BannerAd interface and keeps the
 * platform info alongside it. The constructor attaches the given express listener to the native ad
 * so its events reach that listener. getAdView hands out the native ad's express view.
 */
package com.mob.ad.plugins.five.banner;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.mob.adsdk.info.PlatformInfo;
import com.mob.adsdk.banner.BannerAd;
import com.mob.adsdk.banner.BannerInteractionListener;

public class CSJBannerAd implements BannerAd {
    private PlatformInfo sdkAdInfo;
    private TTNativeExpressAd ttBannerAd;
    private BannerInteractionListener interactionListener;
    private CSJBannerExpressListener expressListener;
    
    public CSJBannerAd(PlatformInfo platformInfo,TTNativeExpressAd ttBannerAd,CSJBannerExpressListener expressListener) {
        this.sdkAdInfo = platformInfo;
        this.ttBannerAd = ttBannerAd;
        this.expressListener = expressListener;
        // A null ad is tolerated: no listener is attached, and getAdView later returns null.
        if(ttBannerAd!=null){
            ttBannerAd.setExpressInteractionListener(expressListener);
        }
    }
    
    /**
     * 获取Banner的View
     */
    @Override
    public View getAdView() {
        if(ttBannerAd!=null){
            return ttBannerAd.getExpressAdView();
        }
        return null;
    }
    
    @Override
    public BannerInteractionListener getInteractionListener() {
        return interactionListener;
    }
    
    public PlatformInfo getSdkAdInfo() {
        return sdkAdInfo;
    }
    
    public TTNativeExpressAd getTtBannerAd() {
        return ttBannerAd;
    }
    
    /**
     * @param interactionListener 点击事件监听者
     */
    @Override
    public void setInteractionListener(BannerInteractionListener interactionListener) {
        // Only stored here and never passed to the native ad, whose events go to the express
        // listener given to the constructor.
        this.interactionListener = interactionListener;
    }
}
