/*
 * Sets each cell's offsets so a grid gets equal space between columns and a top gap on every row
 * but the first, with nothing at the outer edges.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid list: the same space between columns and between rows,
 * none at the outer edges.
 */
public class RecyclerViewGridDecoration extends RecyclerView.ItemDecoration {
    private static final int SPACE_DP = 8;

    private final int space;

    public RecyclerViewGridDecoration(Context context) {
        // 8 dp in pixels, rounded: at density 2.0 this is 16 px.
        space = Math.round(SPACE_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Any layout manager other than a grid counts as one column, so only the top gap applies.
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int column = position % spanCount;
        // Splitting space over the columns keeps the gaps even. With 3 columns and 16 px, integer
        // division gives left/right 0/11, 5/6 and 10/0, so each gap between neighbours sums to 16.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        // The first spanCount positions get no top gap.
        outRect.top = position >= spanCount ? space : 0;
    }
}
