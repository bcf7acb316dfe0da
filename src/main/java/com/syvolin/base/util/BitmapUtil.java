/*
 * Decodes, downsizes, measures and saves Android bitmaps, keeping decoded images under a 720 by
 * 1280 bound by halving both dimensions in powers of two. The stream and file loaders first read
 * only the image header to pick a sample size, then rewind or reopen the source and decode it
 * fully. computeSampleSize and decodeSampledFile use the same halving loop as computeScaledSize,
 * which applies it to an already decoded bitmap. Most decode paths catch exceptions, print the
 * trace and return null, and the stream-based decoders close the stream they are given.
 */
package com.syvolin.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;

public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * These bounds are exclusive: a dimension equal to the limit still triggers another halving in
     * the loops below, so a 720x1280 image ends up 360x640.
     */
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 1280;

    /**
     * Returns an unfiltered copy scaled by the power-of-two factor from computeScaledSize; for
     * example, a 3000x4000 bitmap becomes 375x500.
     */
    public static Bitmap shrinkBitmap(Bitmap bitmap) {
        int[] size = computeScaledSize(bitmap);
        return Bitmap.createScaledBitmap(bitmap, size[0], size[1], false);
    }

    /**
     * Each axis is scaled on its own, so the aspect ratio is not kept: going from 200x100 to
     * 100x100 uses factors 0.5 and 1.0. Filtering is on for the scaled copy.
     */
    public static Bitmap resizeBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }

    /**
     * The decode uses the caller's options unchanged. A null decode result makes checkAllocation
     * throw on API levels above KitKat; the catch below turns that into a null return, and the
     * stream is closed in every case.
     */
    public static Bitmap decodeStreamWithOptions(InputStream is, BitmapFactory.Options options) {
        if (is == null) {
            return null;
        }
        Bitmap bitmap = null;
        BufferedInputStream bis = new BufferedInputStream(is);
        try {
            bitmap = BitmapFactory.decodeStream(bis, null, options);
            checkAllocation(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * The whole file is decoded at full size and then scaled and center-cropped to twice the
     * requested size, so 100x80 gives a 200x160 thumbnail. The original is recycled only after
     * extraction, because extraction reads its pixels. Nothing is caught here, so a file that
     * fails to decode surfaces as a NullPointerException to the caller.
     */
    public static Bitmap decodeThumbnail(String path, int width, int height) {
        Bitmap originBitmap = BitmapFactory.decodeFile(path);
        checkAllocation(originBitmap);
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(originBitmap, width * 2, height * 2);
        originBitmap.recycle();
        checkAllocation(thumbnail);
        return thumbnail;
    }

    /**
     * Performs the same two-pass sampled decode as decodeSampledStream but skips checkAllocation
     * and wraps the result in a SoftReference so the collector can reclaim it under memory
     * pressure. A reference is still returned when decoding fails; it then holds null.
     */
    public static SoftReference<Bitmap> decodeSampledSoftRef(InputStream is) {
        if (is == null) {
            return null;
        }
        Bitmap bitmap = null;
        BufferedInputStream bis = new BufferedInputStream(is);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            // The mark limit is the byte count the underlying stream reports as available, which
            // lets the buffer keep what the header pass reads so that reset can rewind to the
            // start. If reset throws, the exception is caught and the result is a reference to
            // null.
            bis.mark(is.available());
            options.inSampleSize = computeSampleSize(bis);
            bis.reset();
            bitmap = BitmapFactory.decodeStream(bis, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new SoftReference<>(bitmap);
    }

    /**
     * Returns null for an empty path, or when the file is missing and FileNotFoundException is
     * caught.
     */
    public static SoftReference<Bitmap> loadSoftBitmap(String path) {
        SoftReference<Bitmap> reference = null;
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream(path);
            reference = decodeSampledSoftRef(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return reference;
    }

    /**
     * Overwrites the file at quality 100. Returns true only when compress reports success and the
     * first close succeeds; any exception, including one caused by a null bitmap, yields false.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        boolean ok = false;
        File file = new File(path);
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            boolean compressed = bitmap.compress(format, 100, outStream);
            // Because the stream is closed inside the try, a failure while closing counts as a
            // failed save. The second close in finally has no effect on a FileOutputStream that is
            // already closed.
            outStream.close();
            ok = compressed;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ok;
    }

    /**
     * Works in two passes: a header-only pass picks a power-of-two sample size, the stream is
     * rewound, and the image is decoded in ARGB_8888. For example, a 3000x4000 image gets sample
     * size 8 and decodes to about 375x500. Returns null for a null stream or after any caught
     * failure.
     */
    public static Bitmap decodeSampledStream(InputStream is) {
        if (is == null) {
            return null;
        }
        Bitmap bitmap = null;
        BufferedInputStream bis = new BufferedInputStream(is);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            bis.mark(is.available());
            options.inSampleSize = computeSampleSize(bis);
            bis.reset();
            bitmap = BitmapFactory.decodeStream(bis, null, options);
            checkAllocation(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Opens the file and passes it to decodeSampledStream, which closes it through its buffer; it
     * is closed again here. Returns null for an empty path or a missing file.
     */
    public static Bitmap loadBitmapFromFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream(path);
            return decodeSampledStream(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns {width, height} after halving, or {0, 0} for a null or recycled bitmap. Trace for
     * 3000x4000: at factor 4 the width is 750, which is still at least 720, so the factor becomes
     * 8, giving 375x500.
     */
    public static int[] computeScaledSize(Bitmap image) {
        int[] sizes = new int[2];
        if (image == null || image.isRecycled()) {
            return sizes;
        }
        int origW = image.getWidth();
        int origH = image.getHeight();
        int scaleFactor = 1;

        while ((origW / scaleFactor) >= MAX_WIDTH || (origH / scaleFactor) >= MAX_HEIGHT) {
            scaleFactor *= 2;
        }
        if (scaleFactor < 1) {
            scaleFactor = 1;
        }
        sizes[0] = origW / scaleFactor;
        sizes[1] = origH / scaleFactor;
        return sizes;
    }

    /**
     * A header-only decode consumes bytes from the stream, so callers must mark before calling and
     * reset afterwards. The returned value is always a power of two, starting at 1.
     */
    private static int computeSampleSize(InputStream is) {
        int scaleFactor = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        while (options.outWidth / scaleFactor >= MAX_WIDTH
                || options.outHeight / scaleFactor >= MAX_HEIGHT) {
            scaleFactor *= 2;
        }
        return scaleFactor;
    }

    /**
     * Uses the same sizing as computeSampleSize but reopens the file by path for the second decode
     * instead of rewinding, so no mark or reset is needed. Exceptions are not caught here.
     */
    public static Bitmap decodeSampledFile(String path) {
        int scaleFactor = 1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        while (options.outWidth / scaleFactor >= MAX_WIDTH
                || options.outHeight / scaleFactor >= MAX_HEIGHT) {
            scaleFactor *= 2;
        }
        options.inSampleSize = scaleFactor;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Reads the allocation byte count only on API levels above KitKat and discards the value. On
     * those levels a null bitmap throws NullPointerException, which the callers' try blocks turn
     * into a null result.
     */
    public static void checkAllocation(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            bitmap.getAllocationByteCount();
        }
    }

    /**
     * Returns {outWidth, outHeight} from a header-only decode that allocates no pixels, or {0, 0}
     * when the file does not exist.
     */
    public static int[] getImageSize(String path) {
        int[] size = new int[2];
        File file = new File(path);
        if (!file.exists()) {
            return size;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;
        return size;
    }
}
