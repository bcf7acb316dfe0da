/*
 * A Glide bitmap transformation that paints the source into a same-sized ARGB_8888 bitmap through
 * a shader, clipped to a rounded rectangle. The corner radius is half of Glide's requested output
 * width. The target bitmap comes from Glide's pool when one is available, and a new one is created
 * otherwise.
 */
package com.syvolin.babycam.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {

    private Bitmap roundBitmap(BitmapPool bitmapPool, Bitmap source, int radius) {
        if (source == null) return null;
        // The pool may hand back a reused bitmap, or null when it has none of that size and
        // config. The null case falls through to createBitmap.
        Bitmap result = bitmapPool.get(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);

        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config
                    .ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP repeats edge pixels if the shader is sampled outside the source. Here the
        // rectangle matches the source size exactly.
        BitmapShader mbitmapShader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader
                .TileMode.CLAMP);
        paint.setShader(mbitmapShader);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                radius, radius, paint);
        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The radius comes from outWidth, not the source size. For a 200x200 source with outWidth
        // 200, the radius is 100 and the result is a circle. A wider source keeps straight top and
        // bottom edges.
        return roundBitmap(pool, toTransform, outWidth / 2);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
