/*
 * Draws a five-axis radar chart. It has a ten-ring pentagon grid with spokes, a text label at each
 * outer vertex, a filled value polygon and a shaded wedge over the selected axis. Each value runs
 * from 0 at the center to 100 at the outer ring. Labels come from five styled attributes read once
 * in the constructor, and the widest of them sets the margin between the grid and the view edge.
 * onDraw stores each value vertex in points, and setSelectDimension reads those positions to aim
 * its gradient, so a selection made before the first draw aims at (0,0). A listener is told once,
 * when the first draw finishes.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;

public class SpiderView extends View {
    /**
     * Full line height of the label font (bottom minus top). It is the floor for labelMaxWidth and
     * is used to center label text vertically on its anchor.
     */
    int textHeight;
    /**
     * Per-axis values in label order; onDraw scales each by r / 100, so 100 reaches the outer ring
     * and 50 the fifth ring.
     */
    private int[] values = new int[5];
    private String[] dimensionNames = new String[5];
    private int[] labelColors = new int[5];
    private Paint gridPaint;
    private Paint labelPaint;
    private Paint valuePaint;
    private Paint pointPaint;
    private Paint shadePaint;
    /**
     * Five reused vertex positions of the value polygon, rewritten on every draw and read by
     * setSelectDimension as the gradient end.
     */
    private ArrayList<PointF> points = new ArrayList<>();
    private Path gridPath;
    private Path valuePath;
    private Path shadePath;
    /**
     * Starts at 0, so the first wedge is shaded before any selection; a value outside 0 to 4 adds
     * no wedge points and nothing is filled.
     */
    private int selectedIndex;
    /**
     * Stays null until a selection is made, so until then the wedge is filled with the plain color
     * set on shadePaint in initPaints.
     */
    private LinearGradient shader = null;
    /**
     * Label margin: the widest label or the text height, whichever is larger, plus 4dp; the grid
     * radius is half the width minus this.
     */
    private float labelMaxWidth;
    private Paint.FontMetricsInt fontMetrics;
    private OnFirstDrawListener firstDrawListener;
    /**
     * Ensures the listener fires after the first onDraw only; a listener set after that draw is
     * never called.
     */
    private boolean firstDrawDone = false;
    /**
     * Field initializers run after the View constructor, so getResources is ready here; these
     * colors span center to vertex at positions 0, 0.5 and 1.
     */
    int[] gradientColors = new int[]{getResources().getColor(R.color.white0), getResources().getColor(R.color.white30), getResources().getColor(R.color.white)};
    float[] gradientPositions = new float[]{0f, 0.5f, 1f};

    public interface OnFirstDrawListener {
        void onFirstDraw();
    }

    public SpiderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpiderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Indices 0 to 4 follow the attribute order in the SpiderView styleable; after recycle
        // nothing more is read from the array.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpiderView);
        dimensionNames[0] = a.getString(0);
        dimensionNames[1] = a.getString(1);
        dimensionNames[2] = a.getString(2);
        dimensionNames[3] = a.getString(3);
        dimensionNames[4] = a.getString(4);
        a.recycle();
        // Must run after the names are read, because it measures them to size the label margin.
        initPaints(context);
    }

    private void notifyFirstDraw() {
        if (firstDrawListener != null) {
            firstDrawListener.onFirstDraw();
        }
    }

    private void initPaints(Context context) {
        gridPaint = new Paint();
        pointPaint = new Paint();
        gridPath = new Path();
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(getResources().getColor(R.color.white40));
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(DensityUtil.dp(1f));
        gridPaint.setTypeface(Typeface.DEFAULT);

        pointPaint.setColor(getResources().getColor(R.color.white90));
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setAntiAlias(true);
        pointPaint.setStrokeWidth(DensityUtil.dp(1f));
        pointPaint.setTypeface(Typeface.DEFAULT);

        valuePath = new Path();
        valuePaint = new Paint();
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setColor(getResources().getColor(R.color.white40));
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(DensityUtil.sp2px(9));
        valuePaint.setStrokeWidth(DensityUtil.dp(1f));
        valuePaint.setTypeface(Typeface.DEFAULT);

        labelPaint = new Paint();
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(DensityUtil.sp2px(9));
        labelPaint.setTypeface(Typeface.DEFAULT);

        shadePaint = new Paint();
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setColor(getResources().getColor(R.color.blue));
        shadePaint.setAntiAlias(true);

        shadePath = new Path();

        fontMetrics = labelPaint.getFontMetricsInt();
        textHeight = fontMetrics.bottom - fontMetrics.top;

        for (int i = 0; i < dimensionNames.length; i++) {
            if (labelMaxWidth < labelPaint.measureText(dimensionNames[i])) {
                labelMaxWidth = labelPaint.measureText(dimensionNames[i]);
            }
        }
        // Keeps the margin at least one text line tall, so the labels above and below the grid
        // still have room when every name is short.
        if (labelMaxWidth < textHeight) {
            labelMaxWidth = textHeight;
        }
        labelMaxWidth += DensityUtil.dp(4);

        // Sets every label to the unselected color and adds the five PointF objects that onDraw
        // updates in place; this is the only place points grows.
        for (int i = 0; i < 5; i++) {
            labelColors[i] = getResources().getColor(R.color.white40);
            points.add(new PointF());
        }
    }

    /**
     * Only stores the values; nothing here invalidates the view, so they appear on the next draw.
     */
    public void setValues(int v1, int v2, int v3, int v4, int v5) {
        values[0] = v1;
        values[1] = v2;
        values[2] = v3;
        values[3] = v4;
        values[4] = v5;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both axes use half the width, so the chart is centered at (w/2, w/2) and sized by width
        // alone. Example: width 300 and a 40px margin give r 110 with rings 11px apart.
        float center = getWidth() / 2;
        float r = center - labelMaxWidth;
        float section = r / 10;
        gridPaint.setStyle(Paint.Style.STROKE);

        // 五个顶点从正上方 (270°) 开始，每隔 72° 一个
        for (int i = 0; i <= 10; i++) {
            // Ring i has radius i * section, so ring 0 collapses to the center and ring 10 is the
            // outer edge; the start point equals vertex 0, making the first lineTo zero length.
            gridPath.reset();
            gridPath.moveTo(center, center - i * section);
            for (int j = 0; j < 5; j++) {
                float x = (float) (center + section * i * Math.cos((270 + 72 * j) * Math.PI / 180));
                float y = (float) (center + section * i * Math.sin((270 + 72 * j) * Math.PI / 180));
                gridPath.lineTo(x, y);
                // Spokes and labels are drawn once, on the outer ring only.
                if (i == 10) {
                    canvas.drawLine(center, center, x, y, gridPaint);
                    AntsLog.d("SpiderView","dimensionName[" + j + "]=" + dimensionNames[j]);
                    float dx = 0;
                    float dy = 0;
                    // Vertices 1 and 4 lie on the upper sides, at 342° and 198°; their labels are
                    // pushed 3dp further out and 2dp down.
                    if (j == 1 || j == 4) {
                        dx = DensityUtil.dp(3f);
                        dy = DensityUtil.dp(2f);
                    }
                    // The anchor lies half the margin beyond the outer vertex. Subtracting half
                    // the text width centers the label horizontally, and adding textHeight/2 minus
                    // bottom turns the anchor into a baseline that centers it vertically.
                    x = (float) (center + (i * section + labelMaxWidth / 2 + dx) * Math.cos((270 + 72 * j) * Math.PI / 180)) - labelPaint.measureText(dimensionNames[j]) / 2;
                    y = (float) (center + (i * section + labelMaxWidth / 2 + dx) * Math.sin((270 + 72 * j) * Math.PI / 180)) + textHeight / 2 - fontMetrics.bottom + dy;
                    labelPaint.setColor(labelColors[j]);
                    canvas.drawText(dimensionNames[j], x, y, labelPaint);
                }
            }
            gridPath.close();
            canvas.drawPath(gridPath, gridPaint);
        }
        // The paint switches to fill for the center dot; the stroke style is restored by the reset
        // at the top of the next onDraw.
        gridPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center, center, DensityUtil.dp(1f), gridPaint);

        valuePath.reset();
        // Starts at vertex 0's value point, which the first lineTo in the loop repeats.
        valuePath.moveTo(center, center - values[0] * r / 100);

        for (int j = 0; j < 5; j++) {
            float x = (float) (center + values[j] * r / 100 * Math.cos((270 + 72 * j) * Math.PI / 180));
            float y = (float) (center + values[j] * r / 100 * Math.sin((270 + 72 * j) * Math.PI / 180));
            // Saved for setSelectDimension, which aims its gradient at these positions.
            points.get(j).set(x, y);
            // Each point is drawn twice at the same radius with pointPaint on top, and the polygon
            // fill that follows is painted over both.
            canvas.drawCircle(x, y, DensityUtil.dp(1.5f), valuePaint);
            canvas.drawCircle(x, y, DensityUtil.dp(1.5f), pointPaint);

            valuePath.lineTo(x, y);
        }

        valuePath.close();
        canvas.drawPath(valuePath, valuePaint);

        shadePath.reset();
        shadePath.moveTo(center, center);

        // The wedge runs from the center through the selected vertex and its two neighbours,
        // wrapping between 0 and 4: selecting 0 uses 1, 0, 4 and selecting 4 uses 0, 4, 3.
        switch (selectedIndex) {
            case 0:
                shadePath.lineTo(points.get(1).x, points.get(1).y);
                shadePath.lineTo(points.get(0).x, points.get(0).y);
                shadePath.lineTo(points.get(4).x, points.get(4).y);
                break;
            case 1:
                shadePath.lineTo(points.get(0).x, points.get(0).y);
                shadePath.lineTo(points.get(1).x, points.get(1).y);
                shadePath.lineTo(points.get(2).x, points.get(2).y);
                break;
            case 2:
                shadePath.lineTo(points.get(1).x, points.get(1).y);
                shadePath.lineTo(points.get(2).x, points.get(2).y);
                shadePath.lineTo(points.get(3).x, points.get(3).y);
                break;
            case 3:
                shadePath.lineTo(points.get(2).x, points.get(2).y);
                shadePath.lineTo(points.get(3).x, points.get(3).y);
                shadePath.lineTo(points.get(4).x, points.get(4).y);
                break;
            case 4:
                shadePath.lineTo(points.get(0).x, points.get(0).y);
                shadePath.lineTo(points.get(4).x, points.get(4).y);
                shadePath.lineTo(points.get(3).x, points.get(3).y);
                break;
        }

        shadePath.close();
        shadePaint.setShader(shader);
        canvas.drawPath(shadePath, shadePaint);

        if (!firstDrawDone) {
            firstDrawDone = true;
            notifyFirstDraw();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldwidth, int oldheight) {
        super.onSizeChanged(w, h, oldwidth, oldheight);
    }

    public void setFirstDrawListener(OnFirstDrawListener listener) {
        firstDrawListener = listener;
    }

    // 选择
    public void setSelectDimension(int select) {
        // Dims every label, brightens the selected one and builds a gradient from the center to
        // that axis's stored vertex. Any value other than 0 to 3 takes the last branch and
        // highlights axis 4, while selectedIndex keeps the raw value.
        selectedIndex = select;
        for (int i = 0; i < 5; i++) {
            labelColors[i] = getResources().getColor(R.color.white60);
        }

        if (select == 0) {
            labelColors[0] = getResources().getColor(R.color.white);
            // getWidth() / 2 uses integer division, the same center onDraw uses; CLAMP keeps the
            // end color past the vertex.
            shader = new LinearGradient(getWidth() / 2, getWidth() / 2, points.get(0).x, points.get(0).y, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
        } else if (select == 1) {
            labelColors[1] = getResources().getColor(R.color.white);
            shader = new LinearGradient(getWidth() / 2, getWidth() / 2, points.get(1).x, points.get(1).y, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
        } else if (select == 2) {
            labelColors[2] = getResources().getColor(R.color.white);
            shader = new LinearGradient(getWidth() / 2, getWidth() / 2, points.get(2).x, points.get(2).y, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
        } else if (select == 3) {
            labelColors[3] = getResources().getColor(R.color.white);
            shader = new LinearGradient(getWidth() / 2, getWidth() / 2, points.get(3).x, points.get(3).y, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
        } else {
            labelColors[4] = getResources().getColor(R.color.white);
            shader = new LinearGradient(getWidth() / 2, getWidth() / 2, points.get(4).x, points.get(4).y, gradientColors, gradientPositions, Shader.TileMode.CLAMP);
        }
        // Schedules the redraw that applies the new label colors and shader; postInvalidate may be
        // called off the UI thread.
        postInvalidate();
    }
}
