/*
 * Detects HEIF/HEIC images and re-encodes them into another format. isHeif reads only the header
 * to get the MIME type. convertHeif decodes the whole file with ImageDecoder and passes the bitmap
 * to BitmapUtils.compressToFile.
 */
package com.aliyun.svideosdk.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;

import com.aliyun.common.utils.BitmapUtils;

import java.io.File;

/**
 * Heif图片处理工具类
 */
public class HeifUtils {
    private static final String HEIC_MIME = "image/heic";
    private static final String HEIF_MIME = "image/heif";


    /**
     * 判断是否为heif
     */
    public static boolean isHeif(String path) {
        try {
            BitmapFactory.Options bitmapOps = new BitmapFactory.Options();
            // Bounds-only decoding fills outMimeType without allocating pixels.
            bitmapOps.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bitmapOps);
            String mime = bitmapOps.outMimeType;
            // A missing MIME type throws here and lands in the catch, so the result is false.
            return HEIC_MIME.equalsIgnoreCase(mime.trim()) || HEIF_MIME.equalsIgnoreCase(mime.trim());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 将heif图片解码后保存为指定格式的文件。
     *
     * @param format   设置图片保存的格式
     * @return true or false
     */
    public static boolean convertHeif(String path, String outPath, Bitmap.CompressFormat format, int returnMd) {
        Bitmap bitmap = null;
        boolean result = false;
        try {
            ImageDecoder.Source source = ImageDecoder.createSource(new File(path));
            bitmap = ImageDecoder.decodeBitmap(source);
            // Width and height are the decoded ones, so the output keeps the source size.
            result = BitmapUtils.compressToFile(outPath, bitmap, bitmap.getWidth(), bitmap.getHeight(), format, returnMd);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            // Recycled on every path, including a failed compress, since the bitmap never leaves
            // this method.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return result;
    }
}
