package com.syvolin.cloud.newCloud;

import android.app.Activity;
import android.content.Context;

/**
 * What the app hands the cloud module for sharing and for the ad networks of the task page: the
 * module sets an ad network up before showing its reward video, and shares a page to QQ.
 */
public interface IShareManager {

    enum ShareType {
        TYPE_QQ
    }

    void initGdtAd(Context context);

    void initCsjAd(Context context);

    void initKsAd(Context context);

    void initLrAd(Context context);

    void share(Activity activity, ShareType type, String imagePath, String content, String url);
}
