/*
 * Converts pixel buffers from native routines in the ppam library into Android bitmaps, through
 * one lazily created shared instance. mergeBitmaps passes source bitmaps to llp, and decodePaths
 * passes a semicolon-joined path list to llppath. Each native call fills a four-slot int array
 * whose first two slots are read as the output width and height, and returns four bytes per pixel.
 * Both public methods are synchronized on the instance, so their native calls run one at a time
 * through it.
 */
package com.syvolin.yicamera.picture.process;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import java.util.ArrayList;

public class PicEdit {
    static {
        // Runs once when the class is initialized, so the native methods below are bound before
        // any instance exists.
        System.loadLibrary("ppam");
    }

    private static PicEdit instance = null;

    /**
     * Creates the instance under the class lock on the first call; every later call returns that
     * same object.
     */
    public static PicEdit getInstance() {
        synchronized (PicEdit.class) {
            if (null == instance) {
                instance = new PicEdit();
            }
        }
        return instance;
    }

    private PicEdit() {

    }

    /**
     * Arguments arrive in red, green, blue, alpha order, but Color.argb takes alpha first. Each
     * byte is widened through unsignedValue, so (byte)0xFF becomes 255 rather than -1.
     */
    private int toArgb(byte red, byte green, byte blue, byte alpha) {
        return Color.argb(unsignedValue(alpha),unsignedValue(red),
                unsignedValue(green),unsignedValue(blue));
    }

    private byte alphaOf(int argb) {
        return (byte)((argb & 0xFF000000) >> 24);
    }
    private byte redOf(int argb) {
        return (byte)((argb & 0x00FF0000) >> 16);
    }
    private byte greenOf(int argb) {
        return (byte)((argb & 0x0000FF00) >> 8);
    }
    private byte blueOf(int argb) {
        return (byte)(argb & 0xFF);
    }
    private int unsignedValue(byte value) {
        return value & 0xff;
    }

    /**
     * Scales both axes by the same ratio with filtering on, so a 200x100 source at 0.5 yields
     * 100x50.
     */
    private Bitmap scaleBitmap(Bitmap src, float scaleRatio) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleRatio, scaleRatio);
        Bitmap dst = Bitmap.createBitmap(src, 0, 0,
                src.getWidth(), src.getHeight(), matrix, true);
        return dst;
    }

    public synchronized Bitmap mergeBitmaps(Bitmap[] bmps) {
        if (bmps == null) return null;
        int width = bmps[0].getWidth();
        int height = bmps[0].getHeight();
        // the native code writes the output width and height into this array
        int[] extraParams = new int[]{0, 0, 0, 0};
        byte[] data;

        data = llp(bmps, extraParams);

        if (data == null) return null;

        width = extraParams[0];
        height = extraParams[1];

        int[] pixels = new int[width * height];
        // four bytes per pixel; the first three are the color channels, alpha is forced opaque
        for (int i = 0; i < data.length / 4; ++i) {
            // Bytes 0, 1 and 2 become red, green and blue, and byte 3 is skipped, so (0x10, 0x20,
            // 0x30, 0x99) gives 0xFF102030. Any pixels beyond the end of data stay 0.
            int a = data[i * 4];
            int r = data[i * 4 + 1];
            int g = data[i * 4 + 2];
            pixels[i] = toArgb((byte)(a & 0xff),
                    (byte)(r & 0xff),
                    (byte)(g & 0xff),
                    (byte) 0xff);
        }
        Bitmap bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return bmp;
    }

    public native byte[] llp(Object[] bmps, int[] extraParams);
    public native byte[] llppath(String pathStr, int[] extraParams, int bigWidth, int bigHeight);

    public synchronized Bitmap decodePaths(ArrayList<String> pathes, int bigWidth, int bigHeight) {
        if (pathes == null) return null;
        int count = pathes.size();
        // With fewer than six paths this returns null without calling native code. Six paths p1 to
        // p6 become "p1;p2;p3;p4;p5;p6;", with a trailing separator.
        if (count < 6) return null;

        String pathStr = pathes.get(0) + ";";
        for (int i = 1; i < count; ++i) {
            pathStr += pathes.get(i) + ";";
        }

        int[] extraParams = new int[]{0, 0, 0, 0};
        byte[] data;
        data = llppath(pathStr, extraParams, bigWidth, bigHeight);

        if (data == null) return null;

        int width = extraParams[0];
        int height = extraParams[1];

        // Same decoding as mergeBitmaps: bytes 0 to 2 are red, green and blue, and alpha is set to
        // 255.
        int[] pixels = new int[width * height];
        for (int i = 0; i < data.length / 4; ++i) {
            int a = data[i * 4];
            int r = data[i * 4 + 1];
            int g = data[i * 4 + 2];
            pixels[i] = toArgb((byte)(a & 0xff),
                    (byte)(r & 0xff),
                    (byte)(g & 0xff),
                    (byte) 0xff);
        }
        Bitmap bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        return bmp;
    }

}
