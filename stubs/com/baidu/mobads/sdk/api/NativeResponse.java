// Stands for the Baidu ad SDK (com.baidu.mobads.sdk.api, not served): an ad service, a plain
// stand-in with only the members the app calls. One loaded native ad.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

import java.util.List;

public interface NativeResponse {
    MaterialType getMaterialType();

    View getWebView();

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    List<String> getMultiPicUrls();

    int getMainPicWidth();

    int getMainPicHeight();

    int getDuration();

    String getVideoUrl();

    String getBaiduLogoUrl();

    String getBrandName();

    String getPublisher();

    String getAppVersion();

    long getAppSize();

    String getAppPrivacyLink();

    String getAppPermissionLink();

    int getAdActionType();

    int getDownloadStatus();

    boolean isAdAvailable(Context context);

    String getECPMLevel();

    void biddingSuccess(String price);

    void biddingFail(String reason);

    void pauseAppDownload();

    void resumeAppDownload();

    void registerViewForInteraction(View view, AdInteractionListener listener);

    void registerViewForInteraction(View view, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener);

    enum MaterialType {
        NORMAL, VIDEO, HTML
    }

    /** The events of a bound ad, under the short names the app implements. */
    interface AdInteractionListener {
        void a();

        void a(int reason);

        void b();

        void c();

        void d();
    }

    interface AdDislikeListener {
        void onDislikeClick();
    }
}
