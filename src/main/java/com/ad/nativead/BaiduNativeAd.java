/*
 * Wraps one Baidu native ad response so the app's ad layer can read its content, bind it to views
 * and follow clicks and app downloads. registerView checks the host container, unwraps a
 * NativeView child, strips nulls from the clickable list and registers the views with the SDK. If
 * the response has a video URL, renderVideo then builds a video view. SDK callbacks forward to
 * adListener and statusListener, and lastDownloadStatus lets each download status change be
 * reported once. destroy2 clears nativeResponse, after which the guarded getters return fallbacks.
 */
package com.ad.nativead;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ad.adManager.LoadAdError;
import com.ad.api.AdInfo;
import com.ad.wrapper.AdWrapperBase;
import com.ad.report.AdEventReporter;
import com.ad.loader.PositionCache;
import com.ad.util.AdLog;
import com.ad.widget.PhoneAdNativeAdView;
import com.baidu.mobads.sdk.api.INativeVideoListener;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaiduNativeAd extends BaseAdWrapper {

    /**
     * Backs every getter and callback; destroy2 sets it to null, so most uses check it first.
     */
    public XAdNativeResponse nativeResponse;
    /**
     * Read only by isValid2; when null, the SDK availability check is skipped.
     */
    public Context context;

    /**
     * When false, renderVideo attaches and binds the video view but does not call render on it.
     */
    public boolean autoRender;
    /**
     * Last status sent to onVideoProgress; starting at -1 means an initial status of -1 is never
     * reported.
     */
    public int lastDownloadStatus = -1;

    /**
     * adSettings, adConfig, bidPrice, adCallback and videoMuted are not declared here and are
     * inherited from BaseAdWrapper.
     */
    public BaiduNativeAd(long timeout, Context context, XAdNativeResponse nativeResponse, ListenerHolder listenerHolder, AdEventReporter adSettings, PositionCache.PosHolder adConfig, float bidPrice, boolean videoMuted, boolean autoRender) {
        super(timeout);
        this.context = context;
        this.adSettings = adSettings;
        this.adConfig = adConfig;
        this.bidPrice = bidPrice;
        this.nativeResponse = nativeResponse;
        this.adCallback = listenerHolder;
        this.videoMuted = videoMuted;
        this.autoRender = autoRender;
    }

    @Override
    public int getAdActionType() {
        if (nativeResponse == null) return -11;
        int downloadStatus = nativeResponse.getDownloadStatus();
        if (downloadStatus < 0) {
            return 0;
        } else if (downloadStatus > 0 && downloadStatus < 101) {
            return 11;
        } else if (downloadStatus == 101) {
            return 44;
        } else if (downloadStatus == 102) {
            return 22;
        } else if (downloadStatus == 103) {
            return 55;
        } else {
            return -11;
        }
    }

    @Override
    public void pause() {

        if (nativeResponse != null) {
            nativeResponse.pauseAppDownload();
        }

    }

    @Override
    public void resume() {
        if (nativeResponse != null) {
            nativeResponse.resumeAppDownload();
        }


    }

    @Override
    public int getAdType() {
        return 6;
    }

    @Override
    public void destroy2() {
        this.nativeResponse = null;
    }

    @Override
    public void unregisterView() {

    }

    /**
     * Binds the ad to the single child of adContainer and, for video ads, fills adLayout with a
     * video view; each failed container check reports -304 to the adCallback listener and returns
     * before registering.
     */
    @Override
    public void registerView(Activity mActivity, PhoneAdNativeAdView adContainer, List<View> clickableViews, List<View> customClickableViews, ViewGroup adLayout) {
        // Runs before the null check so a missing response or activity is still reported with the
        // bid price.
        if (adListener instanceof AdWrapperBase) {
            ((AdWrapperBase) adListener).reportStatus(nativeResponse == null, mActivity == null, bidPrice);
        }

        if (nativeResponse == null) {
            return;
        }

        // More than one child is rejected because only the first child is registered.
        if (adContainer != null && adContainer.getChildCount() > 1) {
            AdLog.error("广告渲染错误：PhoneAdNativeAdView 只能包含一个子View", getAdType());
            if (adCallback.getListener() != null) {
                adCallback.getListener().onAdError(new LoadAdError(-304, "广告渲染错误：PhoneAdNativeAdView 只能包含一个子View"));
            }
            return;
        }

        // The earlier check dereferences adContainer only when it is non-null, so a null container
        // is caught here.
        if (adContainer == null || adContainer.getChildCount() == 0 || adContainer.getChildAt(0).getVisibility() != View.VISIBLE) {
            AdLog.error("广告渲染错误：adContainer为null或者不可见", getAdType());
            if (adCallback.getListener() != null) {
                adCallback.getListener().onAdError(new LoadAdError(-304, "广告渲染错误：adContainer为null或者不可见"));
            }
            return;
        }


        View childAt = adContainer.getChildAt(0);
        // A child whose class simple name is NativeView is replaced by its own first child; the
        // wrapper is emptied first because Android refuses to add a view that still has a parent.
        if ("NativeView".equals(childAt.getClass().getSimpleName())){
            ViewGroup childAtXv= (ViewGroup) childAt;
            childAt = childAtXv.getChildAt(0);
            childAtXv.removeAllViews();
            adContainer.removeAllViews();
            adContainer.addView(childAt);

        }


        // Nulls are removed in place from the caller's list, and each removal reports -100 with
        // its index. Since i steps back after a removal, the index is the position in the
        // shrinking list: [a, null, null, b] reports index 1 twice and becomes [a, b].
        // customClickableViews is passed on unchecked.
        if (clickableViews == null) {
            clickableViews = new ArrayList<>();
        } else {
            for (int i = 0; i < clickableViews.size(); i++) {
                if (clickableViews.get(i) == null) {
                    if (adCallback.getListener() != null) {
                        adCallback.getListener().onAdError(new LoadAdError(-100, "信息流绑定view含null，已删除null的view" + i));
                    }
                    clickableViews.remove(i);
                    i--;
                }
            }
        }

        nativeResponse.registerViewForInteraction(childAt, clickableViews, customClickableViews, new NativeResponse.AdInteractionListener() {
            // ad clicked
            @Override
            public void a() {
                if (nativeResponse != null) {
                    if (adListener != null) {
                        adListener.onAdClicked(BaiduNativeAd.this);
                    }

                }

            }

            // ad exposed
            @Override
            public void b() {
                if (nativeResponse != null) {
                    if (adListener != null) {
                        adListener.onAdVideoComplete(BaiduNativeAd.this);
                    }

                }
            }

            // ad failed with an error code
            @Override
            public void a(int errCode) {
                // Forwarded only when adListener is an AdWrapperBase, as a LoadAdError with the
                // SDK code.
                if (null != adListener && adListener instanceof AdWrapperBase) {
                    ((AdWrapperBase) adListener).reportError(new LoadAdError(errCode, "广告播放错误"));
                }
            }

            // download status changed
            @Override
            public void c() {
                // Statuses 1 to 99 go to onVideoStatus via getVideoHeight; any other status goes
                // to onVideoProgress with getAdActionType, once per change. For example, 40, 100,
                // 101, 101 gives onVideoStatus with 40, then onVideoProgress with 11, then with
                // 44; the repeated 101 is ignored.
                if (nativeResponse == null) return;
                int downloadStatus = nativeResponse.getDownloadStatus();
                if (!(downloadStatus == lastDownloadStatus || (downloadStatus > 0 && downloadStatus < 100))) {
                    lastDownloadStatus = nativeResponse.getDownloadStatus();
                    if (statusListener != null) {
                        statusListener.onVideoProgress(BaiduNativeAd.this, getAdActionType());
                    }
                }
                if ((downloadStatus > 0 && downloadStatus < 100)) {
                    if (statusListener != null) {
                        statusListener.onVideoStatus(BaiduNativeAd.this, getVideoHeight());
                    }
                }

            }

            @Override
            public void d() {

            }
        });

        // 1 means the response has a video URL, so image ads skip the video view.
        if (getVideoDuration() == 1) {
            renderVideo(mActivity, adLayout);
        }


    }

    /**
     * Replaces the contents of adLayout with a new XNativeView bound to the response; a null
     * adLayout is only logged.
     */
    public final void renderVideo(Context context, ViewGroup adLayout) {
        if (adLayout == null) {
            AdLog.error("自渲染广告未找到视频容器", getAdType());
            return;
        }

        XNativeView xNativeView = new XNativeView(context);
        xNativeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        xNativeView.setBackgroundColor(Color.WHITE);
        adLayout.removeAllViews();
        adLayout.addView(xNativeView);
        xNativeView.setVideoMute(videoMuted);
        // Playback errors reach adListener as -302 and rendering start as onAdShow; the pause and
        // resume callbacks only log.
        xNativeView.setNativeVideoListener(new INativeVideoListener() {
            @Override
            public void d() {
                AdLog.debug("onCompletion", getAdType());
                if (adListener != null) {
                    adListener.onAdClicked(BaiduNativeAd.this);

                }
            }

            @Override
            public void e() {
                AdLog.debug("onError", getAdType());
                if (adListener != null) {
                    adListener.onAdError(BaiduNativeAd.this, new LoadAdError(-302, "广告播放错误"));
                }
            }

            @Override
            public void b() {
                AdLog.debug("onPause", getAdType());
            }

            @Override
            public void a() {
                AdLog.debug("onRenderingStart", getAdType());
                if (adListener != null) {
                    adListener.onAdShow(BaiduNativeAd.this);
                }
            }

            @Override
            public void c() {
                AdLog.debug("onResume", getAdType());
            }
        });
        xNativeView.setUseDownloadFrame(true);
        xNativeView.setNativeViewClickListener(new XNativeView.INativeViewClickListener() {
            // video view clicked
            @Override
            public void a(XNativeView view) {
                if (nativeResponse != null) {
                    if (adListener != null) {
                        adListener.onAdClicked(BaiduNativeAd.this);
                    }

                }
            }
        });
        xNativeView.setNativeItem(nativeResponse);
        if (autoRender) {
            xNativeView.render();

        }

    }

    @Override
    public float getEcpm() {
        // The bid price is exposed only when PositionCache's isReturnPrice flag is set.
        return PositionCache.getInstance().isReturnPrice() ? bidPrice : 0;
    }

    @Override
    public boolean isValid2() {
        if (nativeResponse == null) {
            return false;
        } else {
            if (context != null) {
                return nativeResponse.isAdAvailable(context);
            } else {
                return true;
            }
        }
    }

    @Override
    public int getVideoDuration() {
        if (!TextUtils.isEmpty(nativeResponse.getVideoUrl())) {//视频
            return 1;
        } else if (nativeResponse.getMultiPicUrls() != null && nativeResponse.getMultiPicUrls().size() == 3) {//三图
            return 3;
        } else if (!TextUtils.isEmpty(nativeResponse.getImageUrl())) {//单图
            return 2;
        } else {
            return -1;
        }
    }

    @Override
    public AdInfo getAdInfo() {

        if (getVideoWidth() == 111 && adInfo == null && nativeResponse != null) {

            adInfo = new AdInfo() {
                @Override
                public String getAdId() {
                    return nativeResponse.getBrandName();
                }

                @Override
                public String getAdTitle() {
                    return nativeResponse.getPublisher();
                }

                @Override
                public String getAdDesc() {
                    return nativeResponse.getAppVersion();
                }

                @Override
                public long getExpireTime() {
                    return nativeResponse.getAppSize();
                }

                @Override
                public String getImageUrl() {
                    return nativeResponse.getAppPrivacyLink();
                }

                @Override
                public String getVideoUrl() {
                    return nativeResponse.getAppPermissionLink();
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
    public List<String> getImageUrls() {
        if (nativeResponse == null) return null;
        return nativeResponse.getMultiPicUrls();
    }

    @Override
    public String getIconUrl() {
        if (nativeResponse == null) return "";
        return nativeResponse.getImageUrl();
    }


    @Override
    public String getDescription() {
        if (nativeResponse == null) return "";
        return nativeResponse.getTitle();
    }

    @Override
    public String getButtonText() {
        if (nativeResponse == null) return "";
        return nativeResponse.getDesc();
    }

    @Override
    public String getAdTitle() {
        if (nativeResponse == null) return "";
        return nativeResponse.getBaiduLogoUrl();
    }

    @Override
    public String getSource() {
        if (nativeResponse == null) return "";
        return nativeResponse.getIconUrl();
    }

    @Override
    public int getImageWidth() {
        if (nativeResponse == null) return 0;
        return nativeResponse.getMainPicWidth();
    }

    @Override
    public int getImageHeight() {
        if (nativeResponse == null) return 0;
        return nativeResponse.getMainPicHeight();
    }

    @Override
    public int getPatternType() {
        if (nativeResponse == null) return 0;
        return nativeResponse.getDuration();

    }

    @Override
    public int getVideoWidth() {
        if (nativeResponse == null) return -111;
        int adActionType = nativeResponse.getAdActionType();
        switch (adActionType) {
            case 1:
            case 3:
                return 222;
            case 2:
                return 111;
            default:
                return -111;
        }
    }

    @Override
    public int getVideoHeight() {
        if (nativeResponse == null) return 0;
        int downloadStatus = nativeResponse.getDownloadStatus();
        return downloadStatus >= 0 && downloadStatus <= 100 ? downloadStatus : 0;
    }
}
