/*
 * Feed ad contract covering loading, a readiness check for a cached ad, showing into a view or
 * container, pausing, releasing and reading a bitmap.
 */
package com.ad.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

/**
 * 信息流广告
 */
public interface FeedAd extends BaseAd {

    /**
     * 加载广告
     */
    void load();

    /**
     * 检查缓存广告是否可用
     */
    boolean isReady();

    void showInView(Activity activity, View adView, boolean flag);

    void release();

    void show(Activity activity, ViewGroup view);

    /**
     * 暂停
     */
    void pause();

    Bitmap getBitmap();
}
