package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvania.widget.ScrollControlableViewpager;

/**
 * A ViewPager whose swiping between pages can be switched off (the pages still get their touches).
 */
public class ScrollableViewPager extends ScrollControlableViewpager {

    public ScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        setScrollEnable(scrollable);
    }
}
