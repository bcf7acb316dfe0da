/*
 * Single-method callback that receives the Bitmap once a photo snap is delivered.
 */
package com.syvolin.base.listener;

import android.graphics.Bitmap;

public interface PhotoSnapCallback {
    void onSnap(Bitmap bitmap);
}
