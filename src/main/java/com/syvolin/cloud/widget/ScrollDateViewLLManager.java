package com.syvolin.cloud.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The layout manager of ScrollDateView: a LinearLayoutManager whose scrolling in each direction can
 * be switched off.
 */
public class ScrollDateViewLLManager extends LinearLayoutManager {

    public boolean isHScrollEnabled = true;
    public boolean isVScrollEnabled = true;

    public ScrollDateViewLLManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollHorizontally() {
        return isHScrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return isVScrollEnabled && super.canScrollVertically();
    }
}
