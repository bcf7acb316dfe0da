/*
 * Draws an animated update indicator in four layers: a background bitmap stretched over the view
 * with a pulsing alpha, a foreground bitmap, a sine wave drawn point by point that scrolls
 * sideways, and the view's background drawable on top. onDraw advances the animation and
 * reschedules itself every 20 ms while drawing is true, so the loop runs until hide stops it.
 * onSizeChanged must run before the first frame, since it samples the wave and sets viewRect.
 * pause freezes the pulse and the drawn wave while frames keep coming; show and resume restart the
 * loop after hide.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.dorvania.yicamera.R;

public class UserFirmwareUpdatingView extends ImageView {

    private static final String TAG = "UpdateView";

    private int baseColor;
    private Paint paint;
    private DrawFilter drawFilter;

    private static final int strokeColor = 0xffd1fffb;
    private int strokeWidth;

    private Bitmap backgroundBitmap;
    private Bitmap foregroundBitmap;
    private Rect viewRect;
    private Rect foregroundRect;

    /**
     * Current background alpha, out of 255, bounced between 40 and 100.
     */
    private int alpha = 60;
    private boolean alphaIncreasing = false;

    private static final float waveAmplitude = 60f;    // y = Asin(wx+b)的A
    private static final int initialPhase = 0;    // y = Asin(wx+b)的b
    private float angleStep;
    /**
     * One full sine period sampled at bitmapSize points, filled in onSizeChanged; shiftedWave
     * holds the same samples rotated by scrollOffset for the current frame.
     */
    private float[] waveValues;    // y = Asin(wx+b)的y
    private float[] shiftedWave;

    // 每帧波形滑动的距离
    private int scrollOffset;
    private int scrollStep;
    /**
     * Width of the foreground bitmap; it sets both the wave's sample count and its drawn width in
     * pixels.
     */
    private int bitmapSize;

    private int viewWidth;
    private int viewHeight;

    /**
     * waveRunning gates the per-frame alpha and wave updates; drawing gates the whole custom draw
     * and the redraw loop.
     */
    private boolean waveRunning = true;
    private boolean drawing = true;

    public UserFirmwareUpdatingView(Context context) {
        super(context);
        init(context, null);
    }

    public UserFirmwareUpdatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UserFirmwareUpdatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        baseColor = Color.WHITE;
        strokeWidth = dpToPx(context, 3.0f);
        scrollStep = dpToPx(context, 3.0f);    // 默认3dp的距离
        paint = new Paint();
        paint.setAntiAlias(true);    // 去除锯齿
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);    // 设置空心
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);    // 把线条两头变圆
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);    // 使画出来的内容很平滑,如果没有这行线条会扭曲

        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_user_brush_update_fireware_tips_bg0);
        foregroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_user_brush_update_fireware_tips_bg1);

        // The rect below centers a square of this width inside the background bitmap's own pixel
        // size, e.g. a 200 by 200 background with a 120 foreground gives 40,40 to 160,160. onDraw
        // uses it as canvas coordinates as it is.
        bitmapSize = foregroundBitmap.getWidth();

        //计算前景图片在背景中的位置
        foregroundRect = new Rect(
                (backgroundBitmap.getWidth() - bitmapSize) / 2,
                (backgroundBitmap.getHeight() - bitmapSize) / 2,
                ( backgroundBitmap.getWidth() + bitmapSize ) / 2,
                ( backgroundBitmap.getHeight() + bitmapSize ) / 2);
    }

    /**
     * Rotates waveValues left by scrollOffset into shiftedWave: with 4 samples and offset 1 the
     * result is w1, w2, w3, w0. Needs 0 <= scrollOffset < length, which the reset in onDraw keeps.
     */
    private void e() {    // 相当于重写绘制不过让曲线滑动起来
        int offset = waveValues.length - scrollOffset;
        System.arraycopy(waveValues, scrollOffset, shiftedWave, 0, offset);
        System.arraycopy(waveValues, 0, shiftedWave, offset, scrollOffset);
    }

    /**
     * Restores the stroke settings with alpha 100, so the foreground and the wave are drawn at a
     * fixed alpha whatever the pulsing value was.
     */
    private void f() {
        paint.setAntiAlias(true);    // 去除锯齿
        paint.setAlpha(100);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);    // 设置空心
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);    // 把线条两头变圆
    }

    public int dpToPx(Context context, float dp) {
        float densityPixels = TypedValue.
                applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        dp, context.getResources().getDisplayMetrics());
        // The cast truncates, so 3 dp at a density of 2.625 gives 7 pixels, not 8.
        return(int)densityPixels;
    }

    /**
     * Renders a drawable at its intrinsic size into a new bitmap, using ARGB_8888 when it is not
     * opaque and RGB_565 otherwise. Bitmap.createBitmap rejects non-positive sizes, so the
     * drawable needs an intrinsic width and height.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();   // 取drawable的宽
        int height = drawable.getIntrinsicHeight(); // 取drawable的高
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;//获得drawable的颜色格式，这里获得透明度
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);// 建立对应bitmap
        Canvas canvas = new Canvas(bitmap);// 建立对应bitmap的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas); // 把drawable内容画到画布中
        return bitmap;
    }

    /**
     * Frames keep drawing, but onDraw skips the alpha and wave updates.
     */
    public void pause(){
        waveRunning = false;
        postInvalidate();
    }

    public void resume(){
        drawing = true;
        waveRunning = true;
        postInvalidate();
    }

    /**
     * With drawing false, onDraw falls back to ImageView drawing and schedules no further frame,
     * which ends the loop.
     */
    public void hide(){
        drawing = false;
        postInvalidate();
    }

    public void show(){
        drawing = true;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(drawing){

            if (waveRunning){
                // Alpha moves in steps of 5: starting at 60 and falling it goes 55, 50, 45, 40,
                // then turns and rises to 100, and turns again there.
                if (alpha >= 100) {
                    alpha = 100;
                    alphaIncreasing = false;
                } else if (alpha <= 40) {
                    alpha = 40;
                    alphaIncreasing = true;
                }

                if (alphaIncreasing) {
                    alpha += 5;
                } else {
                    alpha -= 5;
                }
                e();
            }
            paint.setAlpha(alpha);
            canvas.drawBitmap(backgroundBitmap, null, viewRect, paint);
            f();
            canvas.drawBitmap(foregroundBitmap, null, foregroundRect, paint);
            canvas.setDrawFilter(drawFilter);

            for (int i = 0; i < bitmapSize; i++) {    // 遍历X坐标
                // Centers the wave horizontally and around the vertical middle; positive samples
                // land above the middle because canvas y grows downward.
                canvas.drawPoint((viewWidth - bitmapSize) / 2 + i, viewHeight / 2 - shiftedWave[i], paint);
            }

            // 为了实现动画效果而改变上面的初相
            scrollOffset += scrollStep;
            // Resets to 0 once the offset reaches a full period, keeping it a valid start index
            // for e().
            if (scrollOffset >= bitmapSize) {    // 当相位滑动超过一个周期后从头开始
                scrollOffset = 0;
            }
            // Draws the view's background drawable over everything, stretched to the view, through
            // a bitmap built anew each frame.
            canvas.drawBitmap(drawableToBitmap(this.getBackground()), null, viewRect, paint);
            postInvalidateDelayed(20);    // 刷新频率50帧，基本看不出来卡
        }else{
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d(TAG, "onMeasure");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged");
        viewWidth = w;
        viewHeight = h;
        // The arrays are sized by the foreground width, not by the new view size, and are
        // resampled on every size change.
        waveValues = new float[bitmapSize];
        shiftedWave = new float[bitmapSize];
        // Example: with bitmapSize 120, angleStep is 2π/120, so sample 30 is sin(π/2) times 60,
        // which is 60, the wave's peak.
        angleStep = (float) (2 * Math.PI / bitmapSize);    // 一个周期内相邻点之间的角度步长
        for (int i = 0; i < bitmapSize; i++) {
            waveValues[i] = (float) (initialPhase + Math.sin(angleStep * i) * waveAmplitude);
        }
        viewRect = new Rect(0, 0, viewWidth, viewHeight);
    }
}
