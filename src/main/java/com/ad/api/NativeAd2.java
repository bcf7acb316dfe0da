/*
 * Describes an ad whose parts are read one by one (image URLs and size, icon, title, description,
 * button text, source, video size and duration) so the caller lays them out itself. Views are
 * bound with registerView or setClickViews and unbound with unregisterView, while play, stop,
 * pause, resume and the mute and play setters steer video. Nested constants name states, callback
 * results and click actions, and two listener interfaces carry ad events and video progress back.
 */
package com.ad.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ad.adManager.LoadAdError;
import com.ad.widget.PhoneAdNativeAdView;

import java.util.List;

/**
 * 信息流
 */
public interface NativeAd2 extends BaseAd {

    List<String> getImageUrls();

    String getIconUrl();

    @Override
    void destroy2();

    int getPatternType();

    /**
     * 返回广告标题
     */
    String getAdTitle();

    /**
     * 描述
     */
    String getDescription();

    String getButtonText();

    /**
     * Click views and creative views go in as separate lists, alongside both the
     * PhoneAdNativeAdView and the outer adContainer.
     */
    void registerView(Activity activity, PhoneAdNativeAdView container, List<View> clickViews, List<View> creativeViews, ViewGroup adContainer);

    String getSource();

    String getText(int sourceId);

    int getImageWidth();

    int getImageHeight();

    void unregisterView();

    int getVideoWidth();

    int getVideoHeight();

    int getVideoDuration();


    void setLayoutParams(FrameLayout.LayoutParams layoutParams);

    /**
     * 设置view的点击监听
     */
    void setClickViews(List<View> clickViews);

    void setVideoListener(final NativeAdVideoListener listener);

    void setAdListener(NativeAdListener listener);

    void play();

    void stop();

    NativeAdListener getAdListener();

    AdInfo getAdInfo();

    String getAdSourceName();

    Bitmap getAdLogo();

    void setVideoMute(boolean mute);

    void setVideoPlay(boolean play);

    /**
     * 广告动作类型，返回值{@link NativeAdAction}
     */
    int getAdActionType();

    /**
     * 广告状态
     */
    public interface NativeAdState {
        /**
         * Values are not contiguous (-11, 0, 11 up to 55), so they suit equality checks, not array
         * indexing or ordering.
         */
        int ERROR_UNKNOWN = -11;
        int IDLE = 0;
        int LOADED = 11;
        int SHOWN = 22;
        int CLICKED = 33;
        int CLOSED = 44;
        int COMPLETED = 55;
    }

    /**
     * 广告回调状态
     */
    public interface NativeAdCode {
        /**
         * Load failure and success differ only in sign, -111 against 111.
         */
        int LOAD_FAILED = -111;
        int LOAD_SUCCESS = 111;
        int RENDER_SUCCESS = 222;
        int RENDER_FAILED = 333;
    }

    /**
     * 广告动作类型
     */
    public interface NativeAdAction {
        /** 默认*/
        int NONE = -1;
        /** 下载 */
        int DOWNLOAD = 1;
        /** 打开 */
        int OPEN_LINK = 2;
        int OPEN_PAGE = 3;
    }

    void pause();

    void resume();

    /**
     * 信息流广告显示监听
     */
    public interface NativeAdListener {
        /**
         * Each callback receives the ad it concerns, so one listener instance can serve several
         * ads.
         */
        void onAdShow(NativeAd2 ad);

        void onAdError(NativeAd2 ad, LoadAdError error);

        void onAdClicked(NativeAd2 ad);

        void onAdClosed(NativeAd2 ad);

        void onAdVideoComplete(NativeAd2 ad);
    }

    /**
     * 信息流广告视屏监听
     */
    public interface NativeAdVideoListener {
        void onVideoProgress(NativeAd2 ad, int progress);

        void onVideoStatus(NativeAd2 ad, int status);
    }

}
