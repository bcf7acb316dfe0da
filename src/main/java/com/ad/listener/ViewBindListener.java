/*
 * Hands over a rendered ad view and its width and height.
 */
package com.ad.listener;

import android.view.View;

public interface ViewBindListener {
    void bindView(View adView, float width, float height);
}
