/*
 * Lets a grid RecyclerView wrap its content height: when the height spec is AT_MOST, it measures
 * every item, sums the height of one item per row, and keeps the width from the spec.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WarpGridLayoutManager extends GridLayoutManager {

    public WarpGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public WarpGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public WarpGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        if (View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.AT_MOST) {
            int itemCount = getItemCount();
            int height = 0;
            // Every item is fetched from the recycler and measured with no used space.
            for (int i = 0; i < itemCount; i++) {
                View view = recycler.getViewForPosition(i);
                measureChild(view, 0, 0);
                // Only indices whose remainder by the span count is 0, the first item of each row,
                // add height; 7 items in 3 spans count positions 0, 3 and 6, giving 3 rows. That
                // first item's height stands for its whole row.
                int row = i % getSpanCount();
                if(row == 0){
                    height += getDecoratedMeasuredHeight(view);
                }
            }
            setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), height);
        }
    }
}
