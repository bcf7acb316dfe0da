/*
 * Decodes, scales, composes and saves Android bitmaps. Decoding and scaling share one rule through
 * MAX_WIDTH and MAX_HEIGHT: the size is halved repeatedly until the width is below 720 and the
 * height is below 1280. The stream decoders first read only the image header through
 * calcInSampleSize, then rewind a marked BufferedInputStream and decode fully with that sample
 * size. The file decoders open a FileInputStream and hand it to the matching stream decoder. The
 * watermark methods draw onto a fresh ARGB_8888 canvas and centre text by its measured bounds.
 */
package com.dorvania.yicamera.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.text.TextUtils;

import com.syvolin.log.AntsLog;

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

    private static final String LOG_TAG = "BitmapUtil";
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 1280;

    /**
     *
     * @param w 将要创建的图像的宽度
     * @param h 将要创建的图像的高度
     * @param backgroundColor 图像的背景色
     * @param bmp 需要水印的图像
     * @param text 水印文字
     * @param textOffset 水印文字的偏移量
     * @param textColor 水印文字的颜色
     * @param textSize 水印文字的大小 - sp
     * @return 新生成的图像，如果bmp宽高超过生成的图像限制则为null
     */
    public static Bitmap createCanvasBitmap(int w, int h, int backgroundColor, Bitmap bmp,
                                            String text, int textOffset, int textColor, int textSize) {

        // The canvas bitmap is allocated before the size check, so when bmp is too large it is
        // simply dropped and null is returned.
        final Bitmap canvasBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        final Canvas canvas = new Canvas(canvasBitmap);

        canvas.drawColor(backgroundColor);

        int imgWidth = 0;
        int imgHeight = 0;

        if (bmp != null) {
            imgWidth = bmp.getWidth();
            imgHeight = bmp.getHeight();
            if (w < imgWidth || h < imgHeight) {
                return null;
            }
            // Centres bmp; for w=400, h=400 and a 200x200 image, its top-left corner lands at
            // (100, 100).
            canvas.drawBitmap(bmp, (w - imgWidth) / 2, (h - imgHeight) / 2, null);
        }

        if (!TextUtils.isEmpty(text)) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(textColor);
            p.setTextSize(DensityUtil.spToPx(textSize));
            Rect r = new Rect();
            p.getTextBounds(text, 0, text.length(), r);
            p.setDither(true);
            p.setFilterBitmap(true);
            // drawText takes the baseline as y. (h + imgHeight) / 2 is the image's bottom edge, so
            // with h=400, imgHeight=200, textOffset=10 and a text height of 20, the baseline is
            // 300 + 10 + 20 = 330. With no image, imgHeight stays 0 and the text sits below the
            // canvas centre.
            canvas.drawText(text, (w - r.width()) / 2, (h + imgHeight) / 2 + textOffset + r.height(), p);
        }

        canvas.save();
        canvas.restore();

        return canvasBitmap;
    }

    /**
     * Uses the power-of-two size from getScaledSize with filtering off; 3000x2000 becomes 375x250.
     */
    public static Bitmap scaleDown(Bitmap bmp) {
        int[] scaleSizeArray = getScaledSize(bmp);
        return Bitmap.createScaledBitmap(bmp, scaleSizeArray[0], scaleSizeArray[1], false);
    }

    public static Bitmap scaleTo(Bitmap bmp, int width, int height) {
        int originalWidth = bmp.getWidth();
        int originalHeight = bmp.getHeight();
        Matrix matrix = new Matrix();
        // X and y scale independently, so the aspect ratio is not kept: 100x50 scaled to 200x200
        // uses factors 2 and 4.
        matrix.postScale((float) width / originalWidth, (float) height / originalHeight);
        return Bitmap.createBitmap(bmp, 0, 0, originalWidth, originalHeight, matrix, true);
    }

    public static Bitmap addImageWatermark(final Bitmap src, final Bitmap watermark,
                                           final String text, final int textColor, final int textSize) {
        // Only src is checked; watermark is dereferenced without a check.
        if (null == src) {
            return null;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        final Bitmap ret = Bitmap.createBitmap(w, h, Config.ARGB_8888);

        final Canvas canvas = new Canvas(ret);
        canvas.drawBitmap(src, 0, 0, null);
        canvas.drawBitmap(watermark, (w - watermark.getWidth()) / 2, (h - watermark.getHeight()) / 2, null);

        if (!TextUtils.isEmpty(text)) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(textColor);
            p.setTextSize(DensityUtil.spToPx(textSize));
            Rect r = new Rect();
            p.getTextBounds(text, 0, text.length(), r);
            p.setDither(true);
            p.setFilterBitmap(true);
            // The baseline lies half a text height below the watermark's bottom edge. With h=400,
            // a 100-pixel watermark and 20-pixel text it is 260, against a watermark bottom of
            // 250.
            canvas.drawText(text, (w - r.width()) / 2, (h + watermark.getHeight() + r.height()) / 2, p);
        }

        canvas.save();
        canvas.restore();

        return ret;
    }

    public static Bitmap addTextWatermark(final Bitmap src,
                                          final String text, final int textColor, final int textSize) {
        if (null == src) {
            return null;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        final Bitmap ret = Bitmap.createBitmap(w, h, Config.ARGB_8888);

        final Canvas canvas = new Canvas(ret);
        // The white fill shows through any transparent pixels of src, so the result has no
        // transparency.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, 0, 0, null);

        if (!TextUtils.isEmpty(text)) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(textColor);
            p.setTextSize(DensityUtil.spToPx(textSize));
            Rect r = new Rect();
            p.getTextBounds(text, 0, text.length(), r);
            p.setDither(true);
            p.setFilterBitmap(true);
            // The baseline at (h + textHeight) / 2 centres the text box vertically; with h=400 and
            // 20-pixel text it is 210.
            canvas.drawText(text, (w - r.width()) / 2, (h + r.height()) / 2, p);
        }

        canvas.save();
        canvas.restore();

        return ret;
    }

    public static Bitmap decodeStreamSafely(final InputStream is, final Options options) {
        if (null == is) {
            return null;
        }

        final BufferedInputStream bis = new BufferedInputStream(is);
        Bitmap bitmap = null;
        try {
            // Any decoding failure is caught, so the caller only ever sees null, never an
            // exception. Closing bis also closes the caller's stream.
            bitmap = BitmapFactory.decodeStream(bis, null, options);
            logBitmapSize(bitmap);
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

    public static Bitmap loadThumbnail(String filePath, int width, int height) {
        Bitmap src = BitmapFactory.decodeFile(filePath);
        if (null == src) {
            return null;
        }
        logBitmapSize(src);
        // extractThumbnail scales and centre-crops to twice the requested size, then the full-size
        // source is recycled so only the thumbnail stays in memory.
        Bitmap dst = ThumbnailUtils.extractThumbnail(src, width * 2, height * 2);
        src.recycle();
        logBitmapSize(dst);
        return dst;
    }

    public static SoftReference<Bitmap> decodeSoftFromStream(final InputStream is) {
        if (null == is) {
            return null;
        }

        final BufferedInputStream bis = new BufferedInputStream(is);
        Bitmap bitmap = null;
        final Options options = new Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Config.ARGB_8888;
        try {
            // The mark limit is the byte count available now. The bounds pass must stay within it
            // for reset to rewind to the first byte; if reset throws, the exception is caught and
            // the bitmap stays null.
            bis.mark(is.available());
            options.inSampleSize = calcInSampleSize(bis);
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

        // The reference is returned even when decoding failed, so callers must check get() for
        // null. Null itself comes back only when is is null.
        return new SoftReference<>(bitmap);
    }

    public static SoftReference<Bitmap> decodeSoftFromFile(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            // Both an empty path and a missing file give null.
            return null;
        }

        FileInputStream fis = null;
        SoftReference<Bitmap> softBitmap = null;
        try {
            fis = new FileInputStream(filePath);
            softBitmap = decodeSoftFromStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fis) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return softBitmap;
    }

    public static boolean saveBitmap(Bitmap bitmap, String filePath, Bitmap.CompressFormat format) {
        File out = new File(filePath);
        try {
            OutputStream outputStream = new FileOutputStream(out);
            // Quality 100 is the maximum for lossy formats; Android ignores it for PNG.
            bitmap.compress(format, 100, outputStream);
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 根据图片尺寸进行压缩
     * @param is 图片数据源的输入流
     * @return 解码失败则返回null
     */
    public static Bitmap decodeSampledStream(final InputStream is) {
        if (null == is) {
            return null;
        }

        final BufferedInputStream bis = new BufferedInputStream(is);
        Bitmap bitmap = null;
        final Options options = new Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Config.ARGB_8888;
        try {
            // Same mark, bounds pass and reset sequence as decodeSoftFromStream, but the bitmap is
            // returned directly and its allocation size is logged.
            bis.mark(is.available());
            options.inSampleSize = calcInSampleSize(bis);
            bis.reset();
            bitmap = BitmapFactory.decodeStream(bis, null, options);
            logBitmapSize(bitmap);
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
     * 根据图片尺寸进行压缩
     */
    public static Bitmap decodeSampledFile(final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        FileInputStream fis = null;
        Bitmap bitmap = null;
        try {
            fis = new FileInputStream(filePath);
            // A missing file is caught here and yields null; decodeSampledStream already closes
            // fis through its buffer, and the finally block closes it again.
            bitmap = decodeSampledStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {

            try {
                if (null != fis) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    public static int[] getScaledSize(Bitmap bmp) {
        int[] result = new int[2];
        if(bmp == null || bmp.isRecycled()){
            return result;
        }
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int scale = 1;
        // The comparison is >=, so a side exactly at the limit is still halved: 720x100 becomes
        // 360x50. A null or recycled bitmap returns {0, 0} before reaching this loop.
        while (width/ scale >= MAX_WIDTH  || height / scale >= MAX_HEIGHT) {
            scale *= 2;
        }
        if (scale < 1) {
            scale = 1;
        }
        result[0] = width / scale;
        result[1] = height / scale;
        return result;
    }

    /**
     * 计算采样大小
     * @return sampleSize
     */
    private static int calcInSampleSize(InputStream is) {
        final Options decodeOptions = new Options();
        decodeOptions.inJustDecodeBounds = true;
        // This bounds-only pass reads the header but allocates no pixels, and it moves the stream
        // forward; callers must reset before the real decode. If the header cannot be read,
        // outWidth and outHeight are -1, the loop never runs and the sample size is 1.
        BitmapFactory.decodeStream(is, null, decodeOptions);
        int sampleSize = 1;
        int width = decodeOptions.outWidth;
        int height = decodeOptions.outHeight;
        while (width/ sampleSize >= MAX_WIDTH  || height / sampleSize >= MAX_HEIGHT) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    public static Bitmap decodeScaledFile(String filePath) {
        final Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int sampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        // A 4000x3000 file gives 2, then 4, then 8, where 500 < 720 and 375 < 1280, so
        // inSampleSize is 8 and the decoded bitmap is about 500x375.
        while (width / sampleSize >= MAX_WIDTH
                || height / sampleSize >= MAX_HEIGHT) {
            sampleSize *= 2;
        }

        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        AntsLog.d(LOG_TAG, " inSampleSize: " + sampleSize
                + " outWidth: " + options.outWidth + " outHeight: " + options.outHeight);
        // The second decode reuses the same Options, now with bounds-only off and the sample size
        // set.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        AntsLog.d(LOG_TAG, " width: " + bitmap.getWidth() + " height: " + bitmap.getHeight());
        return bitmap;
    }

    public static void logBitmapSize(Bitmap bitmap) {
        // getAllocationByteCount exists from KITKAT on; this check logs only on later versions. A
        // 1920x1080 ARGB_8888 bitmap, 8,294,400 bytes, logs as 7.9M.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            AntsLog.d(LOG_TAG, "Bitmap's size : " + String.format("%.1f", bitmap.getAllocationByteCount() * 1.0f / (1024 * 1024)) + "M");
        }
    }

    public static int[] getImageSize(String filePath) {
        int[] size = new int[2];
        // A missing file returns {0, 0}. An existing file that cannot be decoded reports -1 for
        // both sides.
        if (!(new File(filePath).exists())) {
            return size;
        }
        final Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        size[0] = options.outWidth;
        size[1] = options.outHeight;
        AntsLog.w(LOG_TAG, "width:" + size[0] + " height: " + size[1]);
        return size;
    }
}
