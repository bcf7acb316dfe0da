/*
 * Produces resized or cropped bitmaps from an image file, optionally rotated, and can write them
 * back to disk. scaleImage fits the whole image inside the target box, keeping its aspect ratio,
 * and centres it on a canvas filled with a colour. cropImage cuts a rectangle and stretches it to
 * the exact target size, decoding only that region when a region decoder can be made. The ToFile
 * methods pass either result through saveBitmap, which writes it in the input file's MIME type and
 * then recycles it.
 */
package com.aliyun.svideosdk.common.internal.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.aliyun.common.utils.BitmapUtils;

import java.io.IOException;

public class ImageProcessor {

    private static final String TAG = ImageProcessor.class.getName();

    private boolean saveBitmap(String inputPath, String outputPath, Bitmap output) {
        BitmapFactory.Options bufferOptions = new BitmapFactory.Options();
        bufferOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(inputPath, bufferOptions);
        // The output reuses the input file's format.
        String mimeType = bufferOptions.outMimeType;// get mime type
        try {
            boolean result = BitmapUtils.saveToFile(output, outputPath, mimeType);
            return result;
        } catch (IOException e) {
            Log.e(TAG, "generate image file failed", e);
            return false;
        } finally {
            // The bitmap is recycled even when saving fails, so callers of the ToFile methods
            // never get it back.
            if (output != null) {
                output.recycle();
            }
        }
    }

    /**
     * 获取缩放后的图片。
     *
     * @param inputPath orignal image file path
     * @param width result file's width
     * @param height result file's height
     * @param orig_width original image width
     * @param orig_height original image height
     */
    public Bitmap scaleImage(String inputPath, int width, int height, int orig_width, int orig_height, int rotate,
                             int color, Bitmap.Config config) {
        BitmapFactory.Options bufferOptions = new BitmapFactory.Options();
        Bitmap temp = null;
        Bitmap output = null;
        Canvas canvas = new Canvas();
        float scale = 1F;
        int scaleWidth = width;
        int scaleHeight = height;

        scale = width * 1.0f / orig_width;
        float scaleHeight1 = height * 1.0f / orig_height;

        // The smaller of the two ratios fits the image inside width x height, e.g. 4000x3000 into
        // 1280x720 gives ratios 0.32 and 0.24, so the image becomes 960x720.
        float scaleReal = scale > scaleHeight1 ? scaleHeight1 : scale;
        scaleWidth = (int) (orig_width * scaleReal);
        scaleHeight = (int) (orig_height * scaleReal);

        // Subsampling at decode keeps memory down before the exact scale; in the example
        // (int)(1/0.24) is 4, so about 1000x750 is decoded. BitmapFactory rounds other values down
        // to a power of two and treats values below 1 as 1.
        int inSimpleSize = (int) (1.0f / Math.min(scale, scaleHeight1));

        bufferOptions.inSampleSize = inSimpleSize;
        temp = BitmapFactory.decodeFile(inputPath, bufferOptions);
        if (temp == null) {
            Log.e(TAG, "invalid input path");
            return null;
        }

        if (scaleWidth <= 0 || scaleHeight <= 0) {
            return null;
        }

        Bitmap scaled = Bitmap.createScaledBitmap(temp, scaleWidth, scaleHeight, false);

        // createScaledBitmap may return its input when the size already matches; clearing temp
        // keeps it from being recycled twice.
        if (scaled == temp) {
            temp = null;
        }

        output = Bitmap.createBitmap(width, height, config);
        output.eraseColor(color);
        canvas.setBitmap(output);
        // Centres the image, leaving bars of the fill colour; in the example offsetX is 160 and
        // offsetY is 0.
        int offsetX = (width - scaleWidth) / 2;
        int offsetY = (height - scaleHeight) / 2;
        canvas.drawBitmap(scaled, offsetX, offsetY, null);

        if (temp != null) {
            temp.recycle();
        }
        scaled.recycle();

        Bitmap rotateBitmap = null;
        // Rotation applies to the padded bitmap, not to the image alone.
        if (rotate != 0) {
            rotateBitmap = BitmapUtils.rotate(output, rotate);
        } else {
            rotateBitmap = output;
        }
        return rotateBitmap;
    }

    /**
     * 获取裁剪后的图片。
     *
     * @param inputPath orignal image file path
     * @param crop crop rect to scale image
     * @param width result file's width
     * @param height result file's height
     */
    public Bitmap cropImage(String inputPath, Rect crop, int width, int height, int rotate,
                            Bitmap.Config config) {

        // Only a warning: the crop is still stretched to width x height.
        if((width*1.0f / height) != (crop.width()*1.0f/crop.height())) {
            Log.w("AliYunLog", "Cutting area and the output ratio is inconsistent， pictures will be tensile deformation.");
        }
        BitmapFactory.Options bitmapOps = new BitmapFactory.Options();
        bitmapOps.inJustDecodeBounds = true;
        bitmapOps.inPreferredConfig = config;
        BitmapFactory.decodeFile(inputPath, bitmapOps);
        int orig_width = bitmapOps.outWidth;
        int orig_height = bitmapOps.outHeight;

        // An empty crop means the whole image; this writes into the caller's Rect.
        if (crop.width() <= 0 || crop.height() <= 0) {
            crop.left = 0;
            crop.right = orig_width;
            crop.top = 0;
            crop.bottom = orig_height;
        }

        bitmapOps.inJustDecodeBounds = false;
        Bitmap output = null;
        Bitmap temp = null;
        BitmapRegionDecoder decoder = null;
        try {
            // A region decoder reads only the crop area; if it cannot be created, the code falls
            // back to decoding the full file.
            decoder = BitmapRegionDecoder.newInstance(inputPath, true);
        } catch (IOException e) {
            Log.e(TAG, "generate crop image file failed", e);
        }
        if (decoder == null) {
            temp = BitmapUtils.decodeFile(inputPath, bitmapOps);
            if (temp == null) {
                return null;
            }
            // The fallback path cuts the crop out of the full bitmap, then scales it to the target
            // size.
            output = Bitmap.createBitmap(temp, crop.left, crop.top, crop.width(), crop.height());
            // createBitmap returns the source itself when the subset covers all of it, so temp is
            // cleared to avoid recycling the result.
            temp = output == temp ? null : temp;
            if (output != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(output, width, height, false);
                if (scaled != output) {
                    output.recycle();
                }
                output = scaled;
            }
        } else {
            temp = decoder.decodeRegion(crop, bitmapOps);
            if (temp == null) {
                Log.e(TAG, "invalid input path");
                decoder.recycle();
                return null;
            }
            output = Bitmap.createScaledBitmap(temp, width, height, false);
            temp = output == temp ? null : temp;
            // The decoder is released on both the success and failure paths of this branch.
            decoder.recycle();
        }
        if (temp != null) {
            temp.recycle();
        }
        Bitmap rotateBitmap = null;
        if (rotate != 0) {
            rotateBitmap = BitmapUtils.rotate(output, rotate);
        } else {
            rotateBitmap = output;
        }
        return rotateBitmap;
    }

    public boolean scaleImageToFile(String inputPath, String outputPath, int width, int height,
                                    int orig_width, int orig_height, int color, int rotate, Bitmap.Config config) {
        // This method takes color before rotate, the reverse of scaleImage, and the call reorders
        // them.
        return saveBitmap(inputPath, outputPath,
                scaleImage(inputPath, width, height, orig_width, orig_height, rotate, color, config));
    }

    public boolean cropImageToFile(String inputPath, String outputPath, Rect crop, int width, int height,
                                   int rotate, Bitmap.Config config) {
        return saveBitmap(inputPath, outputPath, cropImage(inputPath, crop, width, height, rotate, config));
    }

}
