/*
 * Decodes images from file paths or streams and keeps them small by choosing a power-of-two sample
 * size that brings the width below 720 and the height below 1280. The path methods open a
 * FileInputStream and pass it to the stream methods. Those wrap it in a BufferedInputStream, mark
 * it, read only the bounds through getSampleSize, reset, then decode the pixels as ARGB_8888. A
 * missing file or a decode exception yields null, and anything else thrown is rethrown after the
 * stream is closed. Other helpers report dimensions, scale an existing bitmap to the same limits
 * or to a given size, and log memory use.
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

public class BitmapUtil {
    /**
     * Limits are exclusive: a side equal to 720 or 1280 still forces another halving, so a
     * 720x1280 image is sampled by 2 to 360x640.
     */
    private static final int IMAGE_MAX_HEIGHT = 1280;
    private static final int IMAGE_MAX_WIDTH = 720;
    private static final String TAG = "BitmapUtil";

    /**
     * Returns null for an empty path or a missing file; otherwise returns whatever decodeStream
     * gives, which is itself null when decoding fails. The stream is closed on every way out.
     */
    public static Bitmap decodeFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(path);
            Bitmap decodeStream = decodeStream(fileInputStream);
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return decodeStream;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return null;
        } catch (Throwable t) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            throw t;
        }
    }

    /**
     * For a file that opens, the result is a SoftReference even when decoding failed, so callers
     * must check both the reference and its get() value; the referent may also be cleared later
     * under memory pressure.
     */
    public static SoftReference<Bitmap> decodeFile2SoftReference(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(path);
            SoftReference<Bitmap> decodeStream2SoftReference = decodeStream2SoftReference(fileInputStream);
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return decodeStream2SoftReference;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return null;
        } catch (Throwable t) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            throw t;
        }
    }

    /**
     * Needs a stream whose available() covers what the bounds pass reads, as a file stream
     * reporting its remaining length does. The mark limit comes from that value, and if the bounds
     * decode reads past it, reset throws, the exception is printed and null is returned.
     */
    public static Bitmap decodeStream(InputStream inputStream) {
        Bitmap bitmap = null;
        if (inputStream == null) {
            return null;
        }
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // getSampleSize builds its own options object, so these options only drive the full pixel
        // decode, at four bytes per pixel.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            bufferedInputStream.mark(inputStream.available());
            options.inSampleSize = getSampleSize(bufferedInputStream);
            // Rewinds to the mark so the pixel decode starts again from the first byte, which the
            // bounds pass already consumed.
            bufferedInputStream.reset();
            Bitmap decodeStream = BitmapFactory.decodeStream(bufferedInputStream, null, options);
            try {
                // The logging call dereferences the bitmap, so a null decode result throws here;
                // the catch keeps the result either way, so logging can never lose it.
                displayBitmapSize(decodeStream);
                bitmap = decodeStream;
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = decodeStream;
            }
            try {
                bufferedInputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            try {
                bufferedInputStream.close();
            } catch (IOException e4) {
                e4.printStackTrace();
            }
        } catch (Throwable t) {
            try {
                bufferedInputStream.close();
            } catch (IOException e5) {
                e5.printStackTrace();
            }
            throw t;
        }
        return bitmap;
    }

    /**
     * Uses the same sampling and mark/reset steps as decodeStream but logs no size; any Exception
     * leaves the bitmap null, yet a SoftReference wrapping it is still returned.
     */
    public static SoftReference<Bitmap> decodeStream2SoftReference(InputStream inputStream) {
        Bitmap bitmap = null;
        if (inputStream == null) {
            return null;
        }
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try {
            bufferedInputStream.mark(inputStream.available());
            options.inSampleSize = getSampleSize(bufferedInputStream);
            bufferedInputStream.reset();
            bitmap = BitmapFactory.decodeStream(bufferedInputStream, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            try {
                bufferedInputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            throw t;
        }
        try {
            bufferedInputStream.close();
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        return new SoftReference<>(bitmap);
    }

    /**
     * Decodes in one pass with the caller's options, with no sampling and no mark/reset, so the
     * stream need not support rewinding. Closing the buffered wrapper also closes the caller's
     * stream.
     */
    public static Bitmap decodeStreamWithOptions(InputStream inputStream, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (inputStream == null) {
            return null;
        }
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        try {
            Bitmap decodeStream = BitmapFactory.decodeStream(bufferedInputStream, null, options);
            try {
                displayBitmapSize(decodeStream);
                bitmap = decodeStream;
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = decodeStream;
            }
            try {
                bufferedInputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            try {
                bufferedInputStream.close();
            } catch (IOException e4) {
                e4.printStackTrace();
            }
        } catch (Throwable t) {
            try {
                bufferedInputStream.close();
            } catch (IOException e5) {
                e5.printStackTrace();
            }
            throw t;
        }
        return bitmap;
    }

    /**
     * Logs only on API levels above KITKAT, so API 19 and older log nothing. For a 720x1280
     * ARGB_8888 bitmap, 3,686,400 bytes divided by 1,048,576 gives 3.5, logged as "3.5M".
     */
    public static void displayBitmapSize(Bitmap bitmap) {
        float allocationByteCount;
        if ( Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT) {
            allocationByteCount = ((float) bitmap.getAllocationByteCount()) * 1.0f;
            StringBuilder sb = new StringBuilder();
            sb.append("Bitmap's size : ");
            sb.append(String.format("%.1f", new Object[]{Float.valueOf(allocationByteCount / 1048576.0f)}));
            sb.append("M");
            AntsLog.d(TAG, sb.toString());
        }
    }

    /**
     * Reads only the header, so no pixel memory is allocated; returns {width, height}, or {0, 0}
     * when the file does not exist.
     */
    public static int[] getBitmapDimension(String path) {
        int[] dimension = new int[2];
        if (!new File(path).exists()) {
            return dimension;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        dimension[0] = options.outWidth;
        dimension[1] = options.outHeight;
        AntsLog.w(TAG, "width:" + dimension[0] + " height: " + dimension[1]);
        return dimension;
    }

    /**
     * The bounds-only decode consumes the stream, so callers must reset it before the real decode.
     * Example with a 3000x4000 image: i=1, 2 and 4 fail (750 is not below 720), and i=8 gives
     * 375x500, so 8 is returned.
     */
    private static int getSampleSize(InputStream inputStream) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        int i = 1;
        while (true) {
            if (options.outWidth / i < IMAGE_MAX_WIDTH && options.outHeight / i < IMAGE_MAX_HEIGHT) {
                return i;
            }
            i *= 2;
        }
    }

    /**
     * Scales the whole bitmap without filtering to the size from getSampleSizedWidthHeight. A null
     * or recycled bitmap gives a size of {0, 0}, which createScaledBitmap does not accept, so
     * callers must pass a live bitmap.
     */
    public static Bitmap getSampleSizedBitmap(Bitmap bitmap) {
        int[] sampleSizedWidthHeight = getSampleSizedWidthHeight(bitmap);
        return Bitmap.createScaledBitmap(bitmap, sampleSizedWidthHeight[0], sampleSizedWidthHeight[1], false);
    }

    /**
     * Same sampling as getSampleSize but reads the file twice; decodeFile may return null, which
     * is then returned as is.
     */
    public static Bitmap getSampleSizedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int i = 1;
        while (true) {
            if (options.outWidth / i < IMAGE_MAX_WIDTH && options.outHeight / i < IMAGE_MAX_HEIGHT) {
                // Switching bounds mode off turns the second decodeFile into a full pixel decode
                // at the chosen sample size; the same options object still holds the out sizes
                // from the first pass.
                options.inSampleSize = i;
                options.inJustDecodeBounds = false;
                AntsLog.d(TAG, " inSampleSize: " + i + " outWidth: " + options.outWidth + " outHeight: " + options.outHeight);
                Bitmap decodeFile = BitmapFactory.decodeFile(path, options);
                if (decodeFile != null) {
                    AntsLog.d(TAG, " width: " + decodeFile.getWidth() + " height: " + decodeFile.getHeight());
                }
                return decodeFile;
            }
            i *= 2;
        }
    }

    /**
     * Applies the same sampling rule to an in-memory bitmap and returns the reduced size rather
     * than a factor, dividing with integer truncation. Example: 1080x1920 fails at i=1, and i=2
     * gives 540x960.
     */
    public static int[] getSampleSizedWidthHeight(Bitmap bitmap) {
        int i = 1;
        int[] size = new int[2];
        if (bitmap == null || bitmap.isRecycled()) {
            return size;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        while (true) {
            if (width / i >= IMAGE_MAX_WIDTH || height / i >= IMAGE_MAX_HEIGHT) {
                i *= 2;
            } else {
                int sampleSize = i < 1 ? 1 : i;
                size[0] = width / sampleSize;
                size[1] = height / sampleSize;
                return size;
            }
        }
    }

    /**
     * Scales by newWidth/width and newHeight/height through a matrix with filtering on; for
     * example, 1000x500 to 500x250 uses factors of 0.5 and 0.5. The source must be non-null.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) newWidth) / ((float) width), ((float) newHeight) / ((float) height));
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }
}
