package com.xiaomi.fastvideo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the fastvideo library's PhotoView: the same zoomable picture view as PhotoView2
 * (its PhotoSnapCallback included).
 */
public class PhotoView extends PhotoView2 {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
