/*
 * A ListView that removes the row selector highlight and measures itself tall enough for all
 * items, so it can sit inside a scrolling parent without scrolling itself. Every constructor calls
 * init.
 */
package com.syvolin.cloud.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView {
    public MyListView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
        init();
    }
    private void init() {
        // A transparent selector means pressed or focused rows show no highlight.
        setSelector(new ColorDrawable(Color.TRANSPARENT));
    }
    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public MyListView(Context context) {
        super(context);
        init();
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with the largest allowed height so every item is laid out
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec, whose top two bits
        // hold the mode. AT_MOST lets ListView add up its children's heights up to that limit.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
