/*
 * Adds nothing to SwipeRefreshLayout; the two constructors let it be built in code or inflated
 * from XML with attributes.
 */
package com.dranero.reward.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The pull-to-refresh frame around the SDK's web pages.
 */
public class EmarSwipeRefreshLayout extends SwipeRefreshLayout {
    public EmarSwipeRefreshLayout(Context context) {
        super(context);
    }

    public EmarSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
