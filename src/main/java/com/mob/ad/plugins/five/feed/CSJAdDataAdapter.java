/*
 * Exposes a TTFeedAd as the SDK's MobNativeAd, turning the native ad's codes and image data into
 * the SDK's forms. The constructor takes the ad listener from the owning NativeAdWrapper, and both
 * stay reachable through getters. bindAdToView registers the container with the native ad using a
 * CSJFeedInteractionListener built from this adapter and the caller's listener. Media binding
 * installs a CSJFeedMediaListener and places the native ad view into the given group.
 */
package com.mob.ad.plugins.five.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.mob.adsdk.nativ.NativeOption;
import com.mob.adsdk.nativ.feeds.AdInteractionListener;
import com.mob.adsdk.nativ.feeds.AdMediaListener;
import com.mob.adsdk.nativ.feeds.MobNativeAd;
import com.mob.adsdk.nativ.feeds.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class CSJAdDataAdapter implements MobNativeAd {
    
    private TTFeedAd ttFeedAd;
    private NativeAdListener adListener;
    public  ViewGroup adContainer;
    private NativeAdWrapper adWrapper;
    
    public CSJAdDataAdapter(NativeAdWrapper nativeAdProxy, TTFeedAd ttFeedAd) {
        this.adWrapper = nativeAdProxy;
        this.adListener = nativeAdProxy.getAdListener();
        this.ttFeedAd = ttFeedAd;
    }
    
    @Override
    public void bindAdToView(Activity activity, ViewGroup adContainer, List<View> clickableViews,
    AdInteractionListener listener) {
        // The container's root view, not the container itself, goes in the second view list, and
        // the caller's clickable views go in the third.
        List<View> touchActionViewList = new ArrayList<>();
        touchActionViewList.add(adContainer.getRootView());
        // Kept in a public field so code holding this adapter can reach the container it was bound
        // to.
        this.adContainer = adContainer;
        ttFeedAd.registerViewForInteraction(adContainer, touchActionViewList, clickableViews,
                new CSJFeedInteractionListener(this, listener));
    }
    
    @Override
    public void bindMediaView(ViewGroup viewGroup, NativeOption option, AdMediaListener listener) {
        // The NativeOption is ignored, so this overload behaves exactly like the two-argument one.
        bindMediaView(viewGroup,listener);
    }
    
    @Override
    public void bindMediaView(ViewGroup viewGroup, AdMediaListener adMediaListener) {
        // The media listener is set on every call, even when the view is not added below.
        ttFeedAd.setVideoAdListener(new CSJFeedMediaListener(adMediaListener));
        View adView = ttFeedAd.getAdView();
        // The view is added only if the native ad returns one with no parent; if it is already
        // attached elsewhere, the group is left as it was and is not cleared.
        if (adView != null && adView.getParent() == null) {
            // Clears the group first so the ad view becomes its only child.
            viewGroup.removeAllViews();
            viewGroup.addView(adView);
        }
    }
    
    @Override
    public void destroy() {
        
    }
    
    @Override
    public String getActionText() {
        return "";
    }
    
    public NativeAdListener getAdListener() {
        return adListener;
    }
    
    @Override
    public int getAdPatternType() {
        // image modes 2-4 are picture ads, 5 is video
        switch (ttFeedAd.getImageMode()) {
            // For example, mode 3 falls through to return 1 and mode 5 returns 2, while any other
            // mode, including 0, leaves the switch and gets -9999.
            case 2:
            case 3:
            case 4:
                return 1;
            case 5:
                return 2;
        }
        return -9999;
    }
    
    public NativeAdWrapper getAdWrapper() {
        return adWrapper;
    }
    
    @Override
    public String getDesc() {
        return ttFeedAd.getDescription();
    }
    
    @Override
    public int getECPM() {
        return -1;
    }
    
    @Override
    public String getIconUrl() {
        // Returns null if the ad has no icon, like the null check in the draw-feed ad.
        TTImage icon = ttFeedAd.getIcon();
        return icon != null ? icon.getImageUrl() : null;
    }
    
    @Override
    public ArrayList<String> getImgUrls() {
        // Stays null, not an empty list, when the native ad has no image list, while an empty
        // native list gives an empty result. An image with a null URL is copied as null.
        ArrayList<String> imgUrls = null;
        List<TTImage> imageList = ttFeedAd.getImageList();
        if (imageList!=null){
            imgUrls = new ArrayList<>();
            for (TTImage ttImage : imageList) {
                imgUrls.add(ttImage.getImageUrl());
            }
        }
        return imgUrls;
    }
    
    @Override
    public int getInteractionType() {
        // only the download interaction (4) maps to 1
        switch (ttFeedAd.getInteractionType()) {
            // Codes 2 and 3 give the same 0 as the default, so 3 and 7 both map to 0 and only 4
            // maps to 1.
            case 2:
            case 3:
                return 0;
            case 4:
                return 1;
        }
        return 0;
    }
    
    @Override
    public String getTitle() {
        return ttFeedAd.getTitle();
    }
    
    public TTFeedAd getTtFeedAd() {
        return ttFeedAd;
    }
    
    @Override
    public void setVideoMute(boolean mute) {
    
    }
}
