/*
 * Stand-in for the GroMore mediation SDK (Pangle's com.bytedance.msdk, not served): an ad service,
 * so a plain stand-in that lets the app's code run. One native ad as a load hands it out; this
 * stand-in's loads report "no fill", so none is ever handed out.
 */
package com.bytedance.msdk.api.v2.ad.nativeAd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.format.TTNativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field keeps its default in this stub, so the getters give null, zero or an empty list, and
 * the listeners and dislike callback it stores are never called; the SDK fills these from a loaded
 * ad.
 */
public class GMNativeAd {
    private String title;
    private String description;
    private String iconUrl;
    private String imageUrl;
    private List<String> imageList = new ArrayList<>();
    private int adImageMode;
    private int interactionType;
    private int imageWidth;
    private int imageHeight;
    private int videoWidth;
    private int videoHeight;
    private View expressView;
    private GMNativeAdAppInfo nativeAdAppInfo;
    private GMNativeAdListener nativeAdListener;
    private GMNativeExpressAdListener expressAdListener;
    private GMVideoListener videoListener;
    private Activity dislikeActivity;
    private com.bytedance.msdk.api.v2.GMDislikeCallback dislikeCallback;

    public void setNativeAdListener(GMNativeAdListener listener) {
        this.nativeAdListener = listener;
    }

    public void setNativeAdListener(GMNativeExpressAdListener listener) {
        this.expressAdListener = listener;
    }

    public void setVideoListener(GMVideoListener listener) {
        this.videoListener = listener;
    }

    public void setDislikeCallback(Activity activity, com.bytedance.msdk.api.v2.GMDislikeCallback callback) {
        this.dislikeActivity = activity;
        this.dislikeCallback = callback;
    }

    /**
     * This stub does nothing on register, render or resume, so no click, exposure or video event
     * ever fires.
     */
    public void registerView(TTNativeAdView container, List<View> clickViews, List<View> creativeViews, GMViewBinder binder) {
    }

    public void render() {
    }

    public void resume() {
    }

    public void destroy() {
        nativeAdListener = null;
        expressAdListener = null;
        videoListener = null;
        dislikeActivity = null;
        dislikeCallback = null;
    }

    public View getExpressView() {
        return expressView;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public int getAdImageMode() {
        return adImageMode;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public GMNativeAdAppInfo getNativeAdAppInfo() {
        return nativeAdAppInfo;
    }
}
