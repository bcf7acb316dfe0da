package com.syvolin.yicamera.picture.process;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the native panorama stitcher "ppam" behind PicEdit's llppath (a native library that
 * can't be had here). It stitches nothing: it joins the pictures side by side, in the order given,
 * and gives their pixels as PicEdit reads them (four bytes a pixel: red, green, blue, then one it
 * ignores), with the joined width and height in extraParams[0] and [1].
 */
public class Ppam {

    /** pathStr: the pictures' paths, each followed by ';'. Null when a picture can't be read. */
    public static byte[] llppath(String pathStr, int[] extraParams, int bigWidth, int bigHeight) {
        String[] paths = pathStr.split(";");
        Bitmap[] pictures = new Bitmap[paths.length];
        int width = 0;
        int height = 0;
        for (int i = 0; i < paths.length; i++) {
            try {
                byte[] file = Files.readAllBytes(new File(paths[i]).toPath());
                pictures[i] = BitmapFactory.decodeByteArray(file, 0, file.length);
            } catch (IOException e) {
                return null;
            }
            if (pictures[i] == null) return null;
            width += pictures[i].getWidth();
            height = Math.max(height, pictures[i].getHeight());
        }
        byte[] data = new byte[width * height * 4];
        int left = 0;
        for (Bitmap picture : pictures) {
            int w = picture.getWidth();
            int[] row = new int[w];
            for (int y = 0; y < picture.getHeight(); y++) {
                picture.getPixels(row, 0, w, 0, y, w, 1);
                for (int x = 0; x < w; x++) {
                    int at = (y * width + left + x) * 4;
                    data[at] = (byte) (row[x] >> 16);
                    data[at + 1] = (byte) (row[x] >> 8);
                    data[at + 2] = (byte) row[x];
                    data[at + 3] = (byte) 0xff;
                }
            }
            left += w;
        }
        extraParams[0] = width;
        extraParams[1] = height;
        return data;
    }
}
