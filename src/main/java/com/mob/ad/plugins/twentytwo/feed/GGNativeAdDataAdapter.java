/*
 * Adapts a Google UnifiedNativeAd to the SDK's MobNativeAd interface so a caller's own layout can
 * show it. bindAdToView finds or inserts the UnifiedNativeAdView that must hold the layout,
 * assigns asset views by list position, attaches the ad and keeps the container in adContainer.
 * bindMediaView relies on that field, so it must run after bindAdToView. Text, image and icon
 * getters read straight from the Google ad, and setVideoMute only changes native options on the
 * proxy's shared builder.
 */
package com.mob.ad.plugins.twentytwo.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mob.adsdk.nativ.NativeOption;
import com.mob.adsdk.nativ.feeds.AdInteractionListener;
import com.mob.adsdk.nativ.feeds.AdMediaListener;
import com.mob.adsdk.nativ.feeds.MobNativeAd;
import com.mob.adsdk.nativ.feeds.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 非模版信息流适配器
 */
public class GGNativeAdDataAdapter implements MobNativeAd {

    private UnifiedNativeAd nativeAd;

    private NativeAdListener listener;

    private AdInteractionListener apiAdListener;
    //包装类
    private NativeAdProxy adWrapper;
    public UnifiedNativeAdView adContainer;

    public GGNativeAdDataAdapter(NativeAdProxy adWrapper, UnifiedNativeAd nativeAd, NativeAdListener listener) {
        this.adWrapper = adWrapper;
        this.listener = listener;
        this.nativeAd = nativeAd;
    }

    @Override
    public void bindAdToView(Activity activity, ViewGroup viewGroup, List<View> clickableViews, AdInteractionListener listener) {
        this.apiAdListener = listener;
        UnifiedNativeAdView nativeAdView = null;
        // An existing UnifiedNativeAdView is searched for at most two levels up: the group itself,
        // its parent, or its grandparent.
        if (viewGroup instanceof UnifiedNativeAdView) {
            nativeAdView = (UnifiedNativeAdView) viewGroup;
        } else if (viewGroup.getParent() instanceof UnifiedNativeAdView) {
            nativeAdView = (UnifiedNativeAdView) viewGroup.getParent();
        } else if (viewGroup.getParent() != null && viewGroup.getParent().getParent() != null && viewGroup.getParent().getParent() instanceof UnifiedNativeAdView) {
            nativeAdView = (UnifiedNativeAdView) viewGroup.getParent().getParent();
        }

        //没有找到UnifiedNativeAdView时新建一个包裹viewGroup
        if (nativeAdView == null) {
            // If none is found, a new one takes the group's place in its parent at the same index
            // and with the same layout params, and the group fills it. A group with no parent is
            // simply added inside, and the new view is not attached anywhere here.
            nativeAdView = new UnifiedNativeAdView(activity);
            ViewGroup adFrameLayout = (ViewGroup) viewGroup.getParent();
            if (adFrameLayout != null) {
                int index = adFrameLayout.indexOfChild(viewGroup);
                ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
                adFrameLayout.removeView(viewGroup);
                nativeAdView.addView(viewGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                adFrameLayout.addView(nativeAdView, index, params);
            } else {
                nativeAdView.addView(viewGroup);
            }
        }
        //按顺序绑定各素材对应的view
        if (clickableViews.size() > 0 && clickableViews.get(0) != null) {
            nativeAdView.setHeadlineView(clickableViews.get(0));
        }
        if (clickableViews.size() > 1 && clickableViews.get(1) != null) {
            nativeAdView.setBodyView(clickableViews.get(1));
        }
        if (clickableViews.size() > 2 && clickableViews.get(2) != null) {
            nativeAdView.setIconView(clickableViews.get(2));
        }
        if (clickableViews.size() > 3 && clickableViews.get(3) != null) {
            nativeAdView.setCallToActionView(clickableViews.get(3));
        }
        if (clickableViews.size() > 4 && clickableViews.get(4) != null) {
            nativeAdView.setPriceView(clickableViews.get(4));
        }
        if (clickableViews.size() > 5 && clickableViews.get(5) != null) {
            nativeAdView.setStoreView(clickableViews.get(5));
        }
        if (clickableViews.size() > 6 && clickableViews.get(6) != null) {
            nativeAdView.setAdvertiserView(clickableViews.get(6));
        }
        if (clickableViews.size() > 7 && clickableViews.get(7) != null) {
            nativeAdView.setStarRatingView(clickableViews.get(7));
        }
        // The ad is attached after the asset views are set, and the container is kept for
        // bindMediaView.
        nativeAdView.setNativeAd(nativeAd);
        adContainer = nativeAdView;
    }

    @Override
    public void bindMediaView(ViewGroup viewGroup, NativeOption option, AdMediaListener listener) {
        // The NativeOption is not used; the call goes to the two-argument form.
        bindMediaView(viewGroup, listener);
    }

    @Override
    public void bindMediaView(ViewGroup viewGroup, AdMediaListener adMediaListener) {
        // Replaces the group's contents with a fresh MediaView, registers it on adContainer and
        // shows the ad's media content. The listener argument is not used, and adContainer is null
        // until bindAdToView has run.
        viewGroup.removeAllViews();
        MediaView mediaView = new MediaView(viewGroup.getContext());
        viewGroup.addView(mediaView);
        adContainer.setMediaView(mediaView);
        mediaView.setMediaContent(nativeAd.getMediaContent());
    }

    @Override
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public String getActionText() {
        return nativeAd.getCallToAction();
    }

    @Override
    public int getAdPatternType() {
        //1:大图;2:视频
        if (nativeAd.getVideoController().hasVideoContent()) {
            return 2;
        } else {
            return 1;
        }
    }

    public NativeAdProxy getAdWrapper() {
        return adWrapper;
    }

    public AdInteractionListener getApiAdListener() {
        return apiAdListener;
    }

    @Override
    public String getDesc() {
        return nativeAd.getBody();
    }

    @Override
    public int getECPM() {
        return -1;
    }

    @Override
    public String getIconUrl() {
        // Returns null when the ad has no icon or the icon has no URI; otherwise returns the URI
        // as a string.
        return nativeAd.getIcon() == null || nativeAd.getIcon().getUri() == null ? null : nativeAd.getIcon().getUri().toString();
    }

    @Override
    public ArrayList<String> getImgUrls() {
        ArrayList<String> list = new ArrayList<>();
        // No images gives an empty list, never null; each image URI is added as a string in order.
        if (nativeAd.getImages() == null) {
            return list;
        }
        for (NativeAd.Image image : nativeAd.getImages()) {
            list.add(image.getUri().toString());
        }
        return list;
    }

    @Override
    public int getInteractionType() {
        return -1;
    }

    public UnifiedNativeAd getNativeUnifiedADData() {
        return nativeAd;
    }

    @Override
    public String getTitle() {
        return nativeAd.getHeadline();
    }

    @Override
    public void setVideoMute(boolean b) {
        // Video options with start-muted set to the flag are stored on the proxy's builder, so
        // they apply to loads made through that builder, not to the ad already held here.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(b)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        adWrapper.builder.withNativeAdOptions(adOptions);
    }



}
