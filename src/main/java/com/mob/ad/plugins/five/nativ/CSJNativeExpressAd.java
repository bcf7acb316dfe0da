/*
 * Adapts a TTNativeExpressAd and its platform info to the SDK's NativeExpressAd interface. The
 * constructor connects the given CSJNativeExpressListener to the native ad's interaction events.
 * It also creates a new empty View in the native express view's Context; getExpressAdView returns
 * this placeholder rather than the native view, and getParent reports the placeholder's parent.
 * render and destroy are passed to the native ad, while title, description, pattern type and eCPM
 * return fixed values.
 */
package com.mob.ad.plugins.five.nativ;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.mob.adsdk.info.PlatformInfo;
import com.mob.adsdk.nativ.express.ExpressAdInteractionListener;
import com.mob.adsdk.nativ.express.ExpressAdMediaListener;
import com.mob.adsdk.nativ.express.NativeExpressAd;

public class CSJNativeExpressAd implements NativeExpressAd {
    
    private ExpressAdInteractionListener interactionListener;
    private View expressAdView;
    private TTNativeExpressAd expressAd;
    private CSJNativeExpressListener csjDelegate;
    private PlatformInfo sdkAdInfo;
    
    public CSJNativeExpressAd(PlatformInfo platformInfo,TTNativeExpressAd expressAd, CSJNativeExpressListener csjDelegate) {
        this.sdkAdInfo = platformInfo;
        this.expressAd = expressAd;
        this.csjDelegate = csjDelegate;
        // The native view is used only for its Context; the new View starts with no parent and no
        // content.
        this.expressAdView = new View(this.expressAd.getExpressAdView().getContext());
        if (this.expressAd!=null){
            this.expressAd.setExpressInteractionListener(this.csjDelegate);
        }
    }
    
    @Override
    public void destroy() {
        expressAd.destroy();
    }
    
    @Override
    public int getAdPatternType() {
        return 0;
    }
    
    @Override
    public String getDesc() {
        return "";
    }
    
    @Override
    public int getECPM() {
        return -1;
    }
    
    public TTNativeExpressAd getExpressAd() {
        return expressAd;
    }
    
    @Override
    public ExpressAdMediaListener getExpressAdMediaListener() {
        return null;
    }
    
    @Override
    public View getExpressAdView() {
        if (expressAdView!=null){
            return expressAdView;
        }
        return null;
    }
    
    @Override
    public ExpressAdInteractionListener getInteractionListener() {
        return interactionListener;
    }
    
    public ViewGroup getParent(){
        // Null until the placeholder view has been added to a container.
        if (expressAdView.getParent()!=null){
            return (ViewGroup) expressAdView.getParent();
        }
        return null;
    }
    
    public PlatformInfo getSdkAdInfo() {
        return sdkAdInfo;
    }
    
    @Override
    public String getTitle() {
        return "";
    }
    
    @Override
    public void render() {
        // Rendering is done by the native ad and does not touch the placeholder view.
        expressAd.render();
    }
    
    @Override
    public void setExpressAdMediaListener(ExpressAdMediaListener expressAdMediaListener) { }
    
    @Override
    public void setInteractionListener(ExpressAdInteractionListener interactionListener) {
        // Only stored here; native events go to the listener given to the constructor.
        this.interactionListener = interactionListener;
    }
}
