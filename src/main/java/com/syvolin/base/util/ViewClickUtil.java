package com.syvolin.base.util;

import android.view.View;

/**
 * Hands one click listener to several views at once.
 */
public class ViewClickUtil {

    private ViewClickUtil() {
    }

    /**
     * Sets the listener on each of the views; null entries are skipped.
     */
    public static void setClickListeners(View.OnClickListener listener, View[] views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }
}
