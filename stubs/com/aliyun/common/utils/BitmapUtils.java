/*
 * Stand-in for the Aliyun SDK's common utils (not served): decoding, turning and writing bitmaps,
 * over Android's own.
 */
package com.aliyun.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }

    /** The bitmap turned by the given degrees. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the bitmap in the format its MIME type names (PNG, WebP, else JPEG). */
    public static boolean saveToFile(Bitmap bitmap, String path, String mimeType) throws IOException {
        Bitmap.CompressFormat format = "image/png".equals(mimeType) ? Bitmap.CompressFormat.PNG
                : "image/webp".equals(mimeType) ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 100, out);
        }
    }

    /**
     * Writes the bitmap at the given size in the given format. The last argument, a mode of the
     * SDK's own, is not used here.
     */
    public static boolean compressToFile(String path, Bitmap bitmap, int width, int height,
                                         Bitmap.CompressFormat format, int mode) throws IOException {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return scaled.compress(format, 100, out);
        } finally {
            if (scaled != bitmap) {
                scaled.recycle();
            }
        }
    }
}
