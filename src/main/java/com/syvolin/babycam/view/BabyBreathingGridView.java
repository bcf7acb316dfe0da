/*
 * Draws the static background for the breathing chart: a vertical and a horizontal axis plus a
 * grid of rowCount rows and columnCount columns, sized from the screen width exactly as
 * BabyBreathingChartView sizes itself. The public static row and column counts are also read by
 * the chart view to place its points, so changing them moves both views together. onDraw builds
 * each line as a fresh Path on every pass; drawing caching is enabled and the cache is released
 * when the view leaves its window.
 */
package com.syvolin.babycam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvolin.babycam.R;

public class BabyBreathingGridView extends RelativeLayout {
    /**
     * Read by BabyBreathingChartView to place its points, so they must stay consistent with the
     * chart's sizing.
     */
    public static int columnCount = 10;
    public static int rowCount = 7;
    private int columnWidth;
    private int rowHeight;
    private int originOffset;
    private Paint axisPaint;
    private Paint gridPaint;
    private int chartWidth;
    private int chartHeight;


    public BabyBreathingGridView(Context context) {
        this(context, null);
    }


    public BabyBreathingGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public BabyBreathingGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
        initDimensions();
        initPaints();
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Log.d("BabyBreathingGridView", "BabyBreathingGridView onViewAttachedToWindow");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.d("BabyBreathingGridView", "BabyBreathingGridView onViewDetachedFromWindow");
                // Frees the cached bitmap kept because of setDrawingCacheEnabled(true) once the
                // view is no longer in a window.
                destroyDrawingCache();
            }
        });
    }


    private void initDimensions() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        chartWidth = 86 * displayMetrics.widthPixels / 375;
        chartHeight = 60 * displayMetrics.widthPixels / 375;
        columnWidth = 8 * displayMetrics.widthPixels / 375;
        rowHeight = 8 * displayMetrics.widthPixels / 375;
        // One dp in pixels; used both as the axis stroke width and as the inset that moves the
        // vertical axis and grid off the left edge.
        originOffset = getResources().getDimensionPixelSize(R.dimen.height_1dp);
        // The extra 2*originOffset below chartHeight leaves room for the horizontal axis stroke
        // centred on chartHeight.
        setMeasuredDimension(chartWidth, chartHeight + 2 * originOffset);
    }

    private void drawVerticalAxis(Canvas canvas) {
        Path path = new Path();
        // Placing the axis at x = originOffset rather than 0 keeps its whole stroke, centred on
        // that x, inside the view.
        path.moveTo(originOffset, 0);
        path.lineTo(originOffset, chartHeight);
        canvas.drawPath(path, axisPaint);
    }

    private void initPaints() {
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(getResources().getColor(R.color.color_79EEE6));
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(originOffset);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(getResources().getColor(R.color.black15));
        gridPaint.setStyle(Paint.Style.STROKE);
        // Width 1 is one physical pixel, unlike the dp-based axis stroke.
        gridPaint.setStrokeWidth(1);
    }

    private void drawHorizontalAxis(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, chartHeight);
        path.lineTo(chartWidth, chartHeight);
        canvas.drawPath(path, axisPaint);
    }

    private void drawHorizontalGrid(Canvas canvas) {
        // Top of the grid: at 750 px wide, 120 - 7*16 = 8, matching startY in the chart view.
        int chartRealHeight = chartHeight - rowCount * rowHeight;
        for (int i = 0; i < rowCount; i++) {
            Path path = new Path();
            // Rows i = 0..6 give lines at 8, 24, ..., 104; a line at i = 7 would fall on
            // chartHeight, where the horizontal axis is drawn.
            path.moveTo(originOffset, chartRealHeight + rowHeight * i);
            // Lines stop at columnCount*columnWidth, 160 px in the example, leaving the rest of
            // chartWidth empty.
            path.lineTo(columnCount * columnWidth, chartRealHeight + rowHeight * i);
            canvas.drawPath(path, gridPaint);
        }
    }

    private void drawVerticalGrid(Canvas canvas) {
        int chartRealHeight = chartHeight - rowCount * rowHeight;
        for (int i = 0; i < columnCount; i++) {
            Path path = new Path();
            // Lines for columns 1..10 sit at columnWidth*(i+1)+originOffset, the same x the chart
            // view gives a point in that column; column 0 coincides with the vertical axis.
            path.moveTo(columnWidth * (i + 1) + originOffset, chartRealHeight);
            path.lineTo(columnWidth * (i + 1) + originOffset, chartHeight);
            canvas.drawPath(path, gridPaint);

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("BabyBreathingGridView", "BabyBreathingGridView onDraw");
        drawVerticalAxis(canvas);
        drawHorizontalAxis(canvas);
        drawHorizontalGrid(canvas);
        drawVerticalGrid(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
