/*
 * Draws a filled horizontal line below each visible RecyclerView row except the last one, spanning
 * the list's width inside its left and right padding.
 */
package com.dorvania.yicamera.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义RecyclerView的分割线
 */
public class RecyclerViewNoLastDivider extends RecyclerView.ItemDecoration {

    private Paint mPaint;
    /**
     * Height of each line in pixels; it stays 1 unless the two-argument constructor sets it.
     */
    private int mDividerHeight = 1;    //分割线高度，默认为1px

    public RecyclerViewNoLastDivider(int dividerColor) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public RecyclerViewNoLastDivider(int dividerHeight, int dividerColor) {
        this(dividerColor);
        mDividerHeight = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Drawing happens in onDraw, so the lines are painted beneath the item views.
        drawVertical(c, parent);
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Stopping at childCount - 1 skips the last attached child, so the bottom visible row gets
        // no line; with zero or one child nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just below the child's bottom margin, e.g. child bottom 200, margin
            // 4, height 1 fills rows 204 to 205.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDividerHeight;
            c.drawRect(left, top, right, bottom, mPaint);
        }

    }
}
