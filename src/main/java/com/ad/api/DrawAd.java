/*
 * Draw-video ad with a render step (render2) and a show into a container.
 */
package com.ad.api;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 信息流drawAd（draw视频）
 */
public interface DrawAd extends BaseAd {

    void show(Context context, ViewGroup adContainer);

    void render2();
}
