/*
 * Glide transformation that redraws a bitmap with rounded corners into a same-size ARGB_8888
 * bitmap, taken from the pool when one is free. The radius is fixed in pixels at construction.
 * setRoundedCorners picks corners that are then painted back square over the rounded shape.
 */
package com.syvolin.base.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/*
 * 圆角处理
 */
public class RoundedCornersTransformation extends BitmapTransformation {
    private float radius = 0f;

    private boolean roundTopLeft;
    private boolean roundTopRight;
    private boolean roundBottomLeft;
    private boolean roundBottomRight;

    public RoundedCornersTransformation() {
        this(4);
    }

    public RoundedCornersTransformation(int radiusDp) {
        // Converts dp to pixels with the system display density: the default 4 dp at density 2.0
        // gives 8 px.
        this.radius = radiusDp * Resources.getSystem().getDisplayMetrics().density;
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) return null;

        Bitmap output = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // The pool returns null when it holds no bitmap of this size and config, so a new one is
        // allocated.
        if (output == null) output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        // The shader paints the source image, so each shape drawn below fills with the matching
        // source pixels.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Each set flag fills a radius-sized square at its corner with the image, covering the
        // rounded cut and leaving that corner sharp. With an 8 px radius on a 100 px wide canvas,
        // the top-right square spans x 92 to 100 and y 0 to 8.
        if (roundTopLeft) canvas.drawRect(0, 0, radius, radius, paint);
        if (roundTopRight) canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        if (roundBottomLeft) canvas.drawRect(0, canvas.getHeight() - radius, radius,
                canvas.getHeight(), paint);
        if (roundBottomRight) canvas.drawRect(canvas.getWidth() - radius,
                canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);

        return output;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the output keeps the input's size.
        return roundBitmap(pool, bitmap);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    /**
     * The flags are read when the transformation runs, so call this before the request starts.
     */
    public void setRoundedCorners(boolean topLeft, boolean topRight, boolean bottomLeft, boolean
            bottomRight) {
        this.roundBottomLeft = bottomLeft;
        this.roundTopLeft = topLeft;
        this.roundBottomRight = bottomRight;
        this.roundTopRight = topRight;
    }
}
