/*
 * Adapts a NativeAdData to the MobNativeAd interface, with most getters passing straight through.
 * The adapter also serves as the MediaViewAD.MediaListener and relays each video event to the
 * AdMediaListener given at bind time. Before binding clicks, it makes sure the ad view sits inside
 * an NADContainer. It reuses one found as the container itself, its parent or its grandparent, and
 * otherwise wraps the container in a new one.
 */
package com.mob.adsdk.msad.nativ;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mob.adsdk.nativ.NativeOption;
import com.mob.adsdk.nativ.feeds.AdInteractionListener;
import com.mob.adsdk.nativ.feeds.AdMediaListener;
import com.mob.adsdk.nativ.feeds.MobNativeAd;

import java.util.ArrayList;
import java.util.List;

public class MobAdDataAdapter implements MediaViewAD.MediaListener, MobNativeAd {
    private NativeAdData adData;
    private AdMediaListener mediaListener;

    public MobAdDataAdapter(NativeAdData interactionAd) {
        adData = interactionAd;
    }

    @Override
    public void bindAdToView(Activity activity, ViewGroup adContainer, List<View> clickView, AdInteractionListener interactionListener) {
        NADContainer nadContainer = null;
        if (adContainer instanceof NADContainer) {
            nadContainer = (NADContainer) adContainer;
        } else {
            if (adContainer.getParent() instanceof NADContainer) {
                nadContainer = (NADContainer) adContainer.getParent();
            } else {
                if (adContainer.getParent() != null && adContainer.getParent().getParent() != null && adContainer.getParent().getParent() instanceof NADContainer) {
                    nadContainer = (NADContainer) adContainer.getParent().getParent();
                }
            }
        }
        // A new NADContainer takes the ad container's place in its parent with the same layout
        // parameters, so the on-screen layout is kept; a container with no parent is simply
        // wrapped.
        if (nadContainer == null) {
            nadContainer = new NADContainer(activity);
            ViewGroup parent = (ViewGroup) adContainer.getParent();
            if (parent != null) {
                parent.removeView(adContainer);
                nadContainer.addView(adContainer);
                parent.addView(nadContainer, adContainer.getLayoutParams());
            } else {
                nadContainer.addView(adContainer);
            }
        }
        adData.bindAdToView(nadContainer, clickView, interactionListener);

    }

    @Override
    public void bindMediaView(ViewGroup videoPlayFl, NativeOption nativeOption, AdMediaListener mediaListener) {
        bindMediaView(videoPlayFl, mediaListener);
    }

    @Override
    public void bindMediaView(ViewGroup videoPlayFl, AdMediaListener mediaListener) {
        // Old children are removed so a repeated bind starts from an empty frame. The listener is
        // stored before adData binds, because media events are forwarded through it.
        videoPlayFl.removeAllViews();
        this.mediaListener = mediaListener;
        adData.bindMediaView(videoPlayFl, this);
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getActionText() {
        return "";
    }

    @Override
    public int getAdPatternType() {
        return adData.getAdPatternType();
    }

    @Override
    public String getDesc() {
        return adData.getDesc();
    }

    @Override
    public int getECPM() {
        return -1;
    }

    @Override
    public String getIconUrl() {
        return adData.getIconUrl();
    }

    @Override
    public ArrayList<String> getImgUrls() {
        return adData.getImgUrls();
    }

    @Override
    public int getInteractionType() {
        return adData.getInteractionType();
    }

    @Override
    public String getTitle() {
        return adData.getTitle();
    }

    @Override
    public void onVideoCompleted() {
        // Each event is dropped while no AdMediaListener has been bound.
        if (mediaListener != null) {
            mediaListener.onVideoCompleted();
        }
    }

    @Override
    public void onVideoError() {
        if (mediaListener != null) {
            mediaListener.onVideoError();
        }
    }

    @Override
    public void onVideoLoaded() {
        if (mediaListener != null) {
            mediaListener.onVideoLoaded();
        }
    }

    @Override
    public void onVideoPause() {
        if (mediaListener != null) {
            mediaListener.onVideoPause();
        }
    }

    @Override
    public void onVideoResume() {
        if (mediaListener != null) {
            mediaListener.onVideoResume();
        }
    }

    @Override
    public void onVideoStart() {
        if (mediaListener != null) {
            mediaListener.onVideoStart();
        }
    }

    @Override
    public void onVideoStop() {

    }

    @Override
    public void setVideoMute(boolean mute) {
        // Muting works only when the holder is a MediaViewHolder with a media view; otherwise the
        // call does nothing.
        if (adData.getMediaHolder() instanceof MediaViewHolder) {
            MediaViewAD mediaView = ((MediaViewHolder) adData.getMediaHolder()).getMediaView();
            if (mediaView != null) {
                if (mute) {
                    mediaView.turnOff();
                } else {
                    mediaView.turnOn();
                }
            }
        }
    }
}
