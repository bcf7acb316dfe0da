/*
 * Draws a vertical decibel scale with ticks labelled from a string array, plus a round indicator
 * the user drags along it. onSizeChanged sets the geometry (top, bottom, centerX, labelX,
 * stepSpacing) that the drawing, touch and mapping methods all read, then snaps the stored decibel
 * onto the scale. While the user drags, positionToDecibel turns the finger's y into a continuous
 * value from 90 at the top to 50 at the bottom. On release, updateDecibelLevel rounds that value
 * to one of 50, 60, 70, 80 or 90, and the listener receives the rounded value.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;
import com.syvolin.log.AntsLog;

import java.util.Locale;

public class DecibelScaleLine extends View {
    public static final int MODE_VISIBLE = 1;
    public static final int MODE_HIDDEN = 0;
    public static final String logTag = "DecibelScaleLine";
    /**
     * Labels longer than this many characters are split into two lines when the default locale's
     * language equals languageCode.
     */
    private final int splitIndex = 16;
    private final String languageCode = "ja";

    public static final int DEFAULT_LINE_COUNT = 5;
    private Paint linePaint;
    private TextPaint textPaint;
    private String[] levels;
    private OnDecibelChangedListener listener;
    private int lineCount = DEFAULT_LINE_COUNT;
    private int mode = MODE_VISIBLE;

    private int circleRadius = DensityUtil.dpToPx(10);
    private int scaleHeight = DensityUtil.dpToPx(300);
    private int labelAreaWidth = DensityUtil.dpToPx(60);
    /**
     * All four margins end up equal to circleRadius; onMeasure adds them around the scale so the
     * indicator circle fits at either end.
     */
    private int bottomMargin = circleRadius;
    private int topMargin = bottomMargin;
    private int leftMargin = topMargin;
    private int rightMargin = leftMargin;

    /**
     * Vertical distance between ticks, set in onSizeChanged.
     */
    float stepSpacing;
    //y of the indicator circle and the decibel it stands for
    private float currentY;
    private float decibel = 80;

    //x of the scale line, y of its top end
    float centerX, top;
    //x of the labels, y of the scale line's bottom end
    float labelX, bottom;
    /**
     * Width of the first label, or of its first splitIndex characters in the split locale;
     * onMeasure adds it to the view's width.
     */
    private int textWidth;

    public DecibelScaleLine(Context context) {
        super(context);
        initPaints();
    }

    public DecibelScaleLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DecibelScaleLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        linePaint = new Paint();

        linePaint.setColor(Color.parseColor("#7f7f7f"));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(5.0f);

        textPaint = new TextPaint();
        textPaint.setColor(Color.parseColor("#242424"));
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(dpToPx(13));

        // The array needs at least lineCount entries, because drawScale reads levels[0] through
        // levels[lineCount - 1], and levels[0] sits at the top tick (90).
        String[] tempStr = getResources().getStringArray(R.array.array_sound_level);
        levels = tempStr;
        textWidth = (int) Math.ceil(textPaint.measureText(tempStr[0]));
        // In the split locale only the first line of a split label counts toward the width, and
        // this substring needs levels[0] to have at least splitIndex characters.
        if (Locale.getDefault().getLanguage().equals(languageCode)) {
            textWidth = (int) Math.ceil(textPaint.measureText(levels[0].substring(0, splitIndex)));
        }
    }

    /**
     * Snaps to a multiple of ten from 50 to 90, with midpoints going up and anything outside
     * clamped: 72 gives 70, 85 gives 90, 30 gives 50 and 120 gives 90. Callers pass a truncated
     * float, so 84.9 arrives as 84 and becomes 80. currentY depends on top, so the geometry must
     * be set first.
     */
    private synchronized void updateDecibelLevel(int decibel) {
        if (decibel < 55) {
            this.decibel = 50;
            currentY = decibelToPosition(50);
        } else if (decibel < 65) {
            this.decibel = 60;
            currentY = decibelToPosition(60);
        } else if (decibel < 75) {
            this.decibel = 70;
            currentY = decibelToPosition(70);
        } else if (decibel < 85) {
            this.decibel = 80;
            currentY = decibelToPosition(80);
        } else {
            this.decibel = 90;
            currentY = decibelToPosition(90);
        }
        invalidate();
    }


    private void drawScale(Canvas canvas) {
        AntsLog.d(logTag, " left: " + centerX + " top: " + top + " right: " + labelX + " bottom: " + bottom);
        //draw scale line
        linePaint.setColor(Color.parseColor("#7f7f7f"));
        canvas.drawLine(centerX, top, centerX, bottom, linePaint);

        for (int i = 0; i < lineCount; i++) {
            //draw tick mark
            canvas.drawLine(centerX - 10, top + stepSpacing * i, centerX + 10, top + stepSpacing * i, linePaint);

            // Subtracting descent and adding half the full font height puts the text's vertical
            // middle roughly on the tick's y.
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            if (Locale.getDefault().getLanguage().equals(languageCode) && levels[i].length() > splitIndex) {
                String str = levels[i];

                String str1 = str.substring(0, splitIndex);
                String str2 = str.substring(splitIndex);
                // On the bottom tick a second line would hang below the scale, so the first line
                // is lifted by one font spacing and the second line takes the tick position; on
                // other ticks the second line goes below.
                if (i == (lineCount - 1)) {
                    canvas.drawText(str1, labelX, top + stepSpacing * i - fm.descent + (fm.bottom - fm.top) / 2 - textPaint.getFontSpacing(), textPaint);
                    canvas.drawText(str2, labelX, top + stepSpacing * i - fm.descent + (fm.bottom - fm.top) / 2, textPaint);
                } else {
                    canvas.drawText(str1, labelX, top + stepSpacing * i - fm.descent + (fm.bottom - fm.top) / 2, textPaint);
                    canvas.drawText(str2, labelX, top + stepSpacing * i - fm.descent + (fm.bottom - fm.top) / 2 + textPaint.getFontSpacing(), textPaint);
                }
            } else {
                canvas.drawText(levels[i], labelX, top + stepSpacing * i + -fm.descent + (fm.bottom - fm.top) / 2, textPaint);
            }

        }

        //draw current decibel indicator
        linePaint.setColor(Color.parseColor("#00BAAD"));
        canvas.drawCircle(centerX, currentY, circleRadius, linePaint);
    }

    private boolean updateDecibelFromTouch(float x, float y) {
        boolean isValidated = true;
        // A y outside top..bottom is rejected and the indicator stays put, so dragging past either
        // end keeps the last in-range value.
        if (y >= top && y <= bottom) {
            currentY = y;
            decibel = positionToDecibel(y);
            AntsLog.d(logTag, String.format(Locale.getDefault(), " current db: %.2f", decibel));
        } else {
            isValidated = false;
        }
        return isValidated;
    }

    private float positionToDecibel(float position) {
        // Linear map of 40 dB over scaleHeight pixels, with top at 90 and top + scaleHeight at 50.
        // With scaleHeight 900 px, y = top + 225 gives 90 - 225 / 900 * 40 = 80.
        return 90 - (position - top) / scaleHeight * 40;
    }

    private float decibelToPosition(float decibel) {
        // Inverse of positionToDecibel: 70 maps to top + 20 / 40 * scaleHeight, halfway down.
        return top + (90 - decibel) / 40 * scaleHeight;
    }

    public int dpToPx(float value) {
        // Uses the scaled-pixel unit, so the result follows the user's font scale as well as
        // screen density.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public float getDecibel() {
        return decibel;
    }

    public void setDecibel(float decibel) {
        // Only stores the value; the indicator is placed from it in onSizeChanged, which snaps it
        // through updateDecibelLevel.
        this.decibel = decibel;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mode == MODE_VISIBLE) {
            drawScale(canvas);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes only from padding, fixed dimensions and the label width; the measure
        // specs passed in are not read.
        int width = getPaddingLeft() + getPaddingRight() + labelAreaWidth + leftMargin + rightMargin + textWidth;
        int height = getPaddingBottom() + getPaddingTop() + scaleHeight + topMargin + bottomMargin;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        AntsLog.d(logTag, " onSizeChanged  oldw: " + oldw + " oldh" + oldh + " neww: " + w + " newh: " + h);
        centerX = getPaddingLeft() + leftMargin + labelAreaWidth / 2;
        // Top and bottom are each inset by circleRadius, so with the height from onMeasure, bottom
        // - top equals scaleHeight.
        top = getPaddingTop() + circleRadius;
        labelX = getPaddingLeft() + labelAreaWidth;
        bottom = getMeasuredHeight() - getPaddingBottom() - circleRadius;
        // This is integer division: with lineCount 5 and scaleHeight 900 px the spacing is 225,
        // and any remainder is dropped.
        stepSpacing = scaleHeight / (lineCount - 1);
        // Must come after top is set, because decibelToPosition reads it.
        updateDecibelLevel((int) decibel);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A press to the right of labelX, over the labels, returns false, so the rest of
                // that gesture is not delivered here.
                if (event.getX() > labelX) {
                    return false;
                }
                if (updateDecibelFromTouch(event.getX(), event.getY())) {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (updateDecibelFromTouch(event.getX(), event.getY())) {
                    invalidate();
                }
                break;
            // On release the dragged value is snapped, and the snapped value is what the listener
            // receives.
            case MotionEvent.ACTION_UP:
                updateDecibelLevel((int) getDecibel());
                if (listener != null) {
                    listener.onDecibelChanged(this, decibel);
                }
                break;
        }
        // Every other event, moves included, is consumed.
        return true;
    }

    public void setOnDecibelChangedListener(OnDecibelChangedListener listener) {
        this.listener = listener;
    }

    public interface OnDecibelChangedListener {
        void onDecibelChanged(View view, float decibel);
    }
}
