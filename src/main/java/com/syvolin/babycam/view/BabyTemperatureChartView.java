/*
 * Draws a one-day temperature chart: five dashed grid rows with unit labels, a time axis, a row of
 * dots, a smoothed curve, a title and a "min ~ max" summary. setData is the entry point. It finds
 * min and max over readings flagged as existing and turns every sample into a PointF. The PointF's
 * x comes from the slot index and its y from the Celsius or Fahrenheit mapping, with -1 for a
 * missing reading. It then requests a redraw. onDraw uses only what setData left in points,
 * yLabels and summaryText. As the slide cursor's listener it also returns the point and the time
 * and value strings for a slot index. All geometry comes from dimension resources and the display
 * width, not from the view's measured size.
 */
package com.syvolin.babycam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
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

public class BabyTemperatureChartView extends RelativeLayout implements BabyChartSlideCursorView.ChartSlideProgressListener {
    private Context context;
    /**
     * Set at the start of each onDraw so drawSummary, which takes no canvas, can draw on it.
     */
    private Canvas currentCanvas;
    /**
     * Full display width in pixels, used as the chart width for x positions, grid lines and
     * right-aligned text.
     */
    private int screenWidth;
    private int dp1;
    private int dp2;
    private int dp19;
    private int dp20;
    private int dp38;
    private int dp100;
    private int dp158;

    private int margin189;
    private int margin170;
    private int margin30;
    private int margin20;
    private int margin5;

    private Paint gridPaint;
    private Paint axisLabelPaint;
    private Paint timeLabelPaint;
    private Paint dotPaint;
    private Paint curvePaint;
    private Paint titlePaint;
    private Paint valueLabelPaint;

    /**
     * Number of evenly spaced dots drawn under the curve, independent of how many samples there
     * are.
     */
    private int pointCount = 13;
    /**
     * Slot count of a whole day; slot i is placed at fraction i / timeSlotCount of the plot width.
     */
    private int timeSlotCount = BabyChartSlideCursorView.maxProgress;
    private int minTemperature = 0;
    private int maxTemperature = 0;
    /**
     * One entry per sample, in sample order; y == -1 marks a slot with no valid reading.
     */
    private List<PointF> points = new ArrayList<>();
    /**
     * Kept so getLabels can read the raw value of a slot.
     */
    private List<EnvironmentReportData.TemperatureData> samples;

    private float labelTextSize;
    private float titleTextSize;
    private String temperatureUnit;

    private String summaryText = "0~0 ℃";

    /**
     * 0 selects Fahrenheit labels and mapping; every other value selects Celsius.
     */
    private int scaleMode = 1;

    /**
     * Top-to-bottom order, matching the four labelled grid lines drawn by drawGridLines.
     */
    private String[] celsiusLabels = new String[]{"30", "20", "10", "0"};
    private String[] fahrenheitLabels = new String[]{"90", "60", "30", "0"};

    private String[] yLabels = celsiusLabels;

    private String[] timeLabels = new String[]{"00:00AM", "06:00AM", "12:00PM", "06:00PM", "12:00AM"};

    public BabyTemperatureChartView(Context context) {
        this(context, null);
    }

    public BabyTemperatureChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BabyTemperatureChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // A ViewGroup skips onDraw by default; without this call nothing in this view would be
        // painted.
        setWillNotDraw(false);
        setDrawingCacheEnabled(true);
        // Must run before initPaints, which reads the text sizes and dp1/dp2 stroke widths loaded
        // here.
        loadDimensions();
        initPaints();

        // With null samples this only sets Celsius mode and empties points, so the first draw
        // shows the grid and the default summary without a curve.
        setData(null, 1);

        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                Log.d("BabyTemperatureView", "BabyTemperatureChartView onViewAttachedToWindow");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                Log.d("BabyTemperatureView", "BabyTemperatureChartView onViewDetachedFromWindow");
                // Frees the drawing cache enabled in the constructor once the view leaves the
                // window.
                destroyDrawingCache();
            }
        });
    }

    private void loadDimensions() {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        dp1 = getResources().getDimensionPixelSize(R.dimen.height_1dp);
        dp2 = getResources().getDimensionPixelSize(R.dimen.height_2dp);
        dp19 = getResources().getDimensionPixelSize(R.dimen.height_19dp);
        dp20 = getResources().getDimensionPixelSize(R.dimen.height_20dp);
        dp38 = getResources().getDimensionPixelSize(R.dimen.height_38dp);
        dp100 = getResources().getDimensionPixelSize(R.dimen.height_100dp);
        dp158 = getResources().getDimensionPixelSize(R.dimen.height_158dp);

        margin5 = getResources().getDimensionPixelSize(R.dimen.layout_margin_5dp);
        margin20 = getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp);
        margin30 = getResources().getDimensionPixelSize(R.dimen.layout_margin_30dp);
        margin170 = getResources().getDimensionPixelSize(R.dimen.layout_margin_170dp);
        margin189 = getResources().getDimensionPixelSize(R.dimen.layout_margin_189dp);

        labelTextSize = getResources().getDimensionPixelSize(R.dimen.font_size_10sp);
        titleTextSize = getResources().getDimensionPixelSize(R.dimen.font_size_16sp);
    }

    private void initPaints() {
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(getResources().getColor(R.color.color_646464));
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setTextSize(titleTextSize);

        valueLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valueLabelPaint.setColor(getResources().getColor(R.color.color_9B9B9B));
        valueLabelPaint.setStyle(Paint.Style.FILL);
        valueLabelPaint.setTextSize(titleTextSize);

        axisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisLabelPaint.setColor(getResources().getColor(R.color.color_9B9B9B));
        axisLabelPaint.setStyle(Paint.Style.FILL);
        axisLabelPaint.setTextSize(labelTextSize);

        timeLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeLabelPaint.setColor(getResources().getColor(R.color.color_4A4A4A));
        timeLabelPaint.setStyle(Paint.Style.FILL);
        timeLabelPaint.setTextSize(labelTextSize);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(getResources().getColor(R.color.color_4DB6B6B6));
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(dp1);
        // Dashes of 10px on, 10px off.
        gridPaint.setPathEffect(new DashPathEffect(new float[]{10, 10, 10, 10}, 0));

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(getResources().getColor(R.color.color_CFCFCF));
        dotPaint.setStyle(Paint.Style.FILL);

        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setColor(getResources().getColor(R.color.color_0EA197));
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(dp2);
    }

    /**
     * Uses the exact glyph bounds of the given string, so the height differs for strings with and
     * without descenders.
     */
    private int measureTextHeight(Paint paint, String text) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    private int measureTextWidth(Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw order matters only for overlap: grid and labels first, then the curve on top of
        // them.
        currentCanvas = canvas;

        drawGridLines(canvas);
        drawYLabels(canvas);

        drawXLabels(canvas);
        drawDots(canvas);

        drawCurves(canvas);
        drawTitle(canvas);
        drawSummary();
    }

    /**
     * Any scale mode other than 0 is treated as Celsius. Min and max come only from valid samples;
     * when none are valid they are 0.
     */
    public void setData(List<EnvironmentReportData.TemperatureData> samples, int scaleMode) {
        this.scaleMode = scaleMode;
        // Points are rebuilt on every call, but with null samples min, max and summaryText keep
        // their previous values.
        points.clear();

        this.samples = samples;
        if (samples == null) {
            return;
        }

        // Values are used as given in both modes; only labels, unit and y mapping depend on
        // scaleMode.
        minTemperature = 0;
        maxTemperature = 0;
        boolean isFirst = true;
        for (EnvironmentReportData.TemperatureData sample : samples) {
            if (!sample.getExist()) {
                continue;
            }

            // The first existing reading seeds both bounds, so a day with no valid readings
            // reports 0 ~ 0.
            if (isFirst) {
                minTemperature = sample.getTemperature();
                maxTemperature = sample.getTemperature();
                isFirst = false;
            }

            if (sample.getTemperature() > maxTemperature) {
                maxTemperature = sample.getTemperature();
            }
            if (sample.getTemperature() < minTemperature) {
                minTemperature = sample.getTemperature();
            }
        }

        temperatureUnit = getResources().getString(R.string.baby_camerasetting_temperatureunit_adjust_value2);

        if (this.scaleMode == 0) {
            temperatureUnit = getResources().getString(R.string.baby_camerasetting_temperatureunit_adjust_value1);
            yLabels = fahrenheitLabels;

            for (int i = 0; i < samples.size(); i++) {
                // Example: i = 0 lands on margin30, i = timeSlotCount on screenWidth - margin30,
                // and i = timeSlotCount / 2 at the centre. The multiplication is done before the
                // integer division, so positions truncate rather than accumulate rounding.
                int offsetX = margin30 + (screenWidth - margin30 * 2) * i / timeSlotCount;
                EnvironmentReportData.TemperatureData point = samples.get(i);

                // a y of -1 marks a slot without a valid reading
                if (point.getExist()) {
                    points.add(new PointF(offsetX, valueToYFahrenheit(point.getTemperature())));
                } else {
                    points.add(new PointF(offsetX, -1));
                }
            }

        } else {
            yLabels = celsiusLabels;

            for (int i = 0; i < samples.size(); i++) {
                int offsetX = margin30 + (screenWidth - margin30 * 2) * i / timeSlotCount;
                EnvironmentReportData.TemperatureData point = samples.get(i);

                if (point.getExist()) {
                    points.add(new PointF(offsetX, valueToYCelsius(point.getTemperature())));
                } else {
                    points.add(new PointF(offsetX, -1));
                }
            }
        }

        // The unit string is refreshed here from resources, so it is set only after the first
        // non-null setData.
        summaryText = minTemperature + " ~ " + maxTemperature + " " + temperatureUnit;

        // postInvalidate lets this be called off the UI thread; onDraw then reads the rebuilt
        // points.
        postInvalidate();
    }

    // Maps a temperature onto the grid rows, interpolating linearly between the labelled lines.
    private int valueToYCelsius(int temperature) {
        // The chart area starts dp100 below the top, leaving room for the title and summary.
        int offsetY = dp100;
        if (temperature >= 50) {
            offsetY += 0;
        } else if (temperature < 50 && temperature > 30) {
            // Multiplying before dividing keeps precision: 40 degrees gives dp20 - dp20 * 10 / 20
            // = half of dp20 below the top of the plot.
            offsetY += dp20 - dp20 * (temperature - 30) / 20;
        } else if (temperature == 30) {
            offsetY += dp20 + dp1;
        } else if (temperature < 30 && temperature > 20) {
            // Example: 25 degrees gives dp20 + dp1 + dp38 - dp38 * 5 / 10, halfway down the band
            // between the 30 and 20 positions.
            offsetY += dp20 + dp1 + dp38 - dp38 * (temperature - 20) / 10;
        } else if (temperature == 20) {
            offsetY += dp20 + dp1 * 2 + dp38;
        } else if (temperature < 20 && temperature > 10) {
            offsetY += dp20 + dp1 * 2 + dp38 * 2 - dp38 * (temperature - 10) / 10;
        } else if (temperature == 10) {
            offsetY += dp20 + dp1 * 3 + dp38 * 2;
        } else if (temperature < 10 && temperature > 0) {
            offsetY += dp20 + dp1 * 3 + dp38 * 3 - dp38 * (temperature) / 10;
        } else if (temperature == 0) {
            offsetY += dp20 + dp1 * 4 + dp38 * 3;
        } else if (temperature < 0 && temperature > -20) {
            // The band below 0 is only dp19 tall and spans 20 degrees, so -10 lies dp19 / 2 below
            // the zero position.
            offsetY += dp20 + dp1 * 4 + dp38 * 3 + dp19 * (0 - temperature) / 20;
        } else {
            // Readings of -20 and below all land on the same bottom offset.
            offsetY += dp158;
        }
        return offsetY;
    }

    /**
     * Same layout as valueToYCelsius, but the bands above 0 span 30 degrees (the half-height band
     * below 0 spans 20, as in Celsius); 110 and above pin to the top, and -20 or lower to the bottom.
     */
    private int valueToYFahrenheit(int temperature) {
        int offsetY = dp100;
        if (temperature >= 110) {
            offsetY += 0;
        } else if (temperature < 110 && temperature > 90) {
            offsetY += dp20 - dp20 * (temperature - 90) / 20;
        } else if (temperature == 90) {
            offsetY += dp20 + dp1;
        } else if (temperature < 90 && temperature > 60) {
            // Example: 75 degrees gives dp20 + dp1 + dp38 - dp38 * 15 / 30, halfway between the 90
            // and 60 positions.
            offsetY += dp20 + dp1 + dp38 - dp38 * (temperature - 60) / 30;
        } else if (temperature == 60) {
            offsetY += dp20 + dp1 * 2 + dp38;
        } else if (temperature < 60 && temperature > 30) {
            offsetY += dp20 + dp1 * 2 + dp38 * 2 - dp38 * (temperature - 30) / 30;
        } else if (temperature == 30) {
            offsetY += dp20 + dp1 * 3 + dp38 * 2;
        } else if (temperature < 30 && temperature > 0) {
            offsetY += dp20 + dp1 * 3 + dp38 * 3 - dp38 * (temperature) / 30;
        } else if (temperature == 0) {
            offsetY += dp20 + dp1 * 4 + dp38 * 3;
        } else if (temperature < 0 && temperature > -20) {
            offsetY += dp20 + dp1 * 4 + dp38 * 3 + dp19 * (0 - temperature) / 20;
        } else {
            // Readings of -20 and below all land on the same bottom offset, as in Celsius.
            offsetY += dp158;
        }

        return offsetY;
    }

    private void drawTitle(Canvas canvas) {
        String title = getResources().getString(R.string.baby_report_temperature);
        canvas.drawText(title, margin20, margin20 + measureTextHeight(titlePaint, title), titlePaint);
    }

    private void drawYLabels(Canvas canvas) {
        int x = margin5;
        // Each baseline sits half a text height above its grid line, so the number reads just over
        // the line it names.
        canvas.drawText(yLabels[0], x, dp100 + dp20 - measureTextHeight(axisLabelPaint, yLabels[0]) / 2, axisLabelPaint);
        canvas.drawText(yLabels[1], x, dp100 + dp20 + dp1 + dp38 - measureTextHeight(axisLabelPaint, yLabels[1]) / 2, axisLabelPaint);
        canvas.drawText(yLabels[2], x, dp100 + dp20 + dp1 * 2 + dp38 * 2 - measureTextHeight(axisLabelPaint, yLabels[2]) / 2, axisLabelPaint);
        canvas.drawText(yLabels[3], x, dp100 + dp20 + dp1 * 3 + dp38 * 3 - measureTextHeight(axisLabelPaint, yLabels[3]) / 2, axisLabelPaint);
    }

    private void drawSummary() {
        int marginRight = margin20;
        int y = margin20;
        // Right-aligned to screenWidth - margin20; the baseline is pushed down by the text height
        // so the text's top is near margin20.
        currentCanvas.drawText(summaryText, screenWidth - measureTextWidth(valueLabelPaint, summaryText) - marginRight,
                y + measureTextHeight(valueLabelPaint, summaryText), valueLabelPaint);
    }

    private void drawXLabels(Canvas canvas) {
        // All five time labels share one baseline, margin170 below the start of the chart area.
        int y = dp100 + margin170 + measureTextHeight(timeLabelPaint, timeLabels[0]);

        // Centres the first label on margin30, the x of slot 0.
        int x0 = margin30 - measureTextWidth(timeLabelPaint, timeLabels[0]) / 2;
        canvas.drawText(timeLabels[0], x0, y, timeLabelPaint);

        // Places the last label so its centre is at screenWidth - margin30, the x of the final
        // slot.
        int x4 = screenWidth - (margin30 - measureTextWidth(timeLabelPaint, timeLabels[4]) / 2) - measureTextWidth(timeLabelPaint, timeLabels[4]);
        canvas.drawText(timeLabels[4], x4, y, timeLabelPaint);

        int x2 = (screenWidth - measureTextWidth(timeLabelPaint, timeLabels[2])) / 2;
        canvas.drawText(timeLabels[2], x2, y, timeLabelPaint);

        // Centres the second label in the free space between the end of the first label and the
        // start of the centred third one.
        int x1 = x0 + measureTextWidth(timeLabelPaint, timeLabels[0]) + (x2 - x0 - measureTextWidth(timeLabelPaint, timeLabels[0]) -
                measureTextWidth(timeLabelPaint, timeLabels[1])) / 2;
        canvas.drawText(timeLabels[1], x1, y, timeLabelPaint);

        // Mirrors x1: centres the fourth label between the right edge of the centred label (screen
        // centre plus half its width) and the start of the last label.
        int x3 = x2 + measureTextWidth(timeLabelPaint, timeLabels[2]) + (x4 - screenWidth / 2 - measureTextWidth(timeLabelPaint, timeLabels[2]) / 2 -
                measureTextWidth(timeLabelPaint, timeLabels[3])) / 2;
        canvas.drawText(timeLabels[3], x3, y, timeLabelPaint);
    }

    private void drawDots(Canvas canvas) {
        int radius = dp2;
        int x = margin30 - radius;
        int y = dp100 + margin189 + radius;

        for (int i = 0; i < pointCount; i++) {
            // Dot i's centre is margin30 + i * (gap + 2r), with gap = (screenWidth - 2 * margin30
            // - 2r * (pointCount - 1)) / (pointCount - 1). So dot 0 sits at margin30 and dot 12 at
            // screenWidth - margin30, less any remainder lost to integer division.
            canvas.drawCircle(x + radius + (screenWidth - x * 2 - radius * 2 * pointCount) / (pointCount - 1) * i + radius * 2 * i,
                    y, radius, dotPaint);
        }
    }

    private void drawGridLines(Canvas canvas) {
        // Row spacing here must stay in step with the offsets used by valueToYCelsius,
        // valueToYFahrenheit and drawYLabels.
        int offset = dp100 + dp20;
        canvas.drawLine(0, offset, screenWidth, offset, gridPaint);
        offset += dp1 + dp38;
        canvas.drawLine(0, offset, screenWidth, offset, gridPaint);
        offset += dp1 + dp38;
        canvas.drawLine(0, offset, screenWidth, offset, gridPaint);
        offset += dp1 + dp38;
        canvas.drawLine(0, offset, screenWidth, offset, gridPaint);
        // The last row is only dp19 below, giving the shorter band for temperatures under 0.
        offset += dp1 + dp19;
        canvas.drawLine(0, offset, screenWidth, offset, gridPaint);
    }

    /**
     * Maps a slot index to a clock string; slots per hour is timeSlotCount / hoursInDay, and the
     * minute is the slot remainder times segmentCount. Minutes under 10 print as a single digit.
     */
    private String formatTime(int slotIndex) {
        // hoursInDay and segmentCount come from the cursor view; slots per hour is their integer
        // quotient, so timeSlotCount should divide evenly.
        int hour = slotIndex / (timeSlotCount / BabyChartSlideCursorView.hoursInDay);
        int minute = slotIndex % (timeSlotCount / BabyChartSlideCursorView.hoursInDay) * BabyChartSlideCursorView.segmentCount;

        // The slot one past the last hour maps to "12:00 AM", the end-of-day midnight.
        if (hour == BabyChartSlideCursorView.hoursInDay) {
            return "12:00 AM";
        }

        if (hour >= 12) {
            if (hour == 12) {
                return "12:" + (minute > 0 ? minute : "00") + " PM";
            }

            // Example: with 4 slots per hour, slot 53 gives hour 13 and remainder 1, printed as
            // "1:" followed by segmentCount and " PM".
            return (hour - 12) + ":" + (minute > 0 ? minute : "00") + " PM";
        }

        if (hour >= 10) {
            return hour + ":" + (minute > 0 ? minute : "00") + " AM";
        } else {
            // Hours 0 to 9 get a leading zero, so midnight at the start of the day prints "00:00
            // AM".
            return "0" + hour + ":" + (minute > 0 ? minute : "00") + " AM";
        }
    }

    // Draws one smooth path per run of valid points; a gap (y == -1) ends the current path.
    private void drawCurves(Canvas canvas) {
        if (points.size() == 0) {
            return;
        }

        ArrayList<Path> pathList = new ArrayList<>();
        Path currentPath = new Path();

        PointF startPoint = new PointF();
        PointF endPoint = new PointF();
        boolean isNeedMove = true;

        // Walks consecutive pairs, so the last point is reached only as an end point.
        for (int i = 0; i < points.size() - 1; i++) {
            startPoint = points.get(i);
            if (startPoint.y == -1) {
                if (isNeedMove) {
                    continue;
                }

                pathList.add(currentPath);
                isNeedMove = true;
                continue;
            }

            // A run starts at the first valid point after a gap; a lone valid point between gaps
            // gets only a moveTo and draws nothing.
            if (isNeedMove) {
                currentPath = new Path();
                currentPath.moveTo(startPoint.x, startPoint.y);
                isNeedMove = false;
            }

            endPoint = points.get(i + 1);
            if (endPoint.y == -1) {
                if (isNeedMove) {
                    continue;
                }

                pathList.add(currentPath);
                isNeedMove = true;
                continue;
            }

            PointF controlPoint1 = new PointF();
            PointF controlPoint2 = new PointF();

            // Both control points share the midpoint x, one at each end's height, so every segment
            // leaves and arrives horizontally and consecutive segments join smoothly.
            controlPoint1.y = startPoint.y;
            controlPoint1.x = (startPoint.x + endPoint.x) / 2;

            controlPoint2.y = endPoint.y;
            controlPoint2.x = (startPoint.x + endPoint.x) / 2;

            currentPath.cubicTo(controlPoint1.x, controlPoint1.y, controlPoint2.x, controlPoint2.y, endPoint.x, endPoint.y);
            // Starts a new contour at the end point, which is where the pen already is after
            // cubicTo.
            currentPath.moveTo(endPoint.x, endPoint.y);
        }

        // Adds the run still open when the loop ends.
        pathList.add(currentPath);

        for (Path path : pathList) {
            canvas.drawPath(path, curvePaint);
        }
    }

    @Override
    public PointF getCursorPoint(int index) {
        // Returns null before any non-empty data has been set; callers need to handle that.
        if (points.size() == 0) {
            return null;
        }

        if (index >= points.size()) {
            // Indices past the end clamp to the last point, which may itself be a gap with y ==
            // -1.
            return points.get(points.size() - 1);
        }

        return points.get(index);
    }

    @Override
    public String[] getLabels(int index) {
        String time;
        String temperature;

        if (samples != null && !samples.isEmpty()) {
            time = formatTime(index);
            String unit = temperatureUnit;
            EnvironmentReportData.TemperatureData point;

            // Clamps to the last sample the same way getCursorPoint does. An empty list is
            // handled like no data above.
            if (samples.size() <= index) {
                point = samples.get(samples.size() - 1);
            } else {
                point = samples.get(index);
            }

            if (point.getExist()) {
                // Only the raw number and unit are shown; a missing reading yields an empty value
                // string while the time is still shown.
                temperature = point.getTemperature() + " " + unit;
            } else {
                temperature = "";
            }

        } else {
            time = "--:--";
            temperature = "";
        }

        return new String[]{time, temperature};
    }

}
