/*
 * Stand-in for the Sina Weibo SDK (not served), under the names its callers use. No Weibo app is
 * had here: authorizing reports an error to the listener and sharing sends nothing.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** A picture to share, kept as JPEG bytes, with its description. */
public class ImageObject {
    public String description;
    public byte[] imageData;

    public void setImageData(Bitmap bitmap) {
        if (bitmap == null) {
            imageData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
