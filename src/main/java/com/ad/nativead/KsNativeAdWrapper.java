/*
 * Wraps a kwad SDK KsNativeAd behind the NativeAd2 interface for self-rendered native ads.
 * registerView checks the caller's container and binds clicks and impressions to adListener. It
 * attaches a download listener for interaction type 1 and embeds the SDK video view for material
 * type 1. The getters map SDK fields onto interface accessors, often under different names.
 * Download callbacks feed the inherited downloadStatus and downloadProgress. destroy2 detaches the
 * SDK listeners and clears nativeAd, after which registerView does nothing and the getters fall
 * back to defaults.
 */
package com.ad.nativead;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.ad.adManager.LoadAdError;
import com.ad.api.AdInfo;
import com.ad.listener.NativeAdLoadListener;
import com.ad.loader.PositionCache;
import com.ad.util.AdLog;
import com.ad.report.AdEventReporter;
import com.ad.widget.PhoneAdNativeAdView;
import com.ad.wrapper.AdWrapperBase;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KsNativeAdWrapper extends BaseAdWrapper {

    public KsNativeAd nativeAd;
    /**
     * This list is reused and handed out directly by getImageUrls. A later refill changes a list a
     * caller already holds.
     */
    public final List<String> imageUrls = new ArrayList<>();

    public KsNativeAdWrapper(long createTime, KsNativeAd nativeAd, ListenerHolder<NativeAdLoadListener> callback, AdEventReporter adSettings, PositionCache.PosHolder adConfig, float bidPrice) {
        // adSettings, adConfig and bidPrice are set here so that a later setAdListener wraps the
        // listener with real values.
        super(createTime);
        this.adSettings = adSettings;
        this.adConfig = adConfig;
        this.bidPrice = bidPrice;
        this.nativeAd = nativeAd;
        this.adCallback = callback;
    }

    @Override
    public void unregisterView() {

    }

    @Override
    public void destroy2() {
        if (nativeAd != null) {
            // Clearing both SDK listeners stops further download or playback callbacks from
            // reaching this wrapper once it is released.
            nativeAd.setDownloadListener(null);
            nativeAd.setVideoPlayListener(null);
            nativeAd = null;
        }
    }

    @Override
    public void registerView(Activity activity, PhoneAdNativeAdView phoneAdContainer, List<View> clickViews, List<View> creativeViews, ViewGroup videoContainer) {
        // Status is reported before any check, so a released ad or a missing activity is still
        // recorded through the flags.
        if (this.adListener instanceof AdWrapperBase) {
            ((AdWrapperBase) this.adListener).reportStatus(nativeAd == null, activity == null, bidPrice);
        }
        if (nativeAd == null) {
            return;
        }
        View container = null;
        // The container must hold exactly one child. More than one aborts with error -304.
        if (phoneAdContainer != null && phoneAdContainer.getChildCount() > 1) {
            AdLog.error("广告渲染错误：PhoneAdNativeAdView 只能包含一个子View", getAdType());
            if (adCallback.getListener() != null) {
                adCallback.getListener().onAdError(new LoadAdError(-304, "广告渲染错误：PhoneAdNativeAdView 只能包含一个子View"));
            }
            return;
        }
        // A missing container, an empty container or an invisible single child are treated alike
        // and report -304.
        if (phoneAdContainer == null || phoneAdContainer.getChildCount() == 0 || phoneAdContainer.getChildAt(0).getVisibility() != View.VISIBLE) {
            AdLog.error("广告渲染错误：adContainer为null或者不可见", getAdType());
            if (adCallback.getListener() != null) {
                adCallback.getListener().onAdError(new LoadAdError(-304, "广告渲染错误：adContainer为null或者不可见"));
            }
            return;
        } else {
            container = phoneAdContainer.getChildAt(0);
            // When the child is a NativeView, its first child is lifted out and becomes the direct
            // child and the bound container. It is removed from the old parent first because a
            // view that still has a parent cannot be added elsewhere.
            if ("NativeView".equals(container.getClass().getSimpleName())) {
                ViewGroup parent = (ViewGroup) container;
                View child = parent.getChildAt(0);
                container = child;
                parent.removeAllViews();
                phoneAdContainer.removeAllViews();
                phoneAdContainer.addView(child);
            }
            // Null entries are removed in place from the caller's list, and each removal is
            // reported as error -100 with its index. The i-- re-checks the slot that a later
            // element shifts into. For example, [a, null, null, b] removes at index 1 twice and
            // ends as [a, b].
            if (clickViews == null) {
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
            // The SDK tracks clicks and impressions on the container and the click views. Each
            // event is forwarded to adListener with this wrapper, not the SDK ad.
            nativeAd.registerViewForInteraction(activity, (ViewGroup) container, clickViews, new KsNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, KsNativeAd ad) {
                    AdLog.debug("onAdClicked", getAdType());
                    if (ad != null && adListener != null) {
                        adListener.onAdClicked(KsNativeAdWrapper.this);
                    }
                }

                @Override
                public boolean handleDownloadDialog(DialogInterface.OnClickListener dialogOnClickListener) {
                    return false;
                }

                @Override
                public void onDownloadTipsDialogShow() {

                }

                @Override
                public void onDownloadTipsDialogDismiss() {

                }

                @Override
                public void onAdShow(KsNativeAd ad) {
                    AdLog.debug("onAdShow", getAdType());
                    if (ad != null && adListener != null) {
                        adListener.onAdShow(KsNativeAdWrapper.this);
                    }
                }

            });
            // interaction type 1: app download ad
            if (nativeAd.getInteractionType() == 1) {
                registerDownloadListener();
            }
        }


        // Video is rendered only after registration succeeded, since every failure path above
        // returns first. getVideoDuration yields 1 for the video material type.
        if (getVideoDuration() == 1) {
            renderVideo(activity, videoContainer);
        }
    }

    /**
     * Callers must ensure nativeAd is non-null. Play start is reported as a show, a play error as
     * an ad error carrying the SDK code, and play completion as a click. Set mute and play flags
     * before registerView, because the config reads them only here.
     */
    public final void renderVideo(Context activity, ViewGroup videoContainer) {
        if (videoContainer == null) {
            AdLog.error("自渲染广告未找到视频容器", 3);
            return;
        }
        nativeAd.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
            @Override
            public void onVideoPlayStart() {
                AdLog.debug("onVideoPlayStart", 3);
                if (adListener != null) {
                    adListener.onAdShow(KsNativeAdWrapper.this);
                }
            }

            @Override
            public void onVideoPlayError(int errorCode, int extra) {
                AdLog.debug("onVideoPlayError", errorCode + extra);
                if (adListener != null) {
                    adListener.onAdError(KsNativeAdWrapper.this, new LoadAdError(errorCode, "广告播放错误：" + extra));
                }
            }

            @Override
            public void onVideoPlayComplete() {
                AdLog.debug("onVideoPlayComplete", 3);
                if (adListener != null) {
                    adListener.onAdClicked(KsNativeAdWrapper.this);
                }
            }
        });
        // Sound is enabled only when unmuted, and auto-start is on only while dataFlowPaused is
        // false.
        KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder()
                .videoSoundEnable(!videoMuted)
                .dataFlowAutoStart(!dataFlowPaused)
                .build();
        View videoView = nativeAd.getVideoView(activity, videoPlayConfig);
        if (videoView == null) {
            AdLog.error("自渲染广告视频View为null", 3);
            return;
        }
        // The SDK may hand back a view that is still attached somewhere, so it is detached before
        // adding to avoid IllegalStateException. If videoView is null, nothing is added.
        if (videoView != null && videoView.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoView.getParent()).removeAllViews();
        }
        // The container is cleared so the video view is its only child.
        videoContainer.removeAllViews();
        videoContainer.addView(videoView);
    }


    @Override
    public int getAdType() {
        return 3;
    }

    @Override
    public float getEcpm() {
        // The bid price is exposed only when price return is enabled. Otherwise the result is 0.
        if (PositionCache.getInstance().isReturnPrice()) {
            return bidPrice;
        }
        return 0;
    }

    @Override
    public boolean isValid2() {
        KsImage coverAd;
        // A released ad is invalid.
        if (nativeAd == null) {
            return false;
        }
        //视频
        if (getVideoDuration() == 1) {
            // A missing cover counts as valid. Only a cover that exists and reports isValid false
            // makes the ad invalid.
            if (nativeAd.getVideoCoverImage() == null) {
                return true;
            }
            coverAd = nativeAd.getVideoCoverImage();
            //图片
        } else {
            // An empty image list counts as a missing cover.
            if (nativeAd.getImageList() == null || nativeAd.getImageList().isEmpty() || nativeAd.getImageList().get(0) == null) {
                return true;
            }
            coverAd = nativeAd.getImageList().get(0);
        }
        return coverAd.isValid();
    }

    @Override
    public int getVideoDuration() {
        if (nativeAd == null) {
            return -1;
        }
        // Material types 1, 2 and 3 pass through unchanged. Anything else, or a released ad,
        // yields -1.
        if (nativeAd.getMaterialType() == 2) {
            return 2;
        } else if (nativeAd.getMaterialType() == 3) {
            return 3;
        } else if (nativeAd.getMaterialType() == 1) {
            return 1;
        }
        return -1;
    }

    @Override
    public List<String> getImageUrls() {
        if (nativeAd == null) {
            return imageUrls;
        }
        // The list is refilled only when the SDK has images, and null or invalid images are
        // skipped. With no images, the previous contents are returned unchanged.
        if (nativeAd.getImageList() != null && !nativeAd.getImageList().isEmpty()) {
            imageUrls.clear();
            for (KsImage img : nativeAd.getImageList()) {
                if (img != null && img.isValid()) {
                    imageUrls.add(img.getImageUrl());
                }
            }
            return imageUrls;
        }
        return imageUrls;
    }

    @Override
    public String getIconUrl() {
        if (nativeAd == null) {
            return "";
        }
        // Returns the first image URL only when that image is valid. Otherwise it returns null,
        // while a released ad gives an empty string.
        if (nativeAd.getImageList() != null && !nativeAd.getImageList().isEmpty()) {
            if (nativeAd.getImageList().get(0).isValid()) {
                return nativeAd.getImageList().get(0).getImageUrl();
            }
            return null;
        }
        return null;
    }

    /**
     * getDescription returns the app name, getButtonText the ad description, and getSource the app
     * icon URL.
     */
    @Override
    public String getDescription() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getAppName();
    }

    @Override
    public String getButtonText() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getAdDescription();
    }


    @Override
    public String getSource() {
        if (nativeAd == null) {
            return "";
        }
        return nativeAd.getAppIconUrl();
    }

    /**
     * sourceId is passed straight to the SDK's source-logo lookup. A released ad gives null here,
     * unlike the empty string in the base class.
     */
    @Override
    public String getText(int sourceId) {
        if (nativeAd == null) {
            return null;
        }
        return nativeAd.getAdSourceLogoUrl(sourceId);
    }

    @Override
    public int getImageWidth() {
        // Width and height come from the first image only, and are 0 when it is absent.
        if (nativeAd != null && nativeAd.getImageList() != null && nativeAd.getImageList().size() > 0 && nativeAd.getImageList().get(0) != null) {
            return nativeAd.getImageList().get(0).getWidth();
        }
        return 0;
    }

    @Override
    public int getImageHeight() {
        if (nativeAd != null && nativeAd.getImageList() != null && nativeAd.getImageList().size() > 0 && nativeAd.getImageList().get(0) != null) {
            return nativeAd.getImageList().get(0).getHeight();
        }
        return 0;
    }

    @Override
    public int getPatternType() {
        if (nativeAd == null) {
            return 0;
        }
        // Returns the SDK's video duration rather than a pattern code.
        return nativeAd.getVideoDuration();
    }

    @Override
    public int getVideoWidth() {
        if (nativeAd == null)
            return -111;
        // Interaction type 1 maps to 111 and 2 maps to 222. Anything else, or a released ad, gives
        // -111.
        switch (nativeAd.getInteractionType()) {
            case 1:
                return 111;
            case 2:
                return 222;
            default:
                return -111;
        }
    }

    @Override
    public AdInfo getAdInfo() {
        // AdInfo is built once, and only for interaction type 1 (code 111), then cached. For other
        // types it stays null unless the public field is set elsewhere.
        if (getVideoWidth() == 111 && adInfo == null && nativeAd != null) {
            adInfo = new AdInfo() {
                // Each accessor reads nativeAd at call time, so a cached AdInfo returns empty
                // values after destroy2. The id maps to the app name, the title to the corporation
                // name and the description to the app version.
                @Override
                public String getAdId() {
                    if (nativeAd == null)
                        return "";
                    return nativeAd.getAppName();
                }

                @Override
                public String getAdTitle() {
                    if (nativeAd == null)
                        return "";
                    return nativeAd.getCorporationName();
                }

                @Override
                public String getAdDesc() {
                    if (nativeAd == null)
                        return "";
                    return nativeAd.getAppVersion();
                }

                //APK类广告大小
                @Override
                public long getExpireTime() {
                    if (nativeAd == null)
                        return 0;
                    return nativeAd.getAppPackageSize();
                }

                @Override
                public String getImageUrl() {
                    // The image URL is the app privacy URL, and the video URL is the permission
                    // info URL.
                    if (nativeAd == null)
                        return "";
                    return nativeAd.getAppPrivacyUrl();
                }

                @Override
                public String getVideoUrl() {
                    if (nativeAd == null)
                        return "";
                    return nativeAd.getPermissionInfoUrl();
                }

                @Override
                public Map<String, String> getExtras() {
                    return null;
                }
            };
        }
        return adInfo;
    }

    /**
     * Download codes are: idle 0, or 22 once any progress was seen; started 11; finished 44, with
     * progress forced to 100; installed 55; failed -11. For example, idling after reaching 40%
     * gives 22. Callers must ensure nativeAd is non-null.
     */
    public final void registerDownloadListener() {
        nativeAd.setDownloadListener(new KsAppDownloadListener() {
            @Override
            public void onIdle() {
                updateDownloadStatus(downloadProgress <= 0 ? 0 : 22);
            }

            @Override
            public void onDownloadStarted() {
                updateDownloadStatus(11);
            }

            @Override
            public void onProgressUpdate(int progress) {
                // Progress skips the change check and reaches the listener on every update, unlike
                // status changes.
                downloadProgress = progress;
                if (statusListener != null) {
                    AdLog.debug(progress + "");
                    statusListener.onVideoStatus(KsNativeAdWrapper.this, downloadProgress);
                }
            }

            @Override
            public void onDownloadFinished() {
                downloadProgress = 100;
                updateDownloadStatus(44);
            }

            @Override
            public void onInstalled() {
                updateDownloadStatus(55);
            }

            @Override
            public void onDownloadFailed() {
                // A failure also reports load error -305 to the load listener after the status
                // changes.
                updateDownloadStatus(-11);
                if (adCallback.getListener() != null) {
                    adCallback.getListener().onAdError(new LoadAdError(-305, "onDownloadFailed" + getAdType()));
                }
            }
        });

    }
}
