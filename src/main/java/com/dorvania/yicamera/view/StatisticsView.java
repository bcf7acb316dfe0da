/*
 * Bar chart drawn directly on a Canvas: a baseline axis, horizontal grid lines and right-aligned
 * labels for the Y values, X labels with ticks every fifth bar slot, and one bar per value scaled
 * against mMaxValue. setData only stores its arguments, while setValues, clearValues and
 * setRectNum post a redraw. onDraw stops before the grid when either label list is null, and
 * before the bars when the values are null.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dorvania.yicamera.util.DensityUtil;

import java.util.List;

public class StatisticsView extends View {
    private int mTextBaselineY;
    private Paint mAxisPaint, mGridPaint, mTextPaint, mBarPaint;
    private float mMaxValue;
    private List<Double> mValues;
    private List<String> mXLabels;
    private List<String> mYLabels;
    private int mAxisY;
    private int mRectNum = 15;
    private static final int TOP_OFFSET = 40;

    public StatisticsView(Context context) {
        super(context);
        initPaints();
    }

    public StatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        mAxisPaint = new Paint();
        mGridPaint = new Paint();
        mTextPaint = new Paint();
        mBarPaint = new Paint();
        mAxisPaint.setColor(0x80000000);
        mGridPaint.setColor(0x19000000);
        mTextPaint.setColor(0x99000000);
    }

    public void clearValues() {
        // Needs values set earlier; since the list is stored by reference, this empties the
        // caller's list too.
        mValues.clear();
        postInvalidate();
    }

    public void setData(float maxValue, List<Double> values, List<String> xLabels, List<String> yLabels) {
        mMaxValue = maxValue;
        mValues = values;
        mXLabels = xLabels;
        mYLabels = yLabels;
    }

    public void setValues(List<Double> values) {
        this.mValues = values;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        int spacing1 = 10;
        int spacing2 = 20;
        int spacing3 = 30;
        int spacing4 = 50;
        // Text baseline sits 10 px above the bottom and the axis 50 px above it: a 400 px view
        // puts the axis at 350 and leaves 310 px of bar height under the 40 px top offset.
        mTextBaselineY = height - spacing1;
        mAxisY = height - spacing4;
        canvas.drawLine(0, mAxisY, width, mAxisY, mAxisPaint);

        int lineWidth = 10;
        int yAxisHeight = mAxisY - TOP_OFFSET;
        if (mYLabels == null || mXLabels == null) return;
        // mYLabels must hold at least two entries because the count minus one is the divisor: 5
        // labels over 310 px give 77 px steps.
        int itemHeight = yAxisHeight / (mYLabels.size() - 1);


        //画Y轴刻度线
        mGridPaint.setTextAlign(Paint.Align.CENTER);
        // Lines are drawn for all labels but the last, whose level is roughly the axis already
        // drawn: 40, 117, 194, 271.
        for (int i = 0; i < mYLabels.size() - 1; i++) {
            float y = itemHeight * i + TOP_OFFSET;
            canvas.drawLine(0, y, width, y, mGridPaint);
        }

        int adjustY = (int) mTextPaint.getFontMetrics().descent + spacing2 / 4;
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mTextPaint.setTextSize(DensityUtil.sp2px(11));
        for (int i = 0; i < mYLabels.size(); i++) {
            float x = width;
            float y = i * itemHeight + TOP_OFFSET - adjustY;
            canvas.drawText(mYLabels.get(i), x, y, mTextPaint);
        }
        // 130 px on the right are reserved for the Y labels; the rest is split into mRectNum
        // slots, so 1080 px gives 950 / 15 = 63 px per bar.
        width -= 13 * spacing1;
        int itemWidth = (width) / mRectNum;
        for (int i = 0; i < mXLabels.size(); i++) {
            String label = mXLabels.get(i);
            float adjustX = mTextPaint.measureText(label);
            // X labels fall on every fifth slot; because the paint is right-aligned, drawing at x
            // plus the label width makes the text start at x.
            float x = i * itemWidth * 5 + spacing1;
            canvas.drawText(label, x + adjustX, mTextBaselineY, mTextPaint);
            canvas.drawLine(x, mAxisY, x, mAxisY + lineWidth, mAxisPaint);
        }

        if (mValues == null) return;

        for (int i = 0; i < mValues.size(); i++) {
            double v = mValues.get(i);

            // Bar height is proportional to v / mMaxValue and is clamped at the top of the view: v
            // 50 of 100 gives 350 - 155 = 195.
            double top = mAxisY - yAxisHeight * v / mMaxValue;
            if (top < 0) top = 0;

            mBarPaint.setColor(0x80179D92);
            Rect mRect = new Rect();
            // Each bar is 20 px wide and starts 10 px into its slot.
            mRect.left = spacing1 + i * itemWidth;
            mRect.right = mRect.left + spacing3 - spacing1;
            mRect.top = (int) top;
            mRect.bottom = mAxisY;
            canvas.drawRect(mRect, mBarPaint);
        }


    }

    public void setRectNum(int rectNum) {
        mRectNum = rectNum;
        postInvalidate();
    }
}
