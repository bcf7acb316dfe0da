package com.syvolin.yiplayer.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Description：最后一个item不会画分割线
 **/
public class RecyclerViewNoLastDivider extends RecyclerView.ItemDecoration{

    private int mDividerHeight = 1;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecyclerViewNoLastDivider(int color) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public RecyclerViewNoLastDivider(int dividerHeight, int color) {
        this(color);
        this.mDividerHeight = dividerHeight;
    }





    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        // Stops before the last attached child, so the last visible view gets no divider, which is
        // not necessarily the last adapter item.
        for (int i = 0; i < childCount-1; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin and grows downward by
            // mDividerHeight pixels. The decoration adds no item offsets, so that space is not
            // reserved.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDividerHeight;
            canvas.drawRect(left, top, right, bottom, mPaint);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawVertical(c, parent);
    }


}
