/*
 * Adapts a TTDrawFeedAd to the SDK's DrawFeedAd interface, passing most getters and setters
 * straight to the native ad, which must not be null. Interaction events go through a shared
 * CSJDrawInteractionListener: registerViewForInteraction first gives it the caller's listener and
 * then registers it with the native ad. Video retry and click events are relayed through an
 * anonymous adapter that drops them when no listener was supplied.
 */
package com.mob.ad.plugins.five.draw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.mob.adsdk.draw.AdInteractionListener;
import com.mob.adsdk.draw.DrawFeedAd;

import java.util.List;

public class CSJDrawFeedAd implements DrawFeedAd {
    
    private CSJDrawInteractionListener interactionListener;
    private TTDrawFeedAd ttDrawFeedAd;
    
    public CSJDrawFeedAd(TTDrawFeedAd ttDrawFeedAd, CSJDrawInteractionListener interactionListener) {
        this.ttDrawFeedAd = ttDrawFeedAd;
        this.interactionListener = interactionListener;
    }
    
    @Override
    public Bitmap getAdLogo() {
        return ttDrawFeedAd.getAdLogo();
    }
    
    @Override
    public View getAdView() {
        return ttDrawFeedAd.getAdView();
    }
    
    @Override
    public String getButtonText() {
        return ttDrawFeedAd.getButtonText();
    }
    
    @Override
    public String getIconImageUrl() {
        // getIcon is called up to three times, and the result is null when there is either no icon
        // or no URL.
        if (ttDrawFeedAd.getIcon()!=null && ttDrawFeedAd.getIcon().getImageUrl()!=null){
            return ttDrawFeedAd.getIcon().getImageUrl();
        }
        return null;
    }
    
    @Override
    public String getTitle() {
        return ttDrawFeedAd.getTitle();
    }
    
    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
    List<View> creativeViews, AdInteractionListener listener) {
        // Done before registration so the shared listener already holds the caller's listener when
        // the native ad starts delivering events through it.
        interactionListener.setInteractionListener(listener);
        ttDrawFeedAd.registerViewForInteraction(container, clickViews, creativeViews,interactionListener);
    }
    
    @Override
    public void setActivityForDownloadApp(Activity activity) {
        ttDrawFeedAd.setActivityForDownloadApp(activity);
    }
    
    @Override
    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        ttDrawFeedAd.setCanInterruptVideoPlay(canInterrupt);
    }
    
    @Override
    public void setDrawVideoListener(DrawVideoListener drawVideoListener) {
        // The parameter is captured, so passing null installs a native listener that drops both
        // events instead of clearing the old one.
        ttDrawFeedAd.setDrawVideoListener(new TTDrawFeedAd.DrawVideoListener() {
            @Override
            public void onClickRetry() {
                if (drawVideoListener!=null){
                    drawVideoListener.onClickRetry();
                }
            }
            
            @Override
            public void onClick() {
                if (drawVideoListener!=null){
                    drawVideoListener.onClick();
                }
            }
        });
    }
    
    @Override
    public void setPauseIcon(Bitmap bitmap, int i) {
        ttDrawFeedAd.setPauseIcon(bitmap,i);
    }
}
