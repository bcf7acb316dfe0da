/*
 * Wraps a TTSplashAd together with the view and platform info taken from a SplashAdWrapper.
 * setInteractionListener stores the caller's listener and registers a CsjSplashInteractionListener
 * on the SDK ad. That adapter carries the wrapper, this object, the new listener, the load
 * listener and the auto-skip flag. showAd has an empty body, and getExpireTimestamp returns 0.
 */
package com.mob.ad.plugins.five.splash;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.mob.adsdk.info.PlatformInfo;
import com.mob.adsdk.splash.SplashAd;
import com.mob.adsdk.splash.SplashAdListener;
import com.mob.adsdk.splash.SplashInteractionListener;

public class CSJSplashAd implements SplashAd {
    private SplashAdWrapper splashAdWrapper;
    private TTSplashAd ttSplashAd ;
    private PlatformInfo sdkAdInfo;
    private View adView;
    private boolean autoSkip = false;
    private SplashAdListener adListener;
    private SplashInteractionListener interactionListener;

    public CSJSplashAd(SplashAdWrapper splashAdWrapper,TTSplashAd ttSplashAd,SplashAdListener splashAdListener,boolean isAutoSkip){
        this.splashAdWrapper = splashAdWrapper;
        // The view and info are read once here, so the getters return what the wrapper gave at
        // construction. A null wrapper throws.
        this.adView = splashAdWrapper.getView();
        this.sdkAdInfo = splashAdWrapper.getSdkAdInfo();
        this.ttSplashAd = ttSplashAd;
        this.adListener = splashAdListener;
        this.autoSkip = isAutoSkip;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    /**
     * 广告过期时间戳
     *
     * @return 时间戳
     */
    @Override
    public long getExpireTimestamp() {
        return 0;
    }

    @Override
    public SplashInteractionListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public void setInteractionListener(SplashInteractionListener listener) {
        interactionListener = listener;
        // The listener is stored even if it or the SDK ad is null. The SDK adapter is registered
        // only when both are non-null, so passing null leaves any earlier SDK registration in
        // place.
        if(ttSplashAd!=null&&interactionListener!=null){
            ttSplashAd.setSplashInteractionListener(new CsjSplashInteractionListener(splashAdWrapper,this,listener,adListener,autoSkip));
        }
    }

    @Override
    public void showAd() {

    }

    public PlatformInfo getSdkAdInfo() {
        return sdkAdInfo;
    }

    public TTSplashAd getTtSplashAd() {
        return ttSplashAd;
    }
}
