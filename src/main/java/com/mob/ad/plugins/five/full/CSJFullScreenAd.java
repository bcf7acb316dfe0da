/*
 * Wraps a TTFullScreenVideoAd as the SDK's FullScreenAd, where showAd passes the activity to the
 * native ad and does nothing if that ad is null.
 */
package com.mob.ad.plugins.five.full;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.mob.adsdk.fullscreen.FullScreenAd;

public class CSJFullScreenAd implements FullScreenAd {
    
    private TTFullScreenVideoAd ttFullScreenVideoAd;
    
    public CSJFullScreenAd(TTFullScreenVideoAd ttFullScreenVideoAd) {
        this.ttFullScreenVideoAd = ttFullScreenVideoAd;
    }
    
    /**
     * 展示全屏广告
     */
    @Override
    public void showAd(Activity activity) {
        if(ttFullScreenVideoAd!=null){
            ttFullScreenVideoAd.showFullScreenVideoAd(activity);
        }
    }
}
