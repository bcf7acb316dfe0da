// Stands for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): an ad service, a plain
// stand-in with only the members the app calls. A loaded feed (self-rendered) ad.
package com.bytedance.sdk.openadsdk;

import java.util.Map;

public interface TTFeedAd extends TTNativeAd {
    TTImage getVideoCoverImage();

    double getVideoDuration();

    Map<String, Object> getMediaExtraInfo();

    void setVideoAdListener(VideoAdListener listener);

    interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
