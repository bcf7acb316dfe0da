/*
 * Banner ad shown in a container for an activity, carrying a caller-set string tag.
 */
package com.ad.api;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * banner广告
 */
public interface BannerAd extends BaseAd {

    void show(Activity activity, ViewGroup adContainer);

    void setTag(String tag);

    String getTag();
}
