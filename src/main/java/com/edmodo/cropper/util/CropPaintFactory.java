package com.edmodo.cropper.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * 一组负责创建裁剪框使用的 Paint 实例的静态方法。
 */
public class CropPaintFactory {

    /**
     * Default color of the border and line paints. A translucent white.
     */
    private static final String GUIDELINE_COLOR_STRING = "#AAFFFFFF";

    /**
     * Default color of the shade paint. A translucent black.
     */
    private static final String SHADE_COLOR_STRING = "#B0000000";

    /**
     * Stroke width in dp of the border paint; also returned by getCornerStrokeWidth().
     */
    private static final float CORNER_STROKE_WIDTH_DP = 3;

    /**
     * Stroke width in dp of the corner paint; also returned by getBorderStrokeWidth().
     */
    private static final float BORDER_STROKE_WIDTH_DP = 5;

    /**
     * The stroke width in pixels of the line paint.
     */
    private static final float LINE_STROKE_WIDTH = 1;

    /**
     * Alpha 0xFF gives opaque white.
     */
    private static final int WHITE_COLOR = 0xFFFFFFFF;

    /**
     * Alpha is 0x00, so this colour is fully transparent and the default background paint draws
     * nothing visible.
     */
    private static final int WHITE_RGB = 0x00FFFFFF;
    /**
     * Alpha 0xFF gives opaque black.
     */
    private static final int BLACK_RGB = 0xFF000000;

    /**
     * 创建边界框的 Paint。
     * @param context 上下文
     * @param isBackgroundCustom 是否自定义颜色
     * @param myColor 自定义颜色
     */
    public static Paint createBorderPaint(Context context, boolean isBackgroundCustom, int myColor) {
        // 将 dp 转换为像素
        final float cornerStrokeWidth = CORNER_STROKE_WIDTH_DP;
        // For example, 3 dp at density 2.0 gives a 6 px stroke. The border uses the 3 dp constant
        // and the corners use the 5 dp one.
        final float dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                cornerStrokeWidth,
                context.getResources().getDisplayMetrics());

        // Every call creates a new Paint, so callers may change the returned paint without
        // affecting other paints.
        final Paint paint = new Paint();
        if (isBackgroundCustom) {
            // A custom colour is used as given, including its alpha, and the default translucency
            // does not apply.
            paint.setColor(myColor);
        } else {
            paint.setColor(Color.parseColor(GUIDELINE_COLOR_STRING));
        }
        paint.setStrokeWidth(dimension);
        paint.setStyle(Paint.Style.STROKE);

        return paint;
    }

    /**
     * 创建网格线的 Paint。
     * @param isBackgroundCustom 是否自定义颜色
     * @param myColor 自定义颜色
     */
    public static Paint createLinePaint(boolean isBackgroundCustom, int myColor) {

        final Paint paint = new Paint();
        if (isBackgroundCustom) {
            paint.setColor(myColor);
        } else {
            paint.setColor(Color.parseColor(GUIDELINE_COLOR_STRING));
        }
        // This width is in raw pixels with no dp conversion, so grid lines stay 1 px on every
        // density.
        paint.setStrokeWidth(LINE_STROKE_WIDTH);

        return paint;
    }

    /**
     * 创建描边文本的 Paint。
     * @param isBackgroundCustom 是否自定义颜色
     * @param myColor 自定义颜色
     * @param textSize 文本大小
     */
    public static Paint createTextPaint(boolean isBackgroundCustom, int myColor, float textSize) {

        final Paint paint = new Paint();
        if (isBackgroundCustom) {
            paint.setColor(myColor);
        } else {
            paint.setColor(BLACK_RGB);
        }
        paint.setTextSize(textSize);
        // This is a raw pixel width and is not scaled by density.
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);

        return paint;
    }

    /**
     * Returns the dp value, not pixels, so convert it before drawing.
     */
    public static float getBorderStrokeWidth() {
        return BORDER_STROKE_WIDTH_DP;
    }

    public static float getCornerStrokeWidth() {
        return CORNER_STROKE_WIDTH_DP;
    }

    /**
     * 创建角落裁剪手柄的 Paint。
     * @param context 上下文
     * @param isBackgroundCustom 是否自定义颜色
     * @param myColor 自定义颜色
     */
    public static Paint createCornerPaint(Context context, boolean isBackgroundCustom, int myColor) {
        // 将 dp 转换为像素
        final float cornerStrokeWidth = BORDER_STROKE_WIDTH_DP;
        // For example, 5 dp at density 2.0 gives a 10 px stroke.
        final float dimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                cornerStrokeWidth,
                context.getResources().getDisplayMetrics());

        final Paint paint = new Paint();
        if (isBackgroundCustom) {
            paint.setColor(myColor);
        } else {
            paint.setColor(WHITE_COLOR);
        }
        paint.setStrokeWidth(dimension);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /**
     * 创建框外背景的 Paint。
     * @param isBackgroundCustom 是否自定义颜色
     * @param myColor 自定义颜色
     */
    public static Paint createShadePaint(boolean isBackgroundCustom, int myColor) {

        final Paint paint = new Paint();
        if (isBackgroundCustom) {
            paint.setColor(myColor);
        } else {
            paint.setColor(Color.parseColor(SHADE_COLOR_STRING));
        }

        return paint;
    }

    /**
     * 创建填充文本的 Paint。
     * @param isBackgroundCustom 是否自定义颜色
     * @param myColor 自定义颜色
     * @param textSize 文本大小
     */
    public static Paint createTextFillPaint(boolean isBackgroundCustom, int myColor, float textSize) {
        final Paint paint = new Paint();
        if (isBackgroundCustom) {
            paint.setColor(myColor);
        } else {
            paint.setColor(WHITE_COLOR);
        }
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * 创建填充背景的 Paint。
     * @param isBackgroundCustom 是否自定义颜色
     * @param myColor 自定义颜色
     */
    public static Paint createBackgroundPaint(boolean isBackgroundCustom, int myColor) {
        final Paint paint = new Paint();
        if (isBackgroundCustom) {
            paint.setColor(myColor);
        } else {
            paint.setColor(WHITE_RGB);
        }
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }
}
