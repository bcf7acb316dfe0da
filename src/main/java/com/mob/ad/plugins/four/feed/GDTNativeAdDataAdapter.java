/*
 * Adapts NativeUnifiedADData to MobNativeAd. The text, image and ECPM getters mostly forward to
 * the data object. Each bindMediaView replaces the group's children with a new MediaView and binds
 * video playback with the chosen options. bindAdToView finds or creates a NativeAdContainer around
 * the caller's view and binds the ad to it. It then sets an event listener adapter that gets this
 * object, so adContainer and the getters below are available to that adapter.
 */
package com.mob.ad.plugins.four.feed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mob.adsdk.nativ.NativeOption;
import com.mob.adsdk.nativ.feeds.AdInteractionListener;
import com.mob.adsdk.nativ.feeds.AdMediaListener;
import com.mob.adsdk.nativ.feeds.MobNativeAd;
import com.mob.adsdk.nativ.feeds.NativeAdListener;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.List;

public class GDTNativeAdDataAdapter implements MobNativeAd {

    private NativeUnifiedADData nativeUnifiedADData;

    private NativeAdListener apiAdListener;

    private GdtNativeFeedProxy adWrapper;
    /**
     * Null until bindAdToView runs; it then holds the container that call used.
     */
    public ViewGroup adContainer;

    public GDTNativeAdDataAdapter(GdtNativeFeedProxy adWrapper, NativeUnifiedADData nativeUnifiedADData, NativeAdListener adListener) {
        this.adWrapper = adWrapper;
        this.apiAdListener = adListener;
        this.nativeUnifiedADData = nativeUnifiedADData;
    }

    @Override
    public void bindMediaView(ViewGroup viewGroup, NativeOption nativeOption, AdMediaListener listener) {
        // Any earlier children, including an earlier MediaView, are dropped, so the group ends up
        // holding only the new MediaView.
        viewGroup.removeAllViews();
        MediaView mediaView = new MediaView(viewGroup.getContext());
        viewGroup.addView(mediaView);

        VideoOption.Builder videoOption = new VideoOption.Builder();
        if (nativeOption != null) {
            videoOption.setAutoPlayPolicy(nativeOption.getAutoPlayPolicy());
            videoOption.setAutoPlayMuted(nativeOption.isAutoPlayMuted());
            videoOption.setNeedCoverImage(nativeOption.isNeedCoverImage());
            videoOption.setNeedProgressBar(nativeOption.isNeedProgressBar());
            videoOption.setEnableDetailPage(nativeOption.isEnableDetailPage());
            videoOption.setEnableUserControl(nativeOption.isEnableUserControl());
            videoOption.setDetailPageMuted(nativeOption.isDetailPageMuted());
        } else {
            videoOption.setAutoPlayPolicy(0);
            videoOption.setAutoPlayMuted(false);
            videoOption.setNeedCoverImage(true);
            videoOption.setNeedProgressBar(true);
            videoOption.setEnableDetailPage(false);
            videoOption.setEnableUserControl(false);
            videoOption.setDetailPageMuted(false);
        }

        // The caller's media listener reaches the SDK wrapped in a MediaListenerAdapter.
        nativeUnifiedADData.bindMediaView(mediaView, videoOption.build(), new MediaListenerAdapter(listener));
    }

    @Override
    public void bindMediaView(ViewGroup viewGroup, AdMediaListener listener) {
        viewGroup.removeAllViews();
        MediaView mediaView = new MediaView(viewGroup.getContext());
        viewGroup.addView(mediaView);
        // Unlike the null-option path above, setDetailPageMuted is not called here, so the
        // builder's own default applies.
        VideoOption.Builder videoOption = new VideoOption.Builder();
        videoOption.setAutoPlayPolicy(0);
        videoOption.setAutoPlayMuted(false);
        videoOption.setNeedCoverImage(true);
        videoOption.setNeedProgressBar(true);
        videoOption.setEnableDetailPage(false);
        videoOption.setEnableUserControl(false);
        nativeUnifiedADData.bindMediaView(mediaView, videoOption.build(), new MediaListenerAdapter(listener));
    }

    @Override
    public void bindAdToView(Activity activity, ViewGroup convertView, List<View> clickView, AdInteractionListener adInteractionListener) {
        NativeAdContainer container = null;
        // Checks convertView, then its parent, then its grandparent, and the first
        // NativeAdContainer found wins. Ancestors above the grandparent are not checked.
        if (convertView instanceof NativeAdContainer) {
            container = (NativeAdContainer)convertView;
        } else {
            if (convertView.getParent() instanceof NativeAdContainer) {
                container = (NativeAdContainer)convertView.getParent();
            } else {
                // The parent is checked for null first, so a detached view does not throw when the
                // grandparent is read.
                if (convertView.getParent() != null && convertView.getParent().getParent() != null && convertView.getParent().getParent() instanceof NativeAdContainer) {
                    container = (NativeAdContainer)convertView.getParent().getParent();
                }
            }
        }

        if (container == null) {
            container = new NativeAdContainer(activity);
            // The parent is cast to ViewGroup to get at indexOfChild and removeView.
            ViewGroup tmp = (ViewGroup)convertView.getParent();
            if (tmp != null) {
                int index = tmp.indexOfChild(convertView);
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                tmp.removeView(convertView);
                // Example: if convertView sat at index 1 of parent P, P ends up with the new
                // container at index 1 holding convertView, which fills it in both directions.
                container.addView(convertView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The container takes convertView's former index and layout params in the parent.
                tmp.addView(container, index, params);
            } else {
                // With no parent, convertView goes into the new container, but the container
                // itself is left unattached.
                container.addView(convertView);
            }
        }
        adContainer = container;

        // The logo layout params come from the owning proxy.
        nativeUnifiedADData.bindAdToView(activity, container, adWrapper.getLogoLayoutParams(), clickView);
        // Set after binding, so events are delivered through an adapter that holds this object and
        // the caller's interaction listener.
        nativeUnifiedADData.setNativeAdEventListener(new NativeAdEventAdapter(this, adInteractionListener));
    }


    @Override
    public void destroy() {
        // A null data object makes destroy do nothing instead of throwing.
        if (nativeUnifiedADData != null) {
            nativeUnifiedADData.destroy();
        }
    }

    @Override
    public int getAdPatternType() {
        return nativeUnifiedADData.getAdPatternType();
    }

    @Override
    public String getTitle() {
        return nativeUnifiedADData.getTitle();
    }

    @Override
    public String getIconUrl() {
        return nativeUnifiedADData.getIconUrl();
    }

    @Override
    public String getDesc() {
        return nativeUnifiedADData.getDesc();
    }

    @Override
    public String getActionText() {
        // Always an empty string; nothing is read from the ad data.
        return "";
    }

    @Override
    public void setVideoMute(boolean b) {
        nativeUnifiedADData.setVideoMute(b);
    }

    @Override
    public ArrayList<String> getImgUrls() {
        int type = nativeUnifiedADData.getAdPatternType();
        // Any pattern type other than 1, 2 or 3 returns an empty list, and so does type 3 when the
        // SDK gives a null list. For type 2, the list holds one element, the single image URL.
        ArrayList<String> rs = new ArrayList<String>();
        // Pattern types 1 and 2 carry a single image, type 3 a group of images
        if (type == 1 || type == 2) {
            rs.add(nativeUnifiedADData.getImgUrl());
        } else if (type == 3) {
            List<String> list = nativeUnifiedADData.getImgList();
            if (list != null) {
                rs.addAll(list);
            }
        }
        return rs;
    }

    @Override
    public int getInteractionType() {
        // 1 for an app ad and 0 for anything else.
        if (nativeUnifiedADData.isAppAd()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getECPM() {
        return nativeUnifiedADData.getECPM();
    }

    public GdtNativeFeedProxy getAdWrapper() {
        return adWrapper;
    }

    public NativeAdListener getApiAdListener() {
        return apiAdListener;
    }

    public NativeUnifiedADData getNativeUnifiedADData() {
        return nativeUnifiedADData;
    }
}
