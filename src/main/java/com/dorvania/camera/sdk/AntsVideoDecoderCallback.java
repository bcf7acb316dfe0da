/*
 * Receives the bitmap the video decoder just filled with a decoded frame.
 */
package com.dorvania.camera.sdk;

import android.graphics.Bitmap;

public interface AntsVideoDecoderCallback {
    void onVideoDecoded(Bitmap bitmap);
}
