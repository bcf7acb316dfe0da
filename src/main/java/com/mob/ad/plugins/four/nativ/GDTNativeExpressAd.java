/*
 * Adapts one express ad view to the SDK's NativeExpressAd interface. Title, description, eCPM and
 * pattern type are read from the view's bound data on each call rather than cached, and destroy
 * and render go straight to the view. The two listeners are only stored here, except that setting
 * a media listener on a video ad also hooks a GdtNativeExpressProxy into the view.
 */
package com.mob.ad.plugins.four.nativ;

import android.view.View;

import com.mob.adsdk.nativ.express.ExpressAdInteractionListener;
import com.mob.adsdk.nativ.express.ExpressAdMediaListener;
import com.mob.adsdk.nativ.express.NativeExpressAd;
import com.qq.e.ads.nativ.NativeExpressADView;

public class GDTNativeExpressAd implements NativeExpressAd {
    private NativeExpressADView expressAdView;
    private ExpressAdMediaListener mediaListener;
    private ExpressAdInteractionListener interactionListener;

    /**
     * The view must be non-null, since every other method except the listener accessors
     * dereferences it.
     */
    public GDTNativeExpressAd(NativeExpressADView expressADData){
        this.expressAdView = expressADData;
    }

    @Override
    public void destroy() {
        expressAdView.destroy();
    }

    @Override
    public int getAdPatternType() {
        return expressAdView.getBoundData().getAdPatternType();
    }

    @Override
    public String getDesc() {
        return expressAdView.getBoundData().getDesc();
    }

    @Override
    public int getECPM() {
        return expressAdView.getBoundData().getECPM();
    }

    @Override
    public ExpressAdMediaListener getExpressAdMediaListener() {
        return mediaListener;
    }

    @Override
    public View getExpressAdView() {
        return expressAdView;
    }

    @Override
    public ExpressAdInteractionListener getInteractionListener() {
        return interactionListener;
    }

    @Override
    public String getTitle() {
        return expressAdView.getBoundData().getTitle();
    }

    @Override
    public void render() {
        expressAdView.render();
    }

    @Override
    public void setExpressAdMediaListener(ExpressAdMediaListener expressAdMediaListener) {
        mediaListener = expressAdMediaListener;
        // pattern type 2 is a video ad
        if (expressAdView.getBoundData().getAdPatternType() == 2){
            // For other pattern types the listener is only stored and handed back by
            // getExpressAdMediaListener; each call on a video ad installs a new proxy wrapping the
            // new listener.
            expressAdView.setMediaListener(new GdtNativeExpressProxy(mediaListener));
        }

    }

    @Override
    public void setInteractionListener(ExpressAdInteractionListener expressAdInteractionListener) {
        interactionListener = expressAdInteractionListener;
    }
}
