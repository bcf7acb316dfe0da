/*
 * Draws the 26 letters A to Z in equal cells down the view's height and turns a touch's y position
 * into one of those letters. onDraw and onTouchEvent both use cellHeight(), so a letter is hit in
 * the same cell where it is drawn. touchedIndex holds the last letter reported in a gesture, so a
 * drag reports each letter once, on entering it. Lifting or cancelling resets it, so the next
 * press reports again, even on the same letter.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A column of the letters A to Z beside a list: touching or dragging over a letter tells the
 * listener that letter, once each time the touched letter changes.
 */
public class QuickIndexBar extends View {
    /**
     * The cell count and the letter that a touched cell maps to both come from this array's length
     * and order.
     */
    private static final String[] LETTERS = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };

    public interface OnLetterUpdateListener {
        void onLetterUpdated(String letter);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterUpdateListener listener;
    /**
     * -1 means no letter is held; it is never a valid index, so the first press of a gesture
     * always reports.
     */
    private int touchedIndex = -1;

    public QuickIndexBar(Context context) {
        this(context, null);
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setOnLetterUpdateListener(OnLetterUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Height of one letter's cell in pixels: 520 px gives 20 px per cell. It is zero before
     * layout.
     */
    private float cellHeight() {
        return (float) getHeight() / LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellHeight();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            // Centres each glyph in its cell. Ascent is negative, so subtracting half of ascent
            // plus descent puts the baseline below the cell centre by half the text's visible
            // height.
            float baseline = cell * i + cell / 2 - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Truncating y / cell gives the row: y = 45 with 20 px cells gives 2, the letter
                // C. Dragging above or below the view gives an index outside 0..25, which the
                // check below ignores.
                int index = (int) (event.getY() / cellHeight());
                if (index >= 0 && index < LETTERS.length && index != touchedIndex) {
                    touchedIndex = index;
                    if (listener != null) {
                        listener.onLetterUpdated(LETTERS[index]);
                    }
                }
                // Consuming DOWN is what keeps the MOVE events of this drag coming to the view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
