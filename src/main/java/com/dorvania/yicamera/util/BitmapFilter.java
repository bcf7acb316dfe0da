package com.dorvania.yicamera.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The filter the panorama task applies to a finished panorama: the given mark (the app's
 * watermark) drawn in the picture's bottom right corner.
 */
public class BitmapFilter {

    /** A copy of picture with mark drawn over its bottom right corner; picture itself when mark is null. */
    public static Bitmap applyFilter(Bitmap picture, Bitmap mark) {
        if (mark == null) {
            return picture;
        }
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(mark, result.getWidth() - mark.getWidth(),
                result.getHeight() - mark.getHeight(), null);
        return result;
    }
}
