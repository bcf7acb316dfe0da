package com.ad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container an app puts a self-rendered native ad's layout in: it holds that layout as its
 * only child, and the ad's registerView binds the network's view around it.
 */
public class PhoneAdNativeAdView extends FrameLayout {

    public PhoneAdNativeAdView(Context context) {
        super(context);
    }

    public PhoneAdNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
