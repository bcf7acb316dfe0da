/*
 * Draws a draggable time cursor for a chart: two centred text labels, a white surface whose top
 * edge bulges up around the cursor, a gradient inside that surface, a dashed vertical line, a
 * shadowed handle dot and a highlight on the chart point. Dragging goes through a fully
 * transparent SeekBar laid over the handle row; each progress change is stored and triggers a
 * redraw. On each draw a ChartSlideProgressListener, when set, turns the progress into the
 * cursor's chart point and both label strings, and a null point skips the frame. Without a
 * listener, the defaults from initDimensions and the field initialisers are drawn.
 */
package com.syvolin.babycam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.syvolin.babycam.R;
import com.syvolin.base.util.ScreenUtil2;

import java.util.ArrayList;
import java.util.List;

public class BabyChartSlideCursorView extends RelativeLayout {


    /**
     * Defaults shown until a listener supplies labels in onDraw.
     */
    private String topLabel = "12 ℃";
    private String bottomLabel = "10:20 AM";
    private String[] labelArray = new String[]{"10:20 AM", "12 ℃"};

    private Context context;

    private Paint labelPaint;
    private Paint subLabelPaint;
    //小白点
    private Paint dotPaint;
    private ChartSlideProgressListener progressListener;


    /**********画笔**********/
    private Paint dashPaint;
    private Paint gradientPaint;
    private Paint curvePaint;
    private Paint cursorPaint;
    private SeekBar seekBar;

    //Adjust based on UI
    //View宽度
    private int viewWidth;
    //线宽
    private int strokeWidth;
    private int dotRadius;
    private int height19;
    private int height20;
    //底部间距
    private int bottomMargin;
    private int height38;
    //剪切区域上边
    private int chartTop;
    //剪切区域下边
    private int chartBaseline;
    //剪切区域下边
    private int chartBottom;
    //阴影
    private int shadowOffset;
    private int smallMargin;
    //间距
    private int labelMargin;
    private int horizontalMargin;
    //渐变透明背景 离上部的间距
    private int gradientOffset;
    //文字大小
    private float labelTextSize;

    private int progress;
    /**
     * x places the line, curve and handle; y places the highlight, and -1 hides it.
     */
    private PointF cursorPoint;//对应图表上的点

    private boolean cursorVisible;

    public static int hoursInDay = 24;
    public static int segmentCount = 5;

    /**
     * SeekBar range 0..288; each step reaches the listener as the progress value.
     */
    public static int maxProgress = 144 * 2;


    public BabyChartSlideCursorView(Context context) {
        this(context, null);
    }


    public BabyChartSlideCursorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private String[] timeLabels = new String[]{"00:00AM", "06:00AM", "12:00AM", "06:00PM", "12:00PM"};

    public BabyChartSlideCursorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setWillNotDraw(false);
        initDimensions();
        initPaints();
        initSeekBar(context);
    }

    private void initSeekBar(Context context) {
        seekBar = new SeekBar(context.getApplicationContext());
        seekBar.setBackground(null);
        // Starts full width with height 2*dotRadius; updateSeekBarLayout later narrows it to the
        // horizontal margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth, 2 * dotRadius);
        // Top edge at chartBaseline + shadowOffset, so the bar's vertical centre matches the
        // centre of the handle dot drawn in drawCursorDot.
        params.topMargin = chartBaseline + shadowOffset;
        seekBar.setLayoutParams(params);
        seekBar.setMax(maxProgress);
        seekBar.setProgress(progress);
        // Alpha 0 hides the SeekBar while it still takes touches, so the drawn handle appears to
        // be dragged.
        seekBar.setAlpha((float) 0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("BabyHumidityChartView", "onProgressChanged : progress =" + progress);
                // Stores the value and redraws; the listener is consulted only in onDraw.
                BabyChartSlideCursorView.this.progress = progress;
                postInvalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        this.addView(seekBar);
    }

    private void drawTopLabel(Canvas canvas) {

        // The baseline lies below the bottom label's baseline by this text's height plus
        // smallMargin, so this text is drawn under the other one, horizontally centred.
        canvas.drawText(topLabel, (viewWidth - measureTextWidth(labelPaint, topLabel)) / 2, measureTextHeight(subLabelPaint, topLabel) + measureTextHeight(labelPaint, topLabel) + 2 * labelMargin + smallMargin, labelPaint);

    }

    private void initDimensions() {
        // Reads the context field, so the constructor must assign it before calling this.
        viewWidth = ScreenUtil2.getShortSide(context);

        strokeWidth = getResources().getDimensionPixelSize(R.dimen.height_1dp);
        shadowOffset = getResources().getDimensionPixelSize(R.dimen.height_2dp);
        dotRadius = getResources().getDimensionPixelSize(R.dimen.height_12dp);
        height19 = getResources().getDimensionPixelSize(R.dimen.height_19dp);
        height20 = getResources().getDimensionPixelSize(R.dimen.height_20dp);
        bottomMargin = getResources().getDimensionPixelSize(R.dimen.height_30dp);
        height38 = getResources().getDimensionPixelSize(R.dimen.height_38dp);
        chartTop = getResources().getDimensionPixelSize(R.dimen.height_100dp);
        chartBaseline = getResources().getDimensionPixelSize(R.dimen.height_300dp);
        chartBottom = getResources().getDimensionPixelSize(R.dimen.height_345dp);
        smallMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp);
        labelMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp);
        horizontalMargin = getResources().getDimensionPixelSize(R.dimen.layout_margin_30dp);
        gradientOffset = getResources().getDimensionPixelSize(R.dimen.layout_margin_189dp);
        labelTextSize = getResources().getDimensionPixelSize(R.dimen.font_size_16sp);
        float x = horizontalMargin;
        // Default cursor y stacks fixed dimensions below chartTop; it is used only until a
        // listener supplies a point.
        float y = chartTop + this.height20 + height19 + 3 * height38 + 4 * strokeWidth;
        cursorPoint = new PointF(x, y);
    }

    private void drawBottomLabel(Canvas canvas) {

        // drawText takes the baseline, so y = text height + 2*labelMargin puts the top of the
        // glyphs about 2*labelMargin below the view's top.
        canvas.drawText(bottomLabel, (viewWidth - measureTextWidth(subLabelPaint, bottomLabel)) / 2, measureTextHeight(subLabelPaint, bottomLabel) + 2 * labelMargin, subLabelPaint);
    }

    private void initPaints() {
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        labelPaint.setColor(getResources().getColor(R.color.color_4A4A4A));
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize(labelTextSize);


        subLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        subLabelPaint.setColor(getResources().getColor(R.color.color_4A4A4A));
        subLabelPaint.setStyle(Paint.Style.FILL);
        subLabelPaint.setTextSize(labelTextSize);

        /**********分割线**********/
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(getResources().getColor(R.color.color_F8F8F8));
        dotPaint.setStyle(Paint.Style.FILL);
        // Soft shadow blurred by dotRadius and offset right and down by shadowOffset.
        dotPaint.setShadowLayer(dotRadius, shadowOffset, shadowOffset, getResources().getColor(R.color.black15));
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Dashes 15 px on and 10 px off.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{15, 10, 15, 10}, 0));
        dashPaint.setColor(getResources().getColor(R.color.color_800EA197));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(strokeWidth);

        /**********分割线**********/
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(getResources().getColor(R.color.color_0EA197));
        cursorPaint.setStyle(Paint.Style.FILL);

        /**********分割线**********/
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint.setColor(getResources().getColor(R.color.white));
        gradientPaint.setStyle(Paint.Style.FILL);
        // Gradient runs from the curve's peak height down to chartBottom and clamps outside that
        // span.
        Shader gradientShader = new LinearGradient(0, chartTop + gradientOffset + 2 * shadowOffset, 0, chartBottom, getResources().getColor(R.color.color_4DB6B6B6), getResources().getColor(R.color.transparent), Shader.TileMode.CLAMP);
        gradientPaint.setShader(gradientShader);


        /**********分割线**********/
        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setColor(getResources().getColor(R.color.white));
        curvePaint.setStyle(Paint.Style.FILL);

    }


    // 绘制曲线
    private void drawCurve(Canvas canvas) {

        // Peak of the bulge, gradientOffset plus two shadow offsets below chartTop; also the top
        // of the gradient rectangle.
        int curveTop = chartTop + gradientOffset + 2 * shadowOffset;
        int curveBottom = chartBottom;
        int baseLine = chartBaseline;
        Path curvePath = new Path();
        curvePath.moveTo(0, baseLine);
        // Flat edge up to 2*dotRadius left of the cursor, where the bulge begins.
        curvePath.lineTo(cursorPoint.x - 2 * dotRadius, baseLine);

        List<PointF> points = new ArrayList<>();
        points.add(new PointF(cursorPoint.x - 2 * dotRadius, baseLine));
        // Left foot, peak at the cursor x, right foot: the bulge is 4*dotRadius wide.
        points.add(new PointF(cursorPoint.x, curveTop));
        points.add(new PointF(cursorPoint.x + 2 * dotRadius, baseLine));

        PointF p1, p2, c1, c2;
        for (int i = 0; i < points.size() - 1; i++) {
            p1 = points.get(i);
            p2 = points.get(i + 1);
            float midX = (p1.x + p2.x) / 2;
            c1 = new PointF();
            c2 = new PointF();
            // Control points at each segment's mid x with the endpoints' heights give flat
            // tangents at the feet and the peak, making a smooth hump.
            c1.y = p1.y;
            c1.x = midX;
            c2.y = p2.y;
            c2.x = midX;
            curvePath.cubicTo(c1.x, c1.y, c2.x, c2.y, p2.x, p2.y);
        }
        curvePath.lineTo(viewWidth, baseLine);
        curvePath.lineTo(viewWidth, curveBottom);
        // Closing along chartBottom turns the edge into a filled white shape from the curve
        // downward.
        curvePath.lineTo(0, curveBottom);
        curvePath.close();
        canvas.drawPath(curvePath, curvePaint);


        Path gradientPath = new Path();
        gradientPath.moveTo(0, curveTop);
        gradientPath.lineTo(viewWidth, curveTop);
        gradientPath.lineTo(viewWidth, curveBottom);
        gradientPath.lineTo(0, curveBottom);
        gradientPath.close();
        //Android4.4以上支持op
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Clips the gradient rectangle to the white shape so the shading follows the bulge; on
            // older versions the whole rectangle is filled.
            gradientPath.op(curvePath, Path.Op.INTERSECT);
        }
        canvas.drawPath(gradientPath, gradientPaint);


    }

    private void drawCursorLine(Canvas canvas) {

        // Runs from chartTop down to the centre of the handle dot.
        canvas.drawLine(cursorPoint.x, chartTop, cursorPoint.x, chartBaseline + shadowOffset + dotRadius, dashPaint);
    }

    private void drawCursorDot(Canvas canvas) {

        // Centre y = chartBaseline + shadowOffset + dotRadius, the middle of the SeekBar row.
        canvas.drawCircle(cursorPoint.x, chartBaseline + shadowOffset + dotRadius, dotRadius, dotPaint);
    }

    private void drawCursorHighlight(Canvas canvas) {
        if (cursorPoint.y != -1) {
            // Radius is 2*shadowOffset.
            canvas.drawCircle(cursorPoint.x, cursorPoint.y, 2 * shadowOffset, cursorPaint);
        }
    }

    public int measureTextWidth(Paint paint, String value) {
        // Truncates the measured advance width to whole pixels.
        int stringWidth = (int) paint.measureText(value);
        return stringWidth;
    }


    public void updateSeekBarLayout() {
        // Width and left margin subtract the SeekBar's left padding from horizontalMargin so its
        // track starts horizontalMargin from the left edge, e.g. margin 90 and padding 48 give
        // leftMargin 42.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewWidth - 2 * (horizontalMargin - seekBar.getPaddingLeft()), 2 * dotRadius);
        params.topMargin = chartBaseline + shadowOffset;
        params.leftMargin = horizontalMargin - seekBar.getPaddingLeft();
        params.bottomMargin = bottomMargin;
        seekBar.setLayoutParams(params);
    }

    //测量text的高度
    public int measureTextHeight(Paint paint, String value) {
        Rect bounds = new Rect();
        // Uses the bounds of this string's glyphs, so the height varies with its characters rather
        // than following font metrics.
        paint.getTextBounds(value, 0, value.length(), bounds);
        int height = bounds.height();
        return height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("BabyHumidityChartView", "BabyChartSlideCursorView onDraw");
        if (progressListener != null) {
            // A null point returns before any of this view's own drawing.
            if ((cursorPoint = progressListener.getCursorPoint(progress)) == null) return;
            // Index 0 becomes the bottom label and index 1 the top label, so the array needs at
            // least two entries.
            labelArray = progressListener.getLabels(progress);
            bottomLabel = labelArray[0];
            topLabel = labelArray[1];
        }
        // The curve is drawn after the labels and before the cursor line, dot and highlight, which
        // therefore appear over the white surface.
        drawBottomLabel(canvas);
        drawTopLabel(canvas);
        drawCurve(canvas);
        drawCursorLine(canvas);
        drawCursorDot(canvas);
        drawCursorHighlight(canvas);
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
        // Every redraw request also re-applies the SeekBar layout, so its margins follow the
        // current padding.
        updateSeekBarLayout();
    }

    public void setChartSlideProgressListener(ChartSlideProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface ChartSlideProgressListener {
        /**
         * Returns the chart point for a progress value, or null to skip drawing; a y of -1 hides
         * the highlight.
         */
        PointF getCursorPoint(int progress);

        /**
         * Returns the bottom label first and the top label second.
         */
        String[] getLabels(int progress);
    }

}
