/*
 * Draws a one-day humidity chart on a layout: dashed grid lines with percent labels, time labels
 * along the bottom, a row of tick dots, the reading curve, a title and a min-to-max range text.
 * setHumidityData turns the readings into screen points and the range string, then posts a redraw.
 * onDraw then paints everything from those stored fields. The slide cursor reads positions and
 * label text back through getCursorPoint and getLabels. Readings without a value are stored as
 * points with y set to -1, which splits the curve into separate pieces. All horizontal positions
 * come from the display width, not from the view's measured width.
 */
package com.syvolin.babycam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvolin.babycam.R;
import com.syvolin.babycam.report.EnvironmentReportData;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the cursor's ChartSlideProgressListener, so cursor progress values index directly into
 * both the points list and the readings list.
 */
public class BabyHumidityChartView extends RelativeLayout implements BabyChartSlideCursorView.ChartSlideProgressListener {
    private Context context;
    private Canvas canvas;

    /**
     * Thirteen dots split the drawn span into twelve equal gaps; this count does not depend on
     * slotCount.
     */
    private final int dotCount = 13;
    /**
     * Matches the cursor's maximum progress, so a reading's list index, its x position and a
     * cursor progress value all share one scale.
     */
    private final int slotCount = BabyChartSlideCursorView.maxProgress;
    private int sidePadding;//两侧间距

    private int rowSpacing; //每行间隙

    private int lineWidth;//虚线宽度

    private int topMargin;

    private int dotRadius;//小点半径

    private int lowStep; //第四行到最低点间的步进

    private int screenWidth;

    /**
     * Used by valueToY as the offset below chartTop for readings of 0 or less, not as a screen
     * edge.
     */
    private int chartBottom;

    private int labelPadding;

    private int timeLabelOffset;

    private int dotRowOffset;//小点行到最顶行的间距

    private int chartTop;

    private int textPadding;

    private float labelTextSize;
    private float titleTextSize;

    private Paint gridPaint;
    private Paint curvePaint;

    private Paint percentLabelPaint;
    private Paint timeLabelPaint;
    private Paint dotPaint;
    private Paint titlePaint;

    private Paint valuePaint;

    private int minHumidity = 0;
    private int maxHumidity = 0;


    /**
     * Shown until setHumidityData receives a non-null list, which rebuilds it from the min and
     * max.
     */
    private String rangeText = "0 ~ 0 %";

    /**
     * One entry per reading in list order, with a y of -1 marking a reading that has no value.
     */
    private List<PointF> points = new ArrayList<>();

    /**
     * Kept so getLabels can read the raw value and existence flag at the cursor position.
     */
    private List<EnvironmentReportData.HumidityData> humidityData;

    public BabyHumidityChartView(Context context) {
        this(context, null);
    }

    public BabyHumidityChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BabyHumidityChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // ViewGroups skip onDraw by default; without this call none of the chart would be painted.
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
        // Dimensions must be read before the paints are built, since stroke widths and text sizes
        // come from them.
        initDimensions();
        initPaints();
        // Starts with an empty point list and the default range text.
        setHumidityData(null);

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Log.d("BabyHumidityChartView", "BabyHumidityChartView onViewAttachedToWindow");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.d("BabyHumidityChartView", "BabyHumidityChartView onViewDetachedFromWindow");
                // Frees the drawing cache enabled above once the view leaves the window.
                BabyHumidityChartView.this.destroyDrawingCache();
            }
        });
    }

    private int measureText(Paint paint, String text) {
        int width = (int) paint.measureText(text);
        return width;
    }

    /**
     * Returns the height of the glyph bounds of this exact text, not the font's line height, so
     * labels are placed by their visible ink.
     */
    private int measureTextHeight(Paint paint,String text){
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    private void initPaints() {

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(getResources().getColor(R.color.color_646464));
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setTextSize(titleTextSize);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(getResources().getColor(R.color.color_9B9B9B));
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextSize(titleTextSize);

        percentLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        percentLabelPaint.setColor(getResources().getColor(R.color.color_9B9B9B));
        percentLabelPaint.setStyle(Paint.Style.FILL);
        percentLabelPaint.setTextSize(labelTextSize);

        timeLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeLabelPaint.setColor(getResources().getColor(R.color.color_4A4A4A));
        timeLabelPaint.setStyle(Paint.Style.FILL);
        timeLabelPaint.setTextSize(labelTextSize);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(getResources().getColor(R.color.color_4DB6B6B6));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(lineWidth);
        // Dashes and gaps of 10 pixels each.
        PathEffect effects = new DashPathEffect(new float[]{10, 10, 10, 10}, 0);
        gridPaint.setPathEffect(effects);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(getResources().getColor(R.color.color_CFCFCF));
        dotPaint.setStyle(Paint.Style.FILL);

        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setColor(getResources().getColor(R.color.color_0EA197));
        curvePaint.setStyle(Paint.Style.STROKE);
        // The curve's stroke width reuses the dot radius dimension.
        curvePaint.setStrokeWidth(dotRadius);
    }


    private void initDimensions() {
        // All horizontal layout uses the full display width, so the chart is laid out as if the
        // view spans the whole screen.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        lineWidth = getResources().getDimensionPixelSize(R.dimen.height_1dp);
        dotRadius = getResources().getDimensionPixelSize(R.dimen.height_2dp);
        lowStep = getResources().getDimensionPixelSize(R.dimen.height_19dp);
        topMargin = getResources().getDimensionPixelSize(R.dimen.height_20dp);
        rowSpacing = getResources().getDimensionPixelSize(R.dimen.height_38dp);

        chartTop = getResources().getDimensionPixelSize(R.dimen.height_100dp);

        chartBottom = getResources().getDimensionPixelSize(R.dimen.height_158dp);

        labelPadding = getResources().getDimensionPixelSize(R.dimen.layout_margin_5dp);

        textPadding = getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp);

        sidePadding = getResources().getDimensionPixelSize(R.dimen.layout_margin_30dp);

        timeLabelOffset = getResources().getDimensionPixelSize(R.dimen.layout_margin_170dp);

        dotRowOffset = getResources().getDimensionPixelSize(R.dimen.layout_margin_189dp);

        labelTextSize = getResources().getDimensionPixelSize(R.dimen.font_size_10sp);

        titleTextSize = getResources().getDimensionPixelSize(R.dimen.font_size_16sp);

    }


    //图表百分数标注文字
    private String[] percentLabels = new String[]{"100", "70", "40", "10"};
    //图表时间标注文字
    private String[] timeLabels = new String[]{"00:00AM", "06:00AM", "12:00PM", "06:00PM", "12:00AM"};

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("BabyHumidityChartView", "BabyHumidityChartView onDraw");
        // drawRangeText reads this field instead of taking a parameter, so it only works while
        // onDraw is running.
        this.canvas = canvas;
        drawGridLines(canvas);
        drawPercentLabels(canvas);
        drawTimeLabels(canvas);
        drawDots(canvas);
        // The curve is drawn after the grid and dots so it sits on top of them.
        drawCurve(canvas);
        drawTitle(canvas);
        drawRangeText();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    //绘制背景线段（虚线）
    private void drawGridLines(Canvas canvas) {
        // Draws five lines for 100, 70, 40, 10 and 0 percent. The first four are rowSpacing apart,
        // then a shorter lowStep gap leads to the bottom line, and each step also adds lineWidth.
        int lineY = chartTop + topMargin;
        canvas.drawLine(0, lineY, screenWidth, lineY, gridPaint);         //第一根线的高度为 chartTop + topMargin

        lineY += lineWidth + rowSpacing;
        canvas.drawLine(0, lineY, screenWidth, lineY, gridPaint);

        lineY += lineWidth + rowSpacing;
        canvas.drawLine(0, lineY, screenWidth, lineY, gridPaint);

        lineY += lineWidth + rowSpacing;
        canvas.drawLine(0, lineY, screenWidth, lineY, gridPaint);

        lineY += lineWidth + lowStep;
        canvas.drawLine(0, lineY, screenWidth, lineY, gridPaint);
    }

    private void drawPercentLabels(Canvas canvas) {
        int percentLabelXOffset = labelPadding;
        // Each label's baseline is set half its text height above one of the upper four grid
        // lines; the bottom 0 line gets no label.
        int labelY = chartTop + topMargin - measureTextHeight(percentLabelPaint, percentLabels[0]) / 2;
        canvas.drawText(percentLabels[0], percentLabelXOffset, labelY, percentLabelPaint);

        labelY = chartTop + rowSpacing - measureTextHeight(percentLabelPaint, percentLabels[1]) / 2 + topMargin + lineWidth;
        canvas.drawText(percentLabels[1], percentLabelXOffset, labelY, percentLabelPaint);

        labelY = chartTop + rowSpacing -  measureTextHeight(percentLabelPaint, percentLabels[2]) / 2 + topMargin + lineWidth * 2 + rowSpacing;
        canvas.drawText(percentLabels[2], percentLabelXOffset, labelY, percentLabelPaint);

        labelY = chartTop + rowSpacing - measureTextHeight(percentLabelPaint, percentLabels[3]) / 2 + topMargin + lineWidth * 3 + rowSpacing * 2;
        canvas.drawText(percentLabels[3], percentLabelXOffset, labelY, percentLabelPaint);

    }

    /**
     * Converts a humidity percent to a y coordinate by linear interpolation within the band
     * between neighbouring grid values. Exact values of 70, 40 and 10 snap to fixed offsets,
     * values of 100 or more clamp to the top, and values of 0 or less go to chartTop +
     * chartBottom. For example, with topMargin 20, lineWidth 1, rowSpacing 38 and chartTop 100, v
     * = 85 gives 15 * 38 / 29 = 19 in integer math. So deltaY = 20 + 1 + 38 - 19 = 40, and the
     * result is 140.
     */
    private int valueToY(int v) {
        int offset = 0;
        offset = chartTop;
        int deltaY = 0;
        if (v >= 100) {
            deltaY = topMargin;
        } else if (v < 100 && v > 70)
            deltaY = topMargin + lineWidth + rowSpacing - (v - 70) * rowSpacing / (70 - 41);
        else if (v == 70)
            deltaY = topMargin + lineWidth * 2 + rowSpacing;
        else if (v < 70 && v > 40)
            deltaY = topMargin + lineWidth * 2 + rowSpacing * 2 - (v - 40) * rowSpacing / (70 - 41);
        else if (v == 40)
            deltaY = topMargin + lineWidth * 3 + rowSpacing * 2;
        else if (v < 40 && v > 10)
            deltaY = topMargin + lineWidth * 3 + rowSpacing * 3 - (v - 10) * rowSpacing / (40 - 11);
        else if (v == 10)
            deltaY = topMargin + lineWidth * 4 + rowSpacing * 3;
        else if (v < 10 && v > 0)
            deltaY = topMargin + lineWidth * 4 + rowSpacing * 3 + lowStep - v * lowStep / 9;
        else if (v <= 0) {
            deltaY = chartBottom;
        }

        return offset + deltaY;
    }

    private void drawRangeText(){
        // Right-aligned textPadding in from the screen's right edge, with its baseline at text
        // height plus textPadding so it lines up with the title on the left.
        canvas.drawText(rangeText, screenWidth - measureText(valuePaint, rangeText) - textPadding, measureTextHeight(valuePaint, rangeText) + textPadding, valuePaint);
    }

    //绘制X轴标注
    private void drawTimeLabels(Canvas canvas) {

        // The baseline sits one text height below chartTop + timeLabelOffset.
        int labelY = chartTop + timeLabelOffset + measureTextHeight(timeLabelPaint, timeLabels[0]);

        // The first and last labels are centred on x = sidePadding and x = screenWidth -
        // sidePadding, the same ends as the dots and the curve.
        int firstLabelXOffset = sidePadding - measureText(timeLabelPaint, timeLabels[0]) / 2;
        canvas.drawText(timeLabels[0], firstLabelXOffset, labelY, timeLabelPaint);
        int secondLabelXOffset = screenWidth - (sidePadding - measureText(timeLabelPaint, timeLabels[4]) / 2);
        secondLabelXOffset -= measureText(timeLabelPaint, timeLabels[4]);
        canvas.drawText(timeLabels[4], secondLabelXOffset, labelY, timeLabelPaint);

        // Centred on the screen.
        int thirdLabelXOffset = (screenWidth - measureText(timeLabelPaint, timeLabels[2])) / 2;
        canvas.drawText(timeLabels[2], thirdLabelXOffset, labelY, timeLabelPaint);

        // Starts the second label so that the free space between the end of the first label and
        // the start of the middle one is split evenly on both sides.
        int forthLabelXOffset = (thirdLabelXOffset - firstLabelXOffset - measureText(timeLabelPaint, timeLabels[0]) - measureText(timeLabelPaint, timeLabels[1])) / 2 + firstLabelXOffset + measureText(timeLabelPaint, timeLabels[0]);
        canvas.drawText(timeLabels[1], forthLabelXOffset, labelY, timeLabelPaint);
        // Applies the same split to the space between the middle label and the last one, taking
        // screenWidth / 2 plus half the middle label's width as that label's end.
        int fifthLabelXOffset = (secondLabelXOffset - screenWidth / 2 - measureText(timeLabelPaint, timeLabels[2]) / 2 - measureText(timeLabelPaint, timeLabels[3])) / 2 + thirdLabelXOffset + measureText(timeLabelPaint, timeLabels[2]);
        canvas.drawText(timeLabels[3], fifthLabelXOffset, labelY, timeLabelPaint);
    }

    private String indexToTimeText(int index) {

        // Each hour spans slotCount / hoursInDay slots, and each slot adds segmentCount minutes.
        // For example, with 4 slots per hour and segmentCount 15, index 54 gives hour 13 and
        // minute 30, and returns "1:30 PM".
        int hour = index / (slotCount / BabyChartSlideCursorView.hoursInDay);
        int minute = index % (slotCount / BabyChartSlideCursorView.hoursInDay) * BabyChartSlideCursorView.segmentCount;

        // An index at the very end of the day, one past the last hour.
        if (hour == BabyChartSlideCursorView.hoursInDay) {
            return "12:00 AM";
        }

        if (hour >= 12) {
            if (hour == 12) {
                return ("12:" + (minute > 0 ? minute : "00") + " PM");
            }

            return ((hour - 12) + ":" + (minute > 0 ? minute : "00") + " PM");
        } else if (hour >= 10) {
            return (hour + ":" + (minute > 0 ? minute : "00") + " AM");
        } else {
            // Morning hours below 10 get a leading zero; afternoon hours after 12 do not.
            return ("0" + hour + ":" + (minute > 0 ? minute : "00") + " AM");
        }
    }

    private void drawDots(Canvas canvas) {

        // Starts so that the first dot's centre lands on sidePadding.
        int x = sidePadding - dotRadius;
        int y = chartTop + dotRowOffset + dotRadius;

        for (int i = 0; i < dotCount; i++) {
            // The gap between dot edges that puts the last centre at screenWidth - sidePadding:
            // the width minus both outer margins and all dot diameters, shared across twelve gaps.
            int hSpacing = (screenWidth - x * 2 - dotRadius * 2 * dotCount) / (dotCount - 1);
            canvas.drawCircle(x + dotRadius + (hSpacing + dotRadius * 2) * i, y, dotRadius, dotPaint);
        }
    }

    private void drawCurve(Canvas canvas) {

        if (points.size() == 0) return;
        PointF prePoint = new PointF();
        PointF curPoint = new PointF();
        Path curPath = new Path();

        List<Path> paths = new ArrayList<>();
        curPath.moveTo(points.get(0).x, points.get(0).y);

        // True while no path is open; it starts true so the first valid point opens a new path.
        boolean outRange = true;

        for (int i = 0; i < points.size() - 1; i++) {
            prePoint = points.get(i);
            // A missing reading closes the open path, if there is one, and is skipped.
            if (prePoint.y == -1) {
                if (outRange) continue;
                outRange = true;
                paths.add(curPath);
                continue;
            }

            if (outRange) {
                curPath = new Path();
                curPath.moveTo(prePoint.x, prePoint.y);
                outRange = false;
            }

            curPoint = points.get(i + 1);
            if (curPoint.y == -1) {
                if (outRange) continue;
                outRange = true;
                paths.add(curPath);
                continue;
            }

            // Both control points sit at the horizontal midpoint, one level with each end, so the
            // curve leaves and enters each point flat.
            float centrePoint = (prePoint.x + curPoint.x) / 2;
            PointF controlPointOne = new PointF();
            PointF controlPointTwo = new PointF();

            controlPointOne.y = prePoint.y;
            controlPointOne.x = centrePoint;

            controlPointTwo.y = curPoint.y;
            controlPointTwo.x = centrePoint;

            curPath.cubicTo(controlPointOne.x, controlPointOne.y,
                    controlPointTwo.x, controlPointTwo.y,
                    curPoint.x, curPoint.y);

            // Restarts the subpath at the end point, where the next segment continues.
            curPath.moveTo(curPoint.x, curPoint.y);
        }
        // Adds the path still in progress. A path holding a single point between gaps has no
        // segment and draws nothing.
        paths.add(curPath);
        for (Path path : paths) {
            canvas.drawPath(path, curvePaint);
        }
    }

    private void drawTitle(Canvas canvas) {
        String title = getResources().getString(R.string.baby_report_humidity);
        canvas.drawText(title, textPadding, measureTextHeight(titlePaint, title) + textPadding, titlePaint);
    }

    @Override
    public PointF getCursorPoint(int pointIndex) {
        int index = pointIndex;
        if (points.size() == 0) return null;
        PointF point = index < points.size() ? points.get(index) : points.get(points.size() - 1);
        return point;
    }

    @Override
    public String[] getLabels(int pointIndex) {
        String[] result = new String[2];
        result[0] = "--:--";
        result[1] = "";
        if (humidityData != null && !humidityData.isEmpty()) {
            result[0] = indexToTimeText(pointIndex);
            // Clamped like getCursorPoint.
            EnvironmentReportData.HumidityData point = humidityData.size() <= pointIndex ? humidityData.get(humidityData.size() - 1) : humidityData.get(pointIndex);
            if (point.getExist()) {
                result[1] = point.getHumidity() + " %";
            }
        }
        return result;
    }

    /**
     * Rebuilds the points and the range text from the readings and posts a redraw, so it can be
     * called off the UI thread. A null list clears the points and returns before the range text is
     * updated or a redraw is posted.
     */
    public void setHumidityData(List<EnvironmentReportData.HumidityData> humidityData) {
        points.clear();
        this.humidityData = humidityData;
        if (humidityData == null) return;

        // Min and max start from the first reading that has a value. If none has one, the range
        // is 0 ~ 0.
        minHumidity = 0;
        maxHumidity = 0;
        boolean initial = true;
        for (EnvironmentReportData.HumidityData point : humidityData) {
            if (!point.getExist()) {
                continue;
            }

            if (initial) {
                minHumidity = point.getHumidity();
                maxHumidity = point.getHumidity();
                initial = false;
            }
            if (point.getHumidity() > maxHumidity) {
                maxHumidity = point.getHumidity();
            }
            if (point.getHumidity() < minHumidity) {
                minHumidity = point.getHumidity();
            }
        }

        rangeText = minHumidity + " ~ " + maxHumidity + " %";

        for (int i = 0; i < humidityData.size(); i++) {
            // Spreads indices from sidePadding at 0 to screenWidth - sidePadding at slotCount, so
            // a list shorter than slotCount covers only the left part. For example, index
            // slotCount / 2 lands on the screen centre.
            int x = sidePadding + (screenWidth - sidePadding * 2) * i / slotCount;
            EnvironmentReportData.HumidityData point = humidityData.get(i);
            if (point.getExist()) {
                points.add(new PointF(x, valueToY(point.getHumidity())));
            } else {
                points.add(new PointF(x, -1));
            }
        }
        postInvalidate();
    }
}
