/*
 * Draws a smoothed line chart of percentage values as a stroked curve, a gradient fill under it
 * and a ringed dot on each sample, sized from the screen width so it lines up with the grid drawn
 * by BabyBreathingGridView. setBreathingData turns the values into points, rebuilds both paths and
 * requests a redraw; onDraw only replays those cached paths and points. Horizontal spacing and
 * vertical range come from the grid's static rowCount and columnCount and the same 8/375-of-width
 * step, so points land on the grid's ticks and rows.
 */
package com.syvolin.babycam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.syvolin.babycam.R;

import java.util.ArrayList;
import java.util.List;

public class BabyBreathingChartView extends RelativeLayout {


    /**
     * Pixel distance between neighbouring samples; equals the grid's column width and row height,
     * e.g. 16 px on a 750 px wide screen.
     */
    private int stepX;
    private int chartWidth;
    private int chartHeight;
    private Paint fillPaint;
    private Paint strokePaint;
    private int strokeWidth;
    private Paint dotOuterPaint;
    private Paint dotInnerPaint;

    private Path linePath;
    private Path fillPath;

    /**
     * Sample positions computed by setBreathingData; cleared and refilled on each call and read by
     * drawDots.
     */
    private List<PointF> points = new ArrayList<>();

    private List<Integer> breathingData = null;

    public BabyBreathingChartView(Context context) {
        this(context, null);
    }

    public BabyBreathingChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BabyBreathingChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        initDimensions();
        initPaints();
    }

    private void initDimensions() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Sizes scale with screen width against a 375-unit design width: at 750 px wide this gives
        // a 172 x 120 px chart and a 16 px step.
        chartWidth = 86 * displayMetrics.widthPixels / 375;
        chartHeight = 60 * displayMetrics.widthPixels / 375;
        stepX = 8 * displayMetrics.widthPixels / 375;
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.height_1dp);
        setMeasuredDimension(chartWidth, chartHeight + 2 * strokeWidth);
    }

    private void drawLine(Canvas canvas) {

        canvas.drawPath(linePath, strokePaint);
    }

    private void initPaints() {
        linePath = new Path();
        fillPath = new Path();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(getResources().getColor(R.color.color_00D4C5));
        // Vertical gradient from the theme colour at the top to colour int 0, fully transparent,
        // at the chart bottom, so the fill fades toward the baseline.
        LinearGradient shader = new LinearGradient(chartWidth / 2, 0, chartWidth / 2, chartHeight, getResources().getColor(R.color.color_00D4C5), 0, Shader.TileMode.REPEAT);
        fillPaint.setShader(shader);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(getResources().getColor(R.color.color_00D4C5));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);


        dotOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotOuterPaint.setColor(getResources().getColor(R.color.color_00D4C5));
        dotOuterPaint.setStyle(Paint.Style.FILL);

        dotInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotInnerPaint.setColor(Color.WHITE);
        dotInnerPaint.setStyle(Paint.Style.FILL);
    }

    private void drawFill(Canvas canvas) {
        canvas.drawPath(fillPath, fillPaint);
    }

    private void drawDots(Canvas canvas) {
        for (PointF pointF : points) {
            // An outer disc of twice the stroke width under a white disc of the stroke width draws
            // a ring around each sample.
            canvas.drawCircle(pointF.x, pointF.y, strokeWidth * 2, dotOuterPaint);
            canvas.drawCircle(pointF.x, pointF.y, strokeWidth, dotInnerPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order sets layering: the fill is painted after the line and the dots last, so the dots
        // sit on top of both.
        drawLine(canvas);
        drawFill(canvas);
        drawDots(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setBreathingData(List<Integer> values) {
        points.clear();
        breathingData = values;
        // Fresh paths replace the old ones, so a null or empty list leaves nothing to draw but
        // still triggers a redraw.
        linePath = new Path();
        fillPath = new Path();
        // Top of the plotted range: seven 16 px rows below a 120 px chart put it at 8, the same
        // line as the grid's topmost row.
        int startY = chartHeight - stepX * BabyBreathingGridView.rowCount;

        if (breathingData != null && breathingData.size() > 0) {
            int i = 0;
            // With 10 columns and 11 values, x runs over columns 0 to 10 plus the stroke width;
            // shorter lists start further right, e.g. 3 values occupy columns 8 to 10.
            for (i = 0; i < breathingData.size(); i++) {
                //数据靠右对齐，最后一个点落在最右侧刻度上
                float x = stepX * (BabyBreathingGridView.columnCount - breathingData.size() + 1 + i) + strokeWidth;
                // Integer math maps 0..100 onto chartHeight..startY: with 120 and 8, a value of 50
                // gives 120 - 112*50/100 = 64; values above 100 plot above the top row.
                float y = chartHeight - ((chartHeight - startY) * breathingData.get(i) / 100);
                points.add(new PointF(x, y));
            }

            PointF p1, p2, c1, c2;
            p1 = new PointF();
            p2 = new PointF();
            // The fill outline starts on the baseline under the first point and climbs to it, so
            // closing the path later encloses the area under the curve.
            fillPath.moveTo(points.get(0).x, chartHeight);
            fillPath.lineTo(points.get(0).x, points.get(0).y);
            linePath.moveTo(points.get(0).x, points.get(0).y);

            //以相邻两点的中点横坐标作为控制点，绘制平滑曲线
            for (i = 0; i < points.size() - 1; i++) {
                p1 = points.get(i);
                p2 = points.get(i + 1);
                float midX = (p1.x + p2.x) / 2;
                c1 = new PointF();
                c2 = new PointF();
                c1.y = p1.y;
                c1.x = midX;
                c2.y = p2.y;
                c2.x = midX;
                // Control points at the segment's mid x with the endpoints' heights give flat
                // tangents at each sample and keep the segment between the two sample heights.
                fillPath.cubicTo(c1.x, c1.y, c2.x, c2.y, p2.x, p2.y);
                linePath.cubicTo(c1.x, c1.y, c2.x, c2.y, p2.x, p2.y);

            }
            // Drops to the baseline under the last point; close() then returns along the baseline
            // to the start.
            fillPath.lineTo(points.get(points.size() - 1).x, chartHeight);
            fillPath.close();
        }


        // postInvalidate may be called from any thread; the actual drawing happens later on the UI
        // thread.
        postInvalidate();
    }


}
