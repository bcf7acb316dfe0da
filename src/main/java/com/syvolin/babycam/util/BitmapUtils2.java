/*
 * Decodes, downsamples and rescales bitmaps so that neither side reaches 720 by 1280. The file and
 * stream decoders first read only the image bounds. They pick a power-of-two sample size from
 * those bounds, then decode for real. The stream versions mark and reset a buffered stream between
 * the two reads. The file versions open a FileInputStream and pass it to the matching stream
 * method. Failures are printed and give null (or a soft reference to null) instead of throwing.
 */
package com.syvolin.babycam.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.text.TextUtils;

import com.syvolin.log.AntsLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class BitmapUtils2 {
    private static final String TAG = "BitmapUtil";
    /**
     * Both limits are exclusive: a side equal to its limit still triggers another halving in the
     * sizing loops.
     */
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 1280;

    /**
     * Builds a new bitmap at the size from calculateScaledSize. A null or recycled input yields a
     * requested size of 0 by 0.
     */
    public static Bitmap scaleToBounds(Bitmap bitmap) {
        int[] size = calculateScaledSize(bitmap);
        return Bitmap.createScaledBitmap(bitmap, size[0], size[1], false);
    }


    /**
     * 缩放图片
     *
     * @param orgBmp   原图
     * @param newWidth 目标宽
     * @param height   目标高
     * @return Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap orgBmp, int newWidth, int height) {
        // The horizontal and vertical factors are computed separately, so the aspect ratio is not
        // kept. For example, 400x300 scaled to 200x200 uses factors 0.5 and about 0.667.
        int width = orgBmp.getWidth();
        int hight = orgBmp.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHight = ((float) height) / hight;

        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHight);
        // 得到新的图片
        Bitmap newBmp = Bitmap.createBitmap(orgBmp, 0, 0, width, hight, matrix, true);
        return newBmp;
    }

    public static Bitmap decodeStreamWithOptions(InputStream in, BitmapFactory.Options options) {
        if (in == null) {
            return null;
        }

        // The buffered wrapper is closed in finally, which also closes the caller's stream.
        BufferedInputStream bin = new BufferedInputStream(in);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(bin, null, options);
            logAllocatedSize(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static SoftReference<Bitmap> decodeSampledStreamSoft(InputStream in) {
        if (in == null) {
            return null;
        }

        BufferedInputStream bin = new BufferedInputStream(in);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        try {
            // The bounds pass consumes bytes from the stream, so the position is marked first and
            // reset before the full decode. The mark limit is whatever in.available() reports at
            // this point.
            bin.mark(in.available());
            options.inSampleSize = calculateSampleSize(bin);
            bin.reset();
            bitmap = BitmapFactory.decodeStream(bin, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The reference is always returned once the stream is non-null, even when decoding failed
        // and it wraps null. Callers must check get() for null.
        return new SoftReference<Bitmap>(bitmap);
    }

    public static SoftReference<Bitmap> decodeFileSoft(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }

        InputStream in = null;
        SoftReference<Bitmap> bitmap = null;
        try {
            in = new FileInputStream(filepath);
            // decodeSampledStreamSoft closes the stream itself. The close in finally here only
            // covers the path where that method is never reached.
            bitmap = decodeSampledStreamSoft(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    public static Bitmap decodeSampledStream(InputStream in) {
        if (in == null) {
            return null;
        }

        BufferedInputStream bin = new BufferedInputStream(in);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = null;
        try {
            // This is the same mark, bounds, reset and decode sequence as decodeSampledStreamSoft.
            // It also logs the allocation size and returns a strong reference.
            bin.mark(in.available());
            options.inSampleSize = calculateSampleSize(bin);
            bin.reset();
            bitmap = BitmapFactory.decodeStream(bin, null, options);
            logAllocatedSize(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static Bitmap decodeSampledFile(String filepath) {
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }

        InputStream in = null;
        Bitmap bitmap = null;
        try {
            in = new FileInputStream(filepath);
            bitmap = decodeSampledStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }


    /**
     * Returns {width, height} divided by the smallest power of two that brings both sides under
     * the limits. A null or recycled bitmap gives {0, 0}.
     */
    public static int[] calculateScaledSize(Bitmap bitmap){
        int[] size = new int[2];
        if (bitmap == null || bitmap.isRecycled()){
            return size;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int scale = 1;
        // For example, 3000x4000: scale 1 gives 3000 >= 720, scale 2 gives 1500, scale 4 gives 750
        // >= 720, and scale 8 gives 375x500, which fits, so the result is 375x500. An exact
        // 720x1000 still halves to 360x500.
        while ((width / scale >= MAX_WIDTH)
                || (height / scale >= MAX_HEIGHT)) {
            scale = scale * 2;
        }

        if (scale < 1) {
            scale = 1;
        }

        size[0] = width/scale;
        size[1] = height/scale;
        return size;
    }

    /**
     * Reads only the header, with inJustDecodeBounds set, so no pixels are allocated. The stream
     * is left advanced, which is why callers reset it afterwards.
     */
    private static int calculateSampleSize(InputStream in) {
        int sampleSize = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        while ((options.outWidth / sampleSize >= MAX_WIDTH)
                || (options.outHeight / sampleSize >= MAX_HEIGHT)) {
            sampleSize = sampleSize * 2;
        }
        return sampleSize;
    }

    /**
     * Works like decodeSampledFile but reads the path twice: once for the bounds and once for
     * pixels with the computed inSampleSize. It keeps the default pixel config rather than forcing
     * ARGB_8888.
     */
    public static Bitmap decodeSampledBitmapFile(String filepath){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        int sampleSize = 1;
        while ((options.outWidth / sampleSize >= MAX_WIDTH)
                || (options.outHeight / sampleSize >= MAX_HEIGHT)) {
            sampleSize = sampleSize * 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        AntsLog.d(TAG, " inSampleSize: " + sampleSize
                + " outWidth: " + options.outWidth
                + " outHeight: " + options.outHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
        // decodeFile returns null for a missing or unreadable file, so the size is logged only
        // when a bitmap was decoded.
        if (bitmap != null) {
            AntsLog.d(TAG, " width: " + bitmap.getWidth() + " height: " + bitmap.getHeight());
        }
        return bitmap;
    }


    /**
     * print the allocated size of the bitmap
     *
     * @param bitmap which need caculate
     */
    public static void logAllocatedSize(Bitmap bitmap) {
        // getAllocationByteCount needs API 19. This check logs only above KITKAT. The value is in
        // megabytes with one decimal: 8,294,400 bytes prints as "7.9M".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            String size = String.format("%.1f", bitmap.getAllocationByteCount()*1.0f/(1024*1024f)) + "M";
            AntsLog.d(TAG, "Bitmap's size : " + size);
        }
    }


    /**
     * Returns {0, 0} for a missing file. Otherwise the dimensions come from a bounds-only decode.
     * An existing but unreadable file gives whatever outWidth and outHeight the decoder sets.
     */
    public static int[] getImageSize(String filepath){
        int[] size = new int[2];
        File oldFile = new File(filepath);
        if (!oldFile.exists()){
            return size;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;

        AntsLog.w(TAG, "width:" + size[0] + " height: " + size[1]);
        return size;
    }
}
