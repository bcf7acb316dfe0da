/*
 * Stand-in for the Aliyun short-video SDK (not served): what the tree's text renderer
 * (editor/impl/textrender) uses.
 */
package com.aliyun.nativerender;

import android.graphics.Bitmap;

/** Draws a bitmap of the given size for the renderer. */
public interface BitmapGenerator {
    Bitmap generateBitmap(int width, int height);
}
