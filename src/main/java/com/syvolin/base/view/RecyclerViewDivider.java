/*
 * Reserves and paints the divider in two passes that must agree. getItemOffsets adds height pixels
 * under every item that comes before the last. onDraw fills that strip just below each such
 * visible child, across the list's width inside its padding. With no adapter set, neither pass
 * does anything.
 */
package com.syvolin.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-pixel line of the given colour below each item of a vertical list but the last.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height = 1;

    public RecyclerViewDivider(int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public RecyclerViewDivider(Context context, int color) {
        this(color);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
        @NonNull RecyclerView.State state) {
        // Position -1, for a view leaving the list, also passes the check below whenever the
        // adapter holds at least one item.
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter != null && position < adapter.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        RecyclerView.Adapter adapter = parent.getAdapter();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (adapter == null || position >= adapter.getItemCount() - 1) {
                continue;
            }
            // getBottom is the child's layout position and ignores translation, so during item
            // animations the line stays where the layout put the child.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
