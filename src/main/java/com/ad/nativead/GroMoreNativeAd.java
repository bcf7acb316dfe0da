/*
 * Wraps a loaded GMNativeAd so the shared BaseAdWrapper interface can read its texts, images,
 * sizes and type codes and bind it to a layout built by the caller. registerView checks that the
 * PhoneAdNativeAdView holds exactly one visible child and wraps that child in a TTNativeAdView
 * when needed. It then cleans the click list and attaches the ad listener. When getVideoDuration
 * reports 1, it first prepares a TTMediaView through renderVideo, and only then hands everything
 * to GMNativeAd.registerView. destroy2 nulls the shared nativeAd field, after which the getters
 * that read it fall back to defaults such as "", 0 or -1.
 */
package com.ad.nativead;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ad.R;
import com.ad.adManager.LoadAdError;
import com.ad.api.AdInfo;
import com.ad.util.AdLog;
import com.ad.loader.PositionCache;
import com.ad.report.AdEventReporter;
import com.ad.widget.PhoneAdNativeAdView;
import com.ad.wrapper.AdWrapperBase;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.format.TTMediaView;
import com.bytedance.msdk.api.format.TTNativeAdView;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdAppInfo;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMVideoListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMViewBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroMoreNativeAd extends BaseAdWrapper {

    /**
     * Filled by getImageUrls on the first call that finds it empty and the ad's list non-empty;
     * later calls return this same list.
     */
    public List<String> imageUrls = new ArrayList<>();

    /**
     * Cleared by destroy2, so readers guard against null before using it.
     */
    public GMNativeAd nativeAd;


    /**
     * createTime goes to the base class and is the start point of the cache timeout in isValid2;
     * adListener is kept as adCallback, whose getListener() receives the render errors raised in
     * registerView.
     */
    public GroMoreNativeAd(long createTime, GMNativeAd gmNativeAd, ListenerHolder adListener, AdEventReporter dspAdSettings, PositionCache.PosHolder adConfig, float bidPrice) {
        super(createTime);
        this.adSettings = dspAdSettings;

        this.adConfig = adConfig;
        this.bidPrice = bidPrice;
        this.nativeAd = gmNativeAd;
        this.adCallback = adListener;
    }


    /**
     * Called by registerView only when getVideoWidth() returns 111; the body is empty, so the call
     * has no effect.
     */
    public final void prepareInteraction() {

    }

    @Override
    public void destroy2() {
        // Nulling the field after destroy makes a second call a no-op and switches the getters to
        // their defaults.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void registerView(Activity context, PhoneAdNativeAdView adContainer, List<View> clickViews, List<View> touchViews, ViewGroup videoOrImageView) {
        // The status report is sent before any check, so it goes out even when the method returns
        // early; it only happens when adListener is an AdWrapperBase.
        if (adListener instanceof AdWrapperBase)
            ((AdWrapperBase) adListener).reportStatus(nativeAd == null, context == null, bidPrice);
        if (nativeAd == null) {
            return;
        }
        // Only child 0 is bound, so a container with more than one child is rejected with code
        // -304 and nothing is registered.
        if (adContainer != null && adContainer.getChildCount() > 1) {
            AdLog.logError("广告渲染错误：PhoneAdNativeAdView 只能包含一个子View", getAdType());
            if (adCallback.getListener() != null) {
                adCallback.getListener().onAdError(new LoadAdError(-304, "广告渲染错误：PhoneAdNativeAdView 只能包含一个子View"));
            }
            return;
        }
        // A missing or empty container, or a first child that is GONE or INVISIBLE, is also
        // rejected with -304.
        if (adContainer == null || adContainer.getChildCount() == 0 || adContainer.getChildAt(0).getVisibility() != View.VISIBLE) {
            AdLog.logError("广告渲染错误：adContainer为null或者不可见", getAdType());
            if (adCallback.getListener() != null) {
                adCallback.getListener().onAdError(new LoadAdError(-304, "广告渲染错误：adContainer为null或者不可见"));
            }
            return;
        }
        View nativeView = adContainer.getChildAt(0);

        TTNativeAdView ttNativeAdView;

        // The SDK binds to a TTNativeAdView root; a layout that already uses one is bound as it
        // is.
        if (nativeView instanceof TTNativeAdView) {
            ttNativeAdView = (TTNativeAdView) nativeView;
        } else {
            // When the child's simple class name is NativeView or NativeAdContainer, its first
            // child is used instead. The wrapper is emptied so that child loses its parent and can
            // be added to the new TTNativeAdView without an IllegalStateException.
            if ("NativeView".equals(nativeView.getClass().getSimpleName()) || "NativeAdContainer".equals(nativeView.getClass().getSimpleName())) {
                ViewGroup vg = (ViewGroup) nativeView;
                nativeView = vg.getChildAt(0);
                vg.removeAllViews();  //可能华为叠加了
            }
            // The child is detached from adContainer before being put inside a new TTNativeAdView,
            // which becomes the container's only child; Android rejects adding a view that still
            // has a parent.
            adContainer.removeAllViews();
            ttNativeAdView = new TTNativeAdView(context);
            ttNativeAdView.addView(nativeView);
            adContainer.addView(ttNativeAdView);
        }
        // A null click list becomes an empty list; otherwise null entries are removed from the
        // caller's list in place, each reported with code -100 and its index. Example: [a, null,
        // null, b] reports index 1 twice, because i steps back after each removal, and leaves [a,
        // b].
        if (null == clickViews) {
            clickViews = new ArrayList<>();
        } else {
            for (int i = 0; i < clickViews.size(); i++) {
                if (clickViews.get(i) == null) {
                    if (adCallback.getListener() != null) {
                        adCallback.getListener().onAdError(new LoadAdError(-100, "信息流绑定view含null，已删除null的view" + i));
                    }
                    clickViews.remove(i);
                    i--;
                }
            }
        }
        // Both callbacks log with ad type 8 and forward to adListener only when it is set.
        nativeAd.setNativeAdListener(new GMNativeAdListener() {
            @Override
            public void onADClicked() {
                AdLog.logInfo("onADClicked", 8);
                if (adListener != null) adListener.onAdClicked(GroMoreNativeAd.this);//点击
            }

            @Override
            public void onADExposed() {
                AdLog.logInfo("onADExposed", 8);
                if (adListener != null) adListener.onAdVideoComplete(GroMoreNativeAd.this);//曝光
            }
        });
        // The binder is keyed by the id of the bound child, which is the unwrapped inner view when
        // a NativeView or NativeAdContainer was found.
        GMViewBinder.Builder builder = new GMViewBinder.Builder(nativeView.getId());
        if (getVideoWidth() == 111) prepareInteraction();
        // For code 1 (image modes 5 and 15), the media view id added to the binder is the
        // container itself if it is a TTMediaView, otherwise its first child. renderVideo has just
        // made sure that child is a TTMediaView.
        if (getVideoDuration() == 1) {
            renderVideo(context, videoOrImageView);
            if (videoOrImageView != null) {
                View mediaView = videoOrImageView instanceof TTMediaView ? videoOrImageView : videoOrImageView.getChildAt(0);
                builder.mediaViewIdId(mediaView.getId());
            }
        }
        nativeAd.registerView(ttNativeAdView, clickViews, touchViews, builder.build());
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public int getAdType() {
        return 8;
    }


    @Override
    public float getEcpm() {
        // bidPrice is reported only when the shared PositionCache allows prices to be returned;
        // otherwise the value is 0.
        return PositionCache.getInstance().isReturnPrice() ? bidPrice : 0;
    }

    @Override
    public void unregisterView() {
        if (nativeAd != null) nativeAd.resume();
    }

    @Override
    public boolean isValid2() {
        if (nativeAd == null) return false;
        // 缓存超时以分钟计
        if (adConfig != null && adConfig.cacheTimeout > 0) {
            // Example: cacheTimeout 30 gives 30 * 60000 = 1,800,000 ms, so the ad is valid for 30
            // minutes after createTime. The L suffix makes the product a long, and no config or a
            // timeout of 0 or less means no expiry.
            return System.currentTimeMillis() < createTime + adConfig.cacheTimeout * 60000L;
        }
        return true;
    }

    @Override
    public int getVideoDuration() {
        // Returns a code, not a duration, taken from getAdImageMode(): modes 2, 3 and 16 give 2,
        // mode 4 gives 3, modes 5 and 15 give 1, and other modes or a destroyed ad give -1.
        // registerView and the size getters treat 1 as the video case.
        if (nativeAd == null) return -1;
        if (nativeAd.getAdImageMode() == 2 || nativeAd.getAdImageMode() == 3 || nativeAd.getAdImageMode() == 16) {
            return 2;
        } else if (nativeAd.getAdImageMode() == 4) {
            return 3;
        } else if (nativeAd.getAdImageMode() == 5) {
            return 1;
        } else if (nativeAd.getAdImageMode() == 15) {
            return 1;
        }
        return -1;
    }

    @Override
    public List<String> getImageUrls() {
        // The list is built once and blank URLs are skipped, so later changes to the ad's image
        // list are not picked up.
        if (nativeAd == null) return imageUrls;
        if (imageUrls.isEmpty() && nativeAd.getImageList() != null && !nativeAd.getImageList().isEmpty()) {
            for (String url : nativeAd.getImageList()) {
                if (!TextUtils.isEmpty(url))
                    imageUrls.add(url);
            }
        }

        return imageUrls;
    }

    @Override
    public String getIconUrl() {
        // Returns the main image URL from getImageUrl(), or "" when it is null or empty.
        if (nativeAd == null) return "";
        if (!TextUtils.isEmpty(nativeAd.getImageUrl())) {
            return nativeAd.getImageUrl();
        }
        return "";
    }

    @Override
    public String getDescription() {
        // The description slot carries the ad title.
        if (nativeAd == null) return "";
        return nativeAd.getTitle();
    }

    @Override
    public String getButtonText() {
        // The button text slot carries the ad description.
        if (nativeAd == null) return "";
        return nativeAd.getDescription();
    }

    @Override
    public String getSource() {
        // The source slot carries the icon URL, or "" when it is blank.
        if (nativeAd == null) return "";
        if (!TextUtils.isEmpty(nativeAd.getIconUrl())) {
            return nativeAd.getIconUrl();
        }
        return "";
    }

    @Override
    public int getImageWidth() {
        if (nativeAd == null) return 0;
        // For code 1 the size comes from the video, otherwise from the image.
        if (getVideoDuration() == 1) {
            return nativeAd.getVideoWidth();
        } else {
            return nativeAd.getImageWidth();
        }
    }

    @Override
    public int getImageHeight() {
        if (nativeAd == null) return 0;
        if (getVideoDuration() == 1) {
            return nativeAd.getVideoHeight();
        } else {
            return nativeAd.getImageHeight();
        }
    }

    @Override
    public int getPatternType() {
        return 0;
    }

    /**
     * Makes sure a TTMediaView is ready: the container itself, its first child, or a new white
     * WRAP_CONTENT one that replaces all children. It then sets the video listener. With a null
     * container it only logs, and no listener is set.
     */
    public final void renderVideo(Context context, ViewGroup adContainer) {
        if (adContainer == null) {
            AdLog.logError("自渲染广告未找到视频容器", 8);
            return;
        }
        if (adContainer instanceof TTMediaView) {
            ((TTMediaView) adContainer).removeAllViews();
        } else if (adContainer.getChildCount() > 0 && adContainer.getChildAt(0) instanceof TTMediaView) {
            ((TTMediaView) adContainer.getChildAt(0)).removeAllViews();
        } else {
            TTMediaView mediaView = new TTMediaView(context);
            mediaView.setId(R.id.phonead_native_media_container_gromore);
            mediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mediaView.setBackgroundColor(Color.WHITE);
            adContainer.removeAllViews();
            adContainer.addView(mediaView);
        }

        // Video start is forwarded as onAdShow and errors as onAdError, with the code and the
        // message joined to thirdSdkErrorMessage; pause and resume are only logged.
        nativeAd.setVideoListener(new GMVideoListener() {
            @Override
            public void onVideoStart() {
                AdLog.logInfo("onVideoStart", 8);
                if (adListener != null) adListener.onAdShow(GroMoreNativeAd.this);//开始播放
            }

            @Override
            public void onVideoError(AdError adError) {
                AdLog.logInfo("onVideoError " + adError.code + adError.message + adError.thirdSdkErrorMessage, 8);
                if (adListener != null)
                    adListener.onAdError(GroMoreNativeAd.this, new LoadAdError(adError.code, adError.message + adError.thirdSdkErrorMessage));
            }

            @Override
            public void onVideoPause() {
                AdLog.logInfo("onVideoPause", 8);
            }

            @Override
            public void onVideoResume() {
                AdLog.logInfo("onVideoResume", 8);
            }

            @Override
            public void onVideoAdComplete() {
                AdLog.logInfo("onVideoAdComplete", 8);
                if (adListener != null) adListener.onAdClicked(GroMoreNativeAd.this);//播放完成
            }
        });
    }

    @Override
    public int getVideoWidth() {
        // Returns a code from getInteractionType(): 2 or 3 give 222, 4 gives 111, and any other
        // type or a destroyed ad gives -111. prepareInteraction and getAdInfo act only on 111.
        if (nativeAd == null) return -111;
        int adInteractionType = nativeAd.getInteractionType();
        switch (adInteractionType) {
            case 2:
            case 3:
                return 222;
            case 4:
                return 111;
            default:
                return -111;
        }
    }


    @Override
    public AdInfo getAdInfo() {
        // Built once, only for code 111, and cached in adInfo; each getter reads the app info
        // captured here and returns "", 0 or null when it is absent. The slots are reused: id
        // holds the app name, title the author, desc the version, expire time the package size in
        // bytes, image URL the privacy agreement, video URL the permissions URL, and extras the
        // permissions map.
        if (getVideoWidth() == 111 && adInfo == null && nativeAd != null) {
            GMNativeAdAppInfo appInfo = nativeAd.getNativeAdAppInfo();
            adInfo = new AdInfo() {
                @Override
                public String getAdId() {
                    if (appInfo == null) return "";
                    return appInfo.getAppName();
                }

                @Override
                public String getAdTitle() {
                    if (appInfo == null) return "";
                    return appInfo.getAuthorName();
                }

                @Override
                public String getAdDesc() {
                    if (appInfo == null) return "";
                    return appInfo.getVersionName();
                }

                @Override
                public long getExpireTime() {
                    if (appInfo == null) return 0;
                    return appInfo.getPackageSizeBytes();
                }

                @Override
                public String getImageUrl() {
                    if (appInfo == null) return "";
                    return appInfo.getPrivacyAgreement();
                }

                @Override
                public String getVideoUrl() {
                    if (appInfo == null) return "";
                    return appInfo.getPermissionsUrl();
                }

                @Override
                public Map<String, String> getExtras() {
                    if (appInfo == null) return null;
                    return appInfo.getPermissionsMap();
                }
            };
        }

        // When the code is not 111 and nothing was cached before, this is null.
        return adInfo;
    }

}
