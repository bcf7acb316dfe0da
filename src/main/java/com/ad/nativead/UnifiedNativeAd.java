/*
 * Wraps one self-rendered native ad object from the com.qq.e SDK (NativeUnifiedADData) and adapts
 * it to the BaseAdWrapper contract used by the rest of the program. registerView is the main path:
 * it checks the host PhoneAdNativeAdView, wraps its single child in the NativeAdContainer the SDK
 * binds to, drops null click views, binds the ad, installs an event listener, and for one pattern
 * type attaches a MediaView through bindVideoView. SDK callbacks are forwarded to the adListener
 * and statusListener fields, and lastAppStatus is kept between status callbacks so a change can be
 * detected. destroy2 releases the SDK object and nulls adData, after which the null-guarded
 * accessors return defaults.
 */
package com.ad.nativead;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ad.adManager.LoadAdError;
import com.ad.api.AdInfo;
import com.ad.wrapper.AdWrapperBase;
import com.ad.report.AdEventReporter;
import com.ad.loader.PositionCache;
import com.ad.util.AdLog;
import com.ad.widget.PhoneAdNativeAdView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 广点通自渲染信息流广告
 */
public class UnifiedNativeAd extends BaseAdWrapper {

    /**
     * The SDK ad object; it is null after destroy2. Most methods check it first, but bindVideoView
     * and buildVideoOption's callers assume it is non-null.
     */
    public NativeUnifiedADData adData;

    /**
     * Passed to bindAdToView; when it is still null at registerView time, a 0x0
     * FrameLayout.LayoutParams is used instead, so setLayoutParams must be called before
     * registerView to have any effect.
     */
    public FrameLayout.LayoutParams layoutParams;


    /**
     * Starts at -1 so that the first status the SDK reports, if it is not -1, counts as a change
     * in onADStatusChanged.
     */
    public int lastAppStatus = -1;

    /**
     * loadStartTime goes to the superclass; the remaining arguments are stored as-is for later
     * binding, reporting and pricing.
     */
    public UnifiedNativeAd(long loadStartTime, NativeUnifiedADData adData, ListenerHolder adCallback,
                           AdEventReporter adSettings, PositionCache.PosHolder adConfig, float bidPrice) {
        super(loadStartTime);
        this.adSettings = adSettings;
        this.adConfig = adConfig;
        this.bidPrice = bidPrice;
        this.adData = adData;
        this.adCallback = adCallback;
    }

    /**
     * Autoplay muting follows videoMuted; when dataFlowPaused is true autoplay is limited to
     * Wi-Fi, otherwise it always plays. A new option object is built on each call.
     */
    public final VideoOption buildVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        return builder.setAutoPlayMuted(videoMuted)
                .setAutoPlayPolicy(dataFlowPaused
                        ? VideoOption.AutoPlayPolicy.WIFI
                        : VideoOption.AutoPlayPolicy.ALWAYS).build();
    }

    /**
     * The event and download-confirm listeners are cleared before destroy, and adData is nulled
     * afterwards, so a second call does nothing and later accessors return their defaults.
     */
    @Override
    public void destroy2() {
        if (adData != null) {
            adData.setNativeAdEventListener(null);
            adData.setDownloadConfirmListener(null);
            adData.destroy();
            adData = null;
        }
    }

    @Override
    public void registerView(Activity activity, PhoneAdNativeAdView adContainer,
                             List<View> clickableViews, List<View> creativeViews, ViewGroup container) {
        // Runs before the null check below, so a missing ad or activity is still reported along
        // with the bid price.
        if (adListener instanceof AdWrapperBase) {
            ((AdWrapperBase) adListener).reportStatus(adData == null, activity == null, bidPrice);
        }

        if (adData == null) {
            return;
        }

        // The host view must hold exactly one child; more than one is reported as error -304 and
        // binding stops.
        if (adContainer != null && adContainer.getChildCount() > 1) {
            AdLog.error("广告渲染错误：PhoneAdNativeAdView 只能包含一个子View", getAdType());
            if (adCallback.getListener() != null) {
                adCallback.getListener().onAdError(new LoadAdError(-304
                        , "广告渲染错误：PhoneAdNativeAdView 只能包含一个子View"));
            }
            return;
        }

        // No child, or a child that is not VISIBLE, also fails with -304 and nothing is bound.
        if (adContainer == null || adContainer.getChildCount() == 0 ||
                adContainer.getChildAt(0).getVisibility() != View.VISIBLE) {
            AdLog.error("广告渲染错误：adContainer为null或者不可见", getAdType());
            if (adCallback.getListener() != null) {
                adCallback.getListener().onAdError(new LoadAdError(-304
                        , "广告渲染错误：adContainer为null或者不可见"));
            }
            return;
        }
        View child = adContainer.getChildAt(0);
        NativeAdContainer nativeAdContainer;
        // An existing NativeAdContainer child is reused directly; any other child is moved under a
        // new NativeAdContainer that becomes the host's only child.
        if (child instanceof NativeAdContainer) {
            nativeAdContainer = (NativeAdContainer) child;
        } else {
            // 从视图树中摘出渲染的view
            if ("NativeView".equals(child.getClass().getSimpleName()) || "TTNativeAdView".equals(child.getClass().getSimpleName())) {
                // Only the wrapper's first child is kept, and the wrapper is emptied so that child
                // has no parent when it is added below; Android rejects adding a view that already
                // has one.
                ViewGroup viewGroup = (ViewGroup) child;
                child = viewGroup.getChildAt(0);
                viewGroup.removeAllViews();
            }
            // Clearing the host detaches the child (or wrapper) before it is reparented into the
            // new container.
            adContainer.removeAllViews();
            nativeAdContainer = new NativeAdContainer(activity);
            nativeAdContainer.addView(child);
            adContainer.addView(nativeAdContainer);
        }

        List<View> clickViews;
        if (clickableViews == null) {
            clickViews = new ArrayList<>();
        } else {
            clickViews = clickableViews;
            // Nulls are removed in place from the caller's list, and i-- keeps the index on the
            // element that shifted down. Example: [a, null, null, b] removes at i=1, steps back to
            // 1, removes again, leaving [a, b]; each removal reports -100 with the index at that
            // moment.
            for (int i = 0; i < clickViews.size(); i++) {
                View v = clickViews.get(i);
                if (v == null) {
                    if (adCallback.getListener() != null) {
                        adCallback.getListener().onAdError(new LoadAdError(-100
                                , "信息流绑定view含null，已删除null的view" + i));
                    }
                    clickViews.remove(i);
                    i--;
                }
            }
        }

        // A null or empty creativeViews list uses the overload without creative views.
        if (creativeViews == null || creativeViews.isEmpty()) {
            adData.bindAdToView(activity, nativeAdContainer, layoutParams == null
                    ? new FrameLayout.LayoutParams(0, 0) : layoutParams, clickViews);
        } else {
            adData.bindAdToView(activity, nativeAdContainer, layoutParams == null
                    ? new FrameLayout.LayoutParams(0, 0) : layoutParams, clickViews, creativeViews);
        }

        // Forwards SDK ad events to adListener; SDK errors are wrapped as code -302 with the SDK
        // code, message and ad type concatenated.
        adData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADClicked() {
                AdLog.debug("onADClicked", 1);
                if (adListener != null) {
                    adListener.onAdClosed(UnifiedNativeAd.this);
                }
            }

            @Override
            public void onADError(AdError adError) {
                AdLog.debug("onADError" + adError.getErrorCode() + adError.getErrorMsg(), 1);
                if (adListener != null) {
                    adListener.onAdError(UnifiedNativeAd.this, new LoadAdError(-302,
                            adError.getErrorCode() + adError.getErrorMsg() + getAdType()));
                }
            }

            @Override
            public void onADExposed() {
                AdLog.debug("onADExposed", 1);
                if (adListener != null) {
                    adListener.onAdVideoComplete(UnifiedNativeAd.this);
                }
            }

            @Override
            public void onADStatusChanged() {
                // The static accessors read this wrapper's state; the early return covers
                // callbacks that arrive after destroy2 nulled adData.
                if (getAdData(UnifiedNativeAd.this) == null) {
                    return;
                }
                // The progress callback fires only when the status differs from the last one seen,
                // passing the mapped value from getAdActionType.
                if (getAdData(UnifiedNativeAd.this).getAppStatus() != getLastAppStatus(UnifiedNativeAd.this)) {
                    setLastAppStatus(UnifiedNativeAd.this, getAdData(UnifiedNativeAd.this).getAppStatus());
                    if (statusListener != null) {
                        statusListener.onVideoProgress(UnifiedNativeAd.this, getAdActionType());
                    }
                }
                // Status 4 also reports getVideoHeight on every callback with that status, even
                // when the status did not change.
                if (getAdData(UnifiedNativeAd.this).getAppStatus() == 4) {
                    if (statusListener != null) {
                        statusListener.onVideoStatus(UnifiedNativeAd.this, getVideoHeight());
                    }
                }
            }
        });

        // getVideoDuration returns 1 only for pattern type 2, so only that type gets a MediaView;
        // for the others the container is emptied so views from an earlier binding are not left
        // behind.
        if (getVideoDuration() == 1) {
            bindVideoView(activity, container);
        } else {
            if (container != null) {
                container.removeAllViews();
            }
        }
    }

    /**
     * Static helpers used by the anonymous listener above; the setter returns the value it stored.
     */
    public static int setLastAppStatus(UnifiedNativeAd aad, int status) {
        aad.lastAppStatus = status;
        return status;
    }

    public static NativeUnifiedADData getAdData(UnifiedNativeAd aad) {
        return aad.adData;
    }

    public static int getLastAppStatus(UnifiedNativeAd aad) {
        return aad.lastAppStatus;
    }

    /**
     * Picks the MediaView in three ways: the container itself, its first child if that is a
     * MediaView (emptied and reused), or a new white WRAP_CONTENT view that replaces the
     * container's contents. A null container is only logged.
     */
    public final void bindVideoView(Context context, ViewGroup adVideo) {
        if (adVideo == null) {
            AdLog.error("自渲染广告未找到视频容器", 1);
            return;
        }
        MediaView mediaView;
        if (adVideo instanceof MediaView) {
            mediaView = (MediaView) adVideo;
            mediaView.removeAllViews();
        } else {
            if (adVideo.getChildCount() > 0 && adVideo.getChildAt(0) instanceof MediaView) {
                //如果有缓存，则重用
                mediaView = (MediaView) adVideo.getChildAt(0);
                mediaView.removeAllViews();
            } else {
                mediaView = new MediaView(context);
                mediaView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                mediaView.setBackgroundColor(Color.WHITE);
                adVideo.removeAllViews();
                adVideo.addView(mediaView);
            }
        }

        // resumeVideo is called before the media view and video options are bound.
        adData.resumeVideo();
        // Only clicks, completion, errors and start reach adListener; errors use the same -302
        // wrapping as the ad event listener, and the remaining callbacks only log.
        adData.bindMediaView(mediaView, buildVideoOption(), new NativeADMediaListener() {
            @Override
            public void onVideoClicked() {
                AdLog.debug("onVideoClicked", 1);
                if (adListener != null) {
                    adListener.onAdClosed(UnifiedNativeAd.this);
                }
            }

            @Override
            public void onVideoCompleted() {
                AdLog.debug("onVideoCompleted", 1);
                if (adListener != null) {
                    adListener.onAdClicked(UnifiedNativeAd.this);
                }
            }

            @Override
            public void onVideoError(AdError adError) {
                AdLog.debug("onVideoError" + adError.getErrorCode() + adError.getErrorMsg(), 1);
                if (adListener != null) {
                    adListener.onAdError(UnifiedNativeAd.this, new LoadAdError(-302,
                            adError.getErrorCode() + adError.getErrorMsg() + getAdType()));
                }
            }

            @Override
            public void onVideoInit() {
                AdLog.debug("onVideoInit", 1);
            }

            @Override
            public void onVideoLoaded(int videoDuration) {
                AdLog.debug("onVideoLoaded" + videoDuration, 1);
            }

            @Override
            public void onVideoLoading() {
                AdLog.debug("onVideoLoading", 1);
            }

            @Override
            public void onVideoPause() {
                AdLog.debug("onVideoPause", 1);
            }

            @Override
            public void onVideoReady() {
                AdLog.debug("onVideoReady", 1);
            }

            @Override
            public void onVideoResume() {
                AdLog.debug("onVideoResume", 1);
            }

            @Override
            public void onVideoStart() {
                AdLog.debug("onVideoStart", 1);
                if (adListener != null) {
                    adListener.onAdShow(UnifiedNativeAd.this);
                }
            }

            @Override
            public void onVideoStop() {
                AdLog.debug("onVideoStop", 1);
            }
        });
    }

    @Override
    public void setLayoutParams(FrameLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    @Override
    public void setClickViews(List<View> clickViews) {
        // Forwards the views to bindCTAViews only while the ad object exists; otherwise the call
        // is ignored.
        if (adData != null) {
            adData.bindCTAViews(clickViews);
        }
    }

    @Override
    public int getAdType() {
        // This constant is also appended to log and error messages throughout this class.
        return 1;
    }

    @Override
    public float getEcpm() {
        // The bid price is exposed only when PositionCache says prices are returned; otherwise 0.
        return PositionCache.getInstance().isReturnPrice() ? bidPrice : 0;
    }

    @Override
    public boolean isValid2() {
        // Requires both a live ad object and the SDK's own validity check.
        return adData != null && adData.isValid();
    }

    @Override
    public int getVideoDuration() {
        if (adData == null) {
            return -1;
        }
        // Maps pattern types: 1 or 4 give 2, 3 gives 3, 2 gives 1; any other type, or a destroyed
        // ad, gives -1. registerView relies on the value 1.
        if (adData.getAdPatternType() == 1 || adData.getAdPatternType() == 4) {
            return 2;
        }
        if (adData.getAdPatternType() == 3) {
            return 3;
        }
        if (adData.getAdPatternType() == 2) {
            return 1;
        }
        return -1;
    }

    @Override
    public List<String> getImageUrls() {
        return adData == null ? null : adData.getImgList();
    }

    @Override
    public String getIconUrl() {
        return adData == null ? "" : adData.getImgUrl();
    }

    @Override
    public String getDescription() {
        return adData == null ? "" : adData.getTitle();
    }

    @Override
    public String getButtonText() {
        return adData == null ? "" : adData.getDesc();
    }

    @Override
    public String getSource() {
        return adData == null ? "" : adData.getIconUrl();
    }

    @Override
    public int getImageWidth() {
        return adData == null ? 0 : adData.getPictureWidth();
    }

    @Override
    public int getImageHeight() {
        return adData == null ? 0 : adData.getPictureHeight();
    }

    @Override
    public int getPatternType() {
        return adData == null ? 0 : adData.getVideoDuration();
    }

    @Override
    public void unregisterView() {
        if (adData != null) {
            adData.resume();
        }
    }

    @Override
    public int getVideoWidth() {
        // Returns -111 with no ad, 111 for an app ad and 222 otherwise; getAdInfo tests for 111.
        return adData == null ? -111 : (adData.isAppAd() ? 111 : 222);
    }

    @Override
    public int getVideoHeight() {
        return adData == null ? 0 : adData.getProgress();
    }

    @Override
    public int getAdActionType() {
        if (adData == null) {
            return 0;
        }
        // Listed statuses map to fixed values; any other status falls through to the
        // downloadProgress field, e.g. status 2 returns downloadProgress unchanged.
        switch (adData.getAppStatus()) {
            case 0:
                return 0;
            case 1:
                return 55;
            case 4:
                return 11;
            case 8:
                return 44;
            case 16:
                return -11;
            case 32:
                return 22;
        }
        return downloadProgress;
    }

    @Override
    public void pause() {
        // Download pause and resume below both do nothing once the ad has been destroyed.
        if (adData != null) {
            adData.pauseAppDownload();
        }
    }

    @Override
    public void resume() {
        if (adData != null) {
            adData.resumeAppDownload();
        }
    }

    @Override
    public void play() {
        if (adData == null) {
            return;
        }
        adData.pauseVideo();
    }

    @Override
    public void stop() {
        if (adData == null) {
            return;
        }
        adData.resumeVideo();
    }

    @Override
    public AdInfo getAdInfo() {
        // Built once and cached in adInfo, only for app ads with a live ad object; other ads get
        // whatever adInfo already holds. The captured item may be null, in which case every getter
        // returns an empty string or 0, and getExtras always returns null.
        if (getVideoWidth() == 111 && adInfo == null && adData != null) {
            NativeUnifiedADAppMiitInfo item = adData.getAppMiitInfo();
            adInfo = new AdInfo() {
                @Override
                public String getAdId() {
                    return item == null ? "" : item.getAppName();
                }

                @Override
                public String getAdTitle() {
                    return item == null ? "" : item.getAuthorName();
                }

                @Override
                public String getAdDesc() {
                    return item == null ? "" : item.getVersionName();
                }

                @Override
                public long getExpireTime() {
                    return item == null ? 0 : item.getPackageSizeBytes();
                }

                @Override
                public String getImageUrl() {
                    return item == null ? "" : item.getPrivacyAgreement();
                }

                @Override
                public String getVideoUrl() {
                    return item == null ? "" : item.getPermissionsUrl();
                }

                @Override
                public Map<String, String> getExtras() {
                    return null;
                }
            };
        }
        return adInfo;
    }

    @Override
    public String getAdSourceName() {
        // Like the other accessors, this one returns an empty string when adData is null.
        return adData == null ? "" : adData.getCTAText();
    }

}
