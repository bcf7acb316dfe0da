/*
 * Adapts a loaded native ad to the NativeAd2 interface by holding the listeners, playback flags,
 * pricing inputs and download state that subclasses share. Subclasses assign adSettings, adConfig
 * and bidPrice before setAdListener is called, because that method wraps the caller's listener
 * with those values. Download events flow in through updateDownloadStatus, which stores the new
 * code and forwards it to the video listener.
 */
package com.ad.nativead;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.ad.api.AdInfo;
import com.ad.api.NativeAd2;
import com.ad.listener.NativeAdLoadListener;
import com.ad.loader.PositionCache;
import com.ad.util.AdLog;
import com.ad.report.AdEventReporter;
import com.ad.wrapper.AdWrapperBase;
import com.ad.wrapper.RewardedAdListenerWrapper;

import java.util.List;

/**
 * Shared state for native wrappers. getAdActionType and getVideoHeight return the download status and
 * the download progress.
 */
public abstract class BaseAdWrapper implements NativeAd2 {
    public NativeAdListener adListener;
    public ListenerHolder<NativeAdLoadListener> adCallback;
    public AdInfo adInfo;
    public long createTime;
    public boolean videoMuted = true;
    public boolean dataFlowPaused = false;
    public PositionCache.PosHolder adConfig;
    public NativeAdVideoListener statusListener;
    public float bidPrice;
    public AdEventReporter adSettings;
    public int downloadStatus = 0;
    public int downloadProgress = 0;

    public BaseAdWrapper(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public void setLayoutParams(FrameLayout.LayoutParams params) {

    }

    @Override
    public void setClickViews(List<View> clickViews) {

    }

    @Override
    public void setVideoListener(NativeAd2.NativeAdVideoListener listener) {
        this.statusListener = listener;
    }

    @Override
    public void setAdListener(NativeAdListener listener) {
        // The wrapper is built from the fields as they are at this moment. If adSettings, adConfig
        // or bidPrice are assigned later, the wrapper does not see them.
        this.adListener = new RewardedAdListenerWrapper(listener, adSettings, adConfig, bidPrice);
    }

    @Override
    public void setVideoMute(boolean mute) {
        this.videoMuted = mute;
    }

    @Override
    public void setVideoPlay(boolean play) {
        // The flag is stored as dataFlowPaused. KsNativeAdWrapper.renderVideo passes its negation
        // as dataFlowAutoStart, so true here turns auto-start off.
        this.dataFlowPaused = play;
    }

    @Override
    public void play() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void stop() {
    }


    public void updateDownloadStatus(int downloadStatus) {
        // A repeated status is dropped, so the listener hears each change only once.
        if (this.downloadStatus != downloadStatus) {
            AdLog.debug("onAdAppDownloadStatusChanged  : " + downloadStatus + "   ===:>" + downloadProgress);
            this.downloadStatus = downloadStatus;
            if (statusListener != null) {
                statusListener.onVideoProgress(this, downloadStatus);
            }
        }
    }

    /**
     * The division is done on longs before the value becomes a double, so the fraction is
     * truncated. For example, 37 of 120 gives 3700 / 120 = 30. Non-positive inputs give 0.
     */
    public int percentOf(long totalDuration, long currentDuration) {
        if (currentDuration <= 0 || totalDuration <= 0) {
            return 0;
        }
        double result = (currentDuration * 100 / totalDuration);
        return (int) result;
    }

    @Override
    public String getTitle() {
        // Returns the ad id only when price return is enabled and the listener is an
        // AdWrapperBase. Otherwise it returns an empty string.
        if (PositionCache.getInstance().isReturnPrice()) {
            if (adListener instanceof AdWrapperBase) {
                return ((AdWrapperBase) adListener).getAdId();
            }
        }
        return "";
    }

    @Override
    public String getAdTitle() {
        return "";
    }

    @Override
    public String getAdSourceName() {
        return "";
    }

    @Override
    public Bitmap getAdLogo() {
        return null;
    }

    @Override
    public int getAdActionType() {
        return downloadStatus;
    }

    @Override
    public String getText(int sourceId) {
        return "";
    }

    @Override
    public NativeAdListener getAdListener() {
        return adListener;
    }

    @Override
    public int getVideoHeight() {
        return downloadProgress;
    }
}
