/*
 * Adapts a TTFeedAd to the BaseAdWrapper contract: it reads images, text, price and compliance
 * data from the held ad and forwards SDK click, show, video and download callbacks to the
 * wrapper's listeners. registerView checks the container, unwraps a NativeView child, drops null
 * click views and registers interaction. Depending on getVideoWidth and getVideoDuration, it then
 * attaches the download listener and places the SDK video view. Download callbacks write
 * downloadStatus, which pause and resume read before toggling the download. Most getters check
 * feedAd for null first, because destroy2 clears it, and return defaults after that.
 */
package com.ad.nativead;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.ad.adManager.LoadAdError;
import com.ad.api.AdInfo;
import com.ad.wrapper.AdWrapperBase;
import com.ad.report.AdEventReporter;
import com.ad.loader.PositionCache;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.util.AdLog;
import com.ad.widget.PhoneAdNativeAdView;
import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedAdImpl extends BaseAdWrapper {
    /**
     * Set by the constructor and cleared by destroy2. The getters check it for null, while
     * bindVideoContainer and bindDownloadListener rely on registerView having checked it.
     */
    public TTFeedAd feedAd;
    /**
     * A reused buffer returned by getImageUrls: callers receive this same list, so a later call
     * changes what they already hold.
     */
    public List<String> imageUrls = new ArrayList<>();

    /**
     * createTime goes to the base class. ecpm is kept as bidPrice, which getEcpm and the status
     * report in registerView read.
     */
    public FeedAdImpl(long createTime, TTFeedAd ad, ListenerHolder listenerHolder, AdEventReporter adSettings, PosHolder adConfig, float ecpm) {
        super(createTime);
        this.adSettings = adSettings;
        this.adConfig = adConfig;
        this.bidPrice = ecpm;
        feedAd = ad;
        adCallback = listenerHolder;
    }

    @Override
    public void destroy2() {
        // Any download is cancelled through the status controller before the SDK ad is destroyed.
        // The reference is then dropped, so later getters return defaults and a second call does
        // nothing.
        if (feedAd !=null){
            if (feedAd.getDownloadStatusController()!=null) {
                feedAd.getDownloadStatusController().cancelDownload();
            }
            feedAd.destroy();
            feedAd = null;
        }
    }


    @Override
    public void unregisterView() {

    }

    @Override
    public void registerView(Activity activity, PhoneAdNativeAdView adContainer, List<View> clickViews, List<View> creativeViews, ViewGroup videoContainer) {
        // The status is reported before the null check, so it is sent even when the ad is already
        // destroyed or activity is null.
        if (adListener instanceof AdWrapperBase){
            ((AdWrapperBase) adListener).reportStatus(feedAd == null,activity == null,bidPrice);
        }
        if (feedAd == null){
            return;
        }
        // The container must hold exactly one visible child. More than one child fails here, and
        // no child or a non-visible one fails in the next check. Each failure sends error -304 to
        // the listener held by adCallback and registers nothing.
        if (adContainer != null && adContainer.getChildCount() > 1) {
            AdLog.error("广告渲染错误：PhoneAdNativeAdView 只能包含一个子View", getAdType());
            if (adCallback.getListener() != null) {
                adCallback.getListener().onAdError(new LoadAdError(-304, "广告渲染错误：PhoneAdNativeAdView 只能包含一个子View"));
            }
            return;
        }
        if (adContainer == null || adContainer.getChildCount() == 0 || adContainer.getChildAt(0).getVisibility() != View.VISIBLE) {
            AdLog.error("广告渲染错误：adContainer为null或者不可见", getAdType());
            if (adCallback.getListener() != null) {
                adCallback.getListener().onAdError(new LoadAdError(-304, "广告渲染错误：adContainer为null或者不可见"));
            }
            return;
        }
        View feedAdView = adContainer.getChildAt(0);
        //如果获取的是包裹容器，获取其中的原生容器
        if ("NativeView".equals(feedAdView.getClass().getSimpleName())) {
            // The class is matched by simple name only. Its first child becomes the view
            // registered with the SDK and is moved directly under adContainer, and the wrapper is
            // dropped. Both removeAllViews calls are needed, because addView throws if the child
            // still has a parent.
            ViewGroup bridge = (ViewGroup) feedAdView;
            feedAdView = bridge.getChildAt(0);
            bridge.removeAllViews();
            adContainer.removeAllViews();
            adContainer.addView(feedAdView);
        }
        if (clickViews == null) {
            clickViews = new ArrayList<>();
        } else {
            // Null entries are removed in place from the caller's list, so that list must be
            // mutable. Stepping i back rechecks the element that shifts into slot i. For example,
            // [a, null, null, b] reports -100 for index 1 twice and ends as [a, b].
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
        // The registered view is cast to ViewGroup, so the child found above must be one. SDK
        // clicks and creative clicks are passed to adListener.onAdClosed, and the show event to
        // adListener.onAdVideoComplete.
        feedAd.registerViewForInteraction((ViewGroup) feedAdView, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                AdLog.debug("onADClicked", 2);
                if (adListener != null) {
                    adListener.onAdClosed(FeedAdImpl.this);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                AdLog.debug("onAdCreativeClick", 2);
                if (adListener != null) {
                    adListener.onAdClosed(FeedAdImpl.this);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                AdLog.debug("onADExposed", 2);
                if (adListener != null) {
                    adListener.onAdVideoComplete(FeedAdImpl.this);
                }
            }
        });
        // getVideoWidth gives 111 only for interaction type 4, and only then is download tracking
        // attached.
        if (getVideoWidth() == 111) {
            bindDownloadListener();
        }
        // getVideoDuration gives 1 only for image modes 5 and 15, the only case in which the SDK
        // video view is placed.
        if (getVideoDuration() == 1) {
            bindVideoContainer(activity, videoContainer);
        }

    }

    public final void bindVideoContainer(Context activity, ViewGroup videoContainer) {
        // With no container, this method only logs and returns, so no video listener is set
        // either. Video errors go to adListener.onAdError, playback start to onAdShow and
        // completion to onAdClicked.
        if (videoContainer == null) {
            AdLog.error("自渲染广告未找到视频容器", 2);
            return;
        }
        feedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ad) {
                AdLog.debug("onVideoLoad", 2);
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                AdLog.debug("onVideoError" + errorCode + ":" + extraCode, 2);
                if (adListener != null) {
                    adListener.onAdError(FeedAdImpl.this,new LoadAdError(errorCode, "广告播放错误：" + extraCode));
                }
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                AdLog.debug("onVideoAdStartPlay", 2);
                if (adListener != null) {
                    adListener.onAdShow(FeedAdImpl.this);
                }
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {

                AdLog.debug("onVideoAdContinuePlay", 2);
            }

            @Override
            public void onProgressUpdate(long current, long duration) {


            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                AdLog.debug("onVideoAdComplete", 2);
                if (adListener != null) {
                    adListener.onAdClicked(FeedAdImpl.this);
                }
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                AdLog.debug("onVideoAdPaused", 2);
            }
        });
        // The SDK view may already sit in another parent, and clearing that parent lets it be
        // added here. The container is emptied so it holds only this view, and it stays empty when
        // getAdView returns null.
        final View adView = feedAd.getAdView();
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }
        videoContainer.removeAllViews();
        if (adView != null) {
            videoContainer.addView(adView);
        }
    }

    @Override
    public int getAdType() {
        return 2;
    }

    @Override
    public float getEcpm() {
        // bidPrice is reported only when PositionCache says prices are returned; otherwise the
        // value is 0.
        return (PositionCache.getInstance().isReturnPrice() ? bidPrice : 0);
    }

    @Override
    public boolean isValid2() {
        if (feedAd == null) {
            return false;
        }
        // Missing image data counts as valid: a null cover, a null image list or a null first
        // image returns true. Only an image that is present but reports itself invalid makes the
        // ad invalid. An empty list is treated the same way.
        if (getVideoDuration() == 1) {
            if (feedAd.getVideoCoverImage() == null) {
                return true;
            }
            return feedAd.getVideoCoverImage().isValid();
        } else {
            if (feedAd.getImageList() == null || feedAd.getImageList().isEmpty() || feedAd.getImageList().get(0) == null) {
                return true;
            }
            return feedAd.getImageList().get(0).isValid();
        }


    }

    @Override
    public int getVideoDuration() {
        if (feedAd == null) {
            return -1;
        }
        // Maps the SDK image mode to a code. Modes 2, 3 and 16 give 2, mode 4 gives 3, and modes 5
        // and 15 give 1. Any other mode, or a destroyed ad, gives -1. isValid2 and registerView
        // test this code for 1.
        if (feedAd.getImageMode() == 2 || feedAd.getImageMode() == 3 || feedAd.getImageMode() == 16) {
            return 2;
        }
        if (feedAd.getImageMode() == 4) {
            return 3;
        }
        if (feedAd.getImageMode() == 5 || feedAd.getImageMode() == 15) {
            return 1;
        }
        return -1;
    }

    @Override
    public List<String> getImageUrls() {
        // Results are written to the same field list, which is cleared before it is refilled, so a
        // second call does not repeat URLs. Null images are skipped.
        if (feedAd == null) {
            // These early returns leave the list untouched. After destroy2, or when the ad has no
            // images, a caller gets the URLs from the last call that filled it.
            return imageUrls;
        }
        if (feedAd.getImageList() == null || feedAd.getImageList().isEmpty()) {
            return imageUrls;
        }
        imageUrls.clear();
        for (TTImage image : feedAd.getImageList()) {
            if (image == null) {
                continue;
            }
            imageUrls.add(image.getImageUrl());
        }
        return imageUrls;
    }

    @Override
    public String getIconUrl() {
        // Returns "" for a destroyed ad but null when there are no images or the first image
        // reports itself invalid.
        if (feedAd == null) {
            return "";
        }
        if (feedAd.getImageList() == null || feedAd.getImageList().isEmpty()) {
            return null;
        }
        if (feedAd.getImageList().get(0).isValid()) {
            return feedAd.getImageList().get(0).getImageUrl();
        }
        return null;
    }

    @Override
    public String getDescription() {
        // This returns the SDK title, getButtonText returns the SDK description and getSource
        // returns the SDK icon URL. Each returns "" once the ad is destroyed.
        if (feedAd == null) {
            return "";
        }
        return feedAd.getTitle();
    }

    @Override
    public String getButtonText() {
        if (feedAd == null) {
            return "";
        }
        return feedAd.getDescription();
    }

    @Override
    public String getSource() {
        if (feedAd == null) {
            return "";
        }
        return feedAd.getIcon().getImageUrl();
    }

    @Override
    public AdInfo getAdInfo() {
        // The AdInfo is built once, on the first call for an ad with interaction type 4, and
        // cached in adInfo. For other types, adInfo is returned as it stands. The compliance
        // object is captured at build time and mapped field by field: app name to id, developer
        // name to title, app version to description, privacy URL to image URL and permissions to
        // extras. Each getter returns "" when there is no compliance data, and getExtras returns
        // null.
        if (getVideoWidth() == 111 && adInfo == null && feedAd != null) {
            final ComplianceInfo complianceInfo = feedAd.getComplianceInfo();
            adInfo = new AdInfo() {
                @Override
                public String getAdId() {
                    if (complianceInfo == null) {
                        return "";
                    }
                    return complianceInfo.getAppName();
                }

                @Override
                public String getAdTitle() {
                    if (complianceInfo == null) {
                        return "";
                    }
                    return complianceInfo.getDeveloperName();
                }

                @Override
                public String getAdDesc() {
                    if (complianceInfo == null) {
                        return "";
                    }
                    return complianceInfo.getAppVersion();
                }

                @Override
                public long getExpireTime() {
                    return 0;
                }

                @Override
                public String getImageUrl() {
                    if (complianceInfo == null) {
                        return "";
                    }
                    return complianceInfo.getPrivacyUrl();
                }

                @Override
                public String getVideoUrl() {
                    return "";
                }

                @Override
                public Map<String, String> getExtras() {
                    return complianceInfo == null ? null : complianceInfo.getPermissionsMap();
                }
            };
        }
        return adInfo;
    }

    @Override
    public int getImageWidth() {
        // Width and height come from the first image only. Each is 0 when the ad, the image list
        // or that first image is missing.
        if (feedAd != null && feedAd.getImageList() != null && feedAd.getImageList().size() > 0 && feedAd.getImageList().get(0) != null){
            return feedAd.getImageList().get(0).getWidth();
        }
        return 0;
    }

    @Override
    public int getImageHeight() {
        if (feedAd != null && feedAd.getImageList() != null && feedAd.getImageList().size() > 0 && feedAd.getImageList().get(0) != null){
            return feedAd.getImageList().get(0).getHeight();
        }
        return 0;
    }

    @Override
    public Bitmap getAdLogo() {
        if (feedAd!= null){
            return feedAd.getAdLogo();
        }
        return null;
    }

    @Override
    public int getPatternType() {
        if (feedAd == null) {
            return 0;
        }
        double duration = 0;
        // The result is truncated to int. For modes 5 and 15 it is the video duration, so 12.8
        // becomes 12. For modes 2, 3, 4 and 16 it is the first image's duration when that image is
        // valid. In every other case it is 0.
        switch (feedAd.getImageMode()) {
            case 15:
            case 5:
                duration = feedAd.getVideoDuration();
                break;
            case 16:
            case 2:
            case 3:
            case 4:
                final List<TTImage> list = feedAd.getImageList();
                if (list.size() == 0) {
                    break;
                }
                final TTImage image = list.get(0);
                if (image.isValid()) {
                    duration = image.getDuration();
                }
                break;
        }
        return (int) duration;
    }

    @Override
    public int getVideoWidth() {
        // Interaction types 2 and 3 give 222 and type 5 gives 333. Any other type, or a destroyed
        // ad, gives -111. registerView and getAdInfo compare the result only with 111.
        if (feedAd == null) {
            return -111;
        }
        // 交互类型映射，111 为下载类广告
        switch (feedAd.getInteractionType()) {
            case 4:
                return 111;
            case 2:
            case 3:
                return 222;
            case 5:
                return 333;
            default:
                return -111;
        }
    }

    public final void bindDownloadListener() {
        // Turns SDK download callbacks into downloadStatus codes: idle 0, active 11, paused 22,
        // failed -11, finished 44 and installed 55. pause looks for 11 and resume looks for 22.
        feedAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                updateDownloadStatus(0);
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The status is written only on the first active callback of a run. Progress is
                // recomputed from the byte counts, and statusListener is told on every callback.
                if (downloadStatus != 11) {
                    updateDownloadStatus(11);
                }
                downloadProgress = percentOf(totalBytes, currBytes);
                if (statusListener != null) {
                    statusListener.onVideoStatus(FeedAdImpl.this, downloadProgress);
                }

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                updateDownloadStatus(22);
                downloadProgress = percentOf(totalBytes, currBytes);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                // A failure also sends error -305 to the adCallback listener. Its message is the
                // file name and app name followed by the ad type, 2.
                updateDownloadStatus(-11);
                downloadProgress = percentOf(totalBytes, currBytes);
                if (adCallback.getListener() != null) {
                    adCallback.getListener().onAdError(new LoadAdError(-305, fileName + ":" + appName + getAdType()));
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                updateDownloadStatus(44);
                // The finished callback gives no current byte count, so progress is set to 100
                // directly.
                downloadProgress = 100;
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                updateDownloadStatus(55);
            }
        });
    }

    @Override
    public void resume() {
        if (feedAd != null && feedAd.getDownloadStatusController() != null) {
            // changeDownloadStatus is called only when the last status seen was paused, 22. This
            // method writes no status itself.
            if (downloadStatus == 22) {
                feedAd.getDownloadStatusController().changeDownloadStatus();
            }
        }
    }

    @Override
    public void pause() {
        if (feedAd != null && feedAd.getDownloadStatusController() != null) {
            // changeDownloadStatus is called only while the status is active, 11, so a paused or
            // finished download is left alone.
            if (downloadStatus == 11) {
                feedAd.getDownloadStatusController().changeDownloadStatus();
            }
        }
    }
}
