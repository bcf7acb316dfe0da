/*
 * Wraps an HMS ads NativeAd for the shared BaseAdWrapper interface, exposing its texts, images and
 * creative-type codes and binding it to a layout built by the caller. registerView applies the
 * same one-visible-child checks as the other native wrapper and wraps the child in an HMS
 * NativeView when needed. For code 1 from getVideoDuration, renderVideo puts a MediaView into
 * videoOrImageView and sets it on the NativeView. setNativeAd is called only after that step.
 */
package com.ad.nativead;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ad.adManager.LoadAdError;
import com.ad.api.AdInfo;
import com.ad.util.AdLog;
import com.ad.loader.PositionCache;
import com.ad.report.AdEventReporter;
import com.ad.widget.PhoneAdNativeAdView;
import com.ad.wrapper.AdWrapperBase;
import com.huawei.hms.ads.Image;
import com.huawei.hms.ads.VideoOperator;
import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;

import java.util.ArrayList;
import java.util.List;

public class HuaweiNativeAd extends BaseAdWrapper {
    /**
     * Filled once by getImageUrls with the URI strings of the non-null images that have a URI.
     */
    public List<String> imageUrls = new ArrayList<>();
    public NativeAd nativeAd;

    /**
     * createTime anchors the cache timeout in isValid2; adListener is kept as adCallback, which
     * receives the render errors from registerView.
     */
    public HuaweiNativeAd(long createTime, NativeAd huaWeiNativeAd, ListenerHolder adListener, AdEventReporter dspAdSettings, PositionCache.PosHolder adConfig, float bidPrice) {
        super(createTime);
        this.adSettings = dspAdSettings;

        this.adConfig = adConfig;
        this.bidPrice = bidPrice;
        this.nativeAd = huaWeiNativeAd;
        this.adCallback = adListener;
    }

    @Override
    public void destroy2() {
        if (nativeAd != null) nativeAd.destroy();
    }

    @Override
    public void registerView(Activity context, PhoneAdNativeAdView adContainer, List<View> clickViews, List<View> touchViews, ViewGroup videoOrImageView) {
        // The report is sent before any check, so it also covers the early returns below.
        if (adListener instanceof AdWrapperBase)
            ((AdWrapperBase) adListener).reportStatus(nativeAd == null, context == null, bidPrice);
        if (nativeAd == null) {
            return;
        }
        // Only child 0 is bound, so more than one child is rejected with code -304.
        if (adContainer != null && adContainer.getChildCount() > 1) {
            AdLog.logError("广告渲染错误：PhoneAdNativeAdView 只能包含一个子View", getAdType());
            if (adCallback.getListener() != null) {
                adCallback.getListener().onAdError(new LoadAdError(-304, "广告渲染错误：PhoneAdNativeAdView 只能包含一个子View"));
            }
            return;
        }
        // A missing or empty container, or a first child that is not VISIBLE, is rejected with
        // -304 and the ad is not set.
        if (adContainer == null || adContainer.getChildCount() == 0 || adContainer.getChildAt(0).getVisibility() != View.VISIBLE) {
            AdLog.logError("广告渲染错误：adContainer为null或者不可见", getAdType());
            if (adCallback.getListener() != null) {
                adCallback.getListener().onAdError(new LoadAdError(-304, "广告渲染错误：adContainer为null或者不可见"));
            }
            return;
        }
        View nativeView = adContainer.getChildAt(0);
        NativeView huaweiNativeView;
        // A child that is not already a NativeView is detached and placed in a new NativeView that
        // becomes the container's only child; the detach comes first because a view with a parent
        // cannot be added elsewhere.
        if (nativeView instanceof NativeView) {
            huaweiNativeView = (NativeView) nativeView;
        } else {
            adContainer.removeAllViews();
            huaweiNativeView = new NativeView(context);
            huaweiNativeView.addView(nativeView);
            adContainer.addView(huaweiNativeView);
        }
        // For codes other than 1, videoOrImageView is emptied so no earlier media view stays in
        // it.
        if (getVideoDuration() == 1) {
            renderVideo(context, huaweiNativeView, videoOrImageView);
        } else {
            if (videoOrImageView != null) videoOrImageView.removeAllViews();
        }
        // The ad is set after any MediaView has been attached to huaweiNativeView in renderVideo.
        huaweiNativeView.setNativeAd(nativeAd);
    }

    /**
     * Replaces every child of videoOrImageView with a new WRAP_CONTENT MediaView and sets it on
     * the NativeView. With a null container, only an error tagged with type 7 is logged.
     */
    public final void renderVideo(Context context, NativeView adContainer, ViewGroup videoOrImageView) {
        if (videoOrImageView == null) {
            AdLog.logError("自渲染广告未找到视频容器", 7);
            return;
        }
        MediaView mediaView = new MediaView(context);
        mediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        videoOrImageView.removeAllViews();
        videoOrImageView.addView(mediaView);
        if (nativeAd.getVideoOperator() != null) {
            // The lifecycle listener is set only when the ad has a VideoOperator; start is
            // forwarded as onAdShow, while mute, play and pause are only logged.
            nativeAd.getVideoOperator().setVideoLifecycleListener(new VideoOperator.VideoLifecycleListener() {
                @Override
                public void onVideoStart() {
                    super.onVideoStart();
                    AdLog.logInfo("onVideoStart", 7);
                    if (adListener != null) adListener.onAdShow(HuaweiNativeAd.this);//开始播放
                }

                @Override
                public void onVideoMute(boolean muted) {
                    super.onVideoMute(muted);
                    AdLog.logInfo("onVideoMute", 7);
                }

                @Override
                public void onVideoPlay() {
                    super.onVideoPlay();
                    AdLog.logInfo("onVideoPlay", 7);
                }

                @Override
                public void onVideoPause() {
                    super.onVideoPause();
                    AdLog.logInfo("onVideoPause", 7);
                }

                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                    AdLog.logInfo("onVideoEnd", 7);
                    if (adListener != null) adListener.onAdClicked(HuaweiNativeAd.this);//播放完成
                }
            });
        }
        adContainer.setMediaView(mediaView);
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public int getAdType() {
        return 7;
    }

    @Override
    public float getEcpm() {
        return PositionCache.getInstance().isReturnPrice() ? bidPrice : 0;
    }

    @Override
    public boolean isValid2() {
        if (nativeAd == null) return false;
        // 缓存超时以分钟计
        if (adConfig != null && adConfig.cacheTimeout > 0) {
            // Example: cacheTimeout 5 gives 300,000 ms after createTime; no config or a timeout of
            // 0 or less means no expiry.
            return System.currentTimeMillis() < createTime + adConfig.cacheTimeout * 60000L;
        }
        return true;
    }

    @Override
    public int getVideoDuration() {
        // Returns 1 whenever the VideoOperator reports a video. Otherwise it maps
        // getCreativeType(): 2, 3, 7, 102, 103 and 107 give 2; 6, 9, 12 and 106 give 1; 8 and 108
        // give 3. Any other type falls out of the switch to -1.
        if (nativeAd == null) return -1;
        if (nativeAd.getVideoOperator() != null && nativeAd.getVideoOperator().hasVideo())
            return 1;
        else
            switch (nativeAd.getCreativeType()) {
                case 2:
                case 3:
                case 7:
                case 102:
                case 103:
                case 107:
                    return 2;
                case 6:
                case 9:
                case 12:
                case 106:
                    return 1;
                case 8:
                case 108:
                    return 3;
            }

        return -1;
    }


    @Override
    public List<String> getImageUrls() {
        // The list is built once, so later changes to the ad's images are not picked up.
        if (nativeAd == null) return imageUrls;
        if (imageUrls.isEmpty() && nativeAd.getImages() != null && !nativeAd.getImages().isEmpty()) {
            for (Image image : nativeAd.getImages()) {
                if (image != null && image.getUri() != null)
                    imageUrls.add(image.getUri().toString());
            }
        }
        return imageUrls;
    }

    @Override
    public String getIconUrl() {
        if (nativeAd == null) return "";
        // Uses the first image's URI, the same image measured by getImageWidth and getImageHeight;
        // the icon is returned by getSource.
        if (nativeAd.getImages() != null && !nativeAd.getImages().isEmpty() && nativeAd.getImages().get(0) != null && nativeAd.getImages().get(0).getUri() != null) {
            return nativeAd.getImages().get(0).getUri().toString();
        }
        return "";
    }

    @Override
    public String getDescription() {
        if (nativeAd == null) return "";
        // The description slot carries the ad title.
        return nativeAd.getTitle();
    }

    @Override
    public String getButtonText() {
        if (nativeAd == null) return "";
        // The button text slot carries the ad description.
        return nativeAd.getDescription();
    }

    @Override
    public String getSource() {
        if (nativeAd == null) return "";
        return nativeAd.getIcon() != null && nativeAd.getIcon().getUri() != null ? nativeAd.getIcon().getUri().toString() : "";
    }

    @Override
    public int getImageWidth() {
        // Returns 0 when there is no first image to measure.
        if (nativeAd == null || nativeAd.getImages() == null || nativeAd.getImages().size() <= 0 || nativeAd.getImages().get(0) == null)
            return 0;
        return nativeAd.getImages().get(0).getWidth();
    }

    @Override
    public int getImageHeight() {
        if (nativeAd == null || nativeAd.getImages() == null || nativeAd.getImages().size() <= 0 || nativeAd.getImages().get(0) == null)
            return 0;
        return nativeAd.getImages().get(0).getHeight();
    }

    @Override
    public int getPatternType() {
        // Returns the duration reported by the ad's video, or 0 when there is none.
        if (nativeAd == null || nativeAd.getVideo() == null) return 0;
        return nativeAd.getVideo().getDuration();
    }

    @Override
    public int getVideoWidth() {
        // Creative types 101 through 108 give 111, and any other type or a null ad gives 222; for
        // example, type 106 gives 111 and type 6 gives 222.
        if (nativeAd == null) return 222;
        int adInteractionType = nativeAd.getCreativeType();
        if (adInteractionType > 100 && adInteractionType < 109) return 111;
        return 222;
    }

    @Override
    public AdInfo getAdInfo() {
        // No app info is built for this ad, so this returns null.
        return null;
    }


}
