/*
 * Splash ad, displayed with show2 into a container of an activity.
 */
package com.ad.api;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * 开屏广告
 */
public interface SplashAd extends BaseAd {

    void show2(Activity activity, ViewGroup adContainer);
}
