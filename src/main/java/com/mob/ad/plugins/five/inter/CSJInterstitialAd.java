/*
 * Wraps a TTNativeExpressAd as the SDK's InterstitialAd. The constructor hooks the native ad's
 * interaction events to the listener held by the owning InterstitialAdWrapper, while the caller's
 * InteractionListener is only stored. showAd shows the ad on the given activity, or logs an error
 * when no activity is given.
 */
package com.mob.ad.plugins.five.inter;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.mob.adsdk.interstitial.InteractionListener;
import com.mob.adsdk.interstitial.InterstitialAd;
import com.mob.adsdk.interstitial.InterstitialAdListener;
import com.mob.adsdk.utils.MobAdLogger;

public class CSJInterstitialAd implements InterstitialAd {
    
    private TTNativeExpressAd ttInteractionAd;
    private InteractionListener interactionListener;
    private InterstitialAdListener adListener;
    private InterstitialAdWrapper csjDelegate;
    
    public CSJInterstitialAd(InterstitialAdWrapper csjDelegate, TTNativeExpressAd expressAd, InterstitialAdListener adListener) {
        this.csjDelegate = csjDelegate;
        this.ttInteractionAd = expressAd;
        this.adListener = adListener;
        if(ttInteractionAd!=null){
            // The wrapper is dereferenced only when the ad is non-null, and its listener, not
            // adListener, receives the native events.
            ttInteractionAd.setExpressInteractionListener(csjDelegate.getCsjInteractionAdListener());
        }
    }
    
    @Override
    public int getECPM() {
        return -1;
    }
    
    @Override
    public InteractionListener getInteractionListener() {
        return interactionListener;
    }
    
    public TTNativeExpressAd getTtInteractionAd() {
        return ttInteractionAd;
    }
    
    @Override
    public void setInteractionListener(InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }
    
    public void showAd(Activity activity) {
        // A null activity is not thrown as an error; it is logged together with a new exception,
        // which carries a stack trace.
        if (activity!=null){
            ttInteractionAd.showInteractionExpressAd(activity);
        }else {
            MobAdLogger.e("showAd: ",new Exception("内部参数错误，无法打开插屏广告"));
        }
    }
}
