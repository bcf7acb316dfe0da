/*
 * setViewPager builds one dot view for each adapter page and registers this layout as the pager's
 * page listener. On each page selection, every dot is drawn again. The image resource and the
 * colour are read only in select, so a change to either shows at the next setViewPager call or
 * page change.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The dots under a ViewPager, one a page: the current page's dot shows the image that is set, the
 * others are round dots in the indicator colour.
 */
public class IndicatorLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    private int selectedImageRes;
    /**
     * The default is white at partial alpha.
     */
    private int indicatorColor = 0x66FFFFFF;

    public IndicatorLayout(Context context) {
        this(context, null);
    }

    public IndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** The image of the current page's dot. */
    public void setImageResourceID(int resId) {
        selectedImageRes = resId;
    }

    /** The colour of the other pages' dots. */
    public void setIndicatorColor(int color) {
        indicatorColor = color;
    }

    public void setViewPager(ViewPager viewPager) {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager with no adapter gets no dots. The page count is read only here, so the dots do
        // not follow later adapter changes until setViewPager is called again.
        int count = adapter == null ? 0 : adapter.getCount();
        // Each dot is 8dp square with 4dp on each side, which leaves 8dp between dots.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            addView(dot, params);
        }
        // Removing this listener before adding it keeps repeated setViewPager calls from
        // registering it twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView dot = (ImageView) getChildAt(i);
            // If no image is set (resource 0), the current page gets a solid white circle instead.
            if (i == position && selectedImageRes != 0) {
                dot.setImageResource(selectedImageRes);
            } else {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                // A fresh oval is made for each dot on every call, so no drawable is shared
                // between dots.
                circle.setColor(i == position ? 0xFFFFFFFF : indicatorColor);
                dot.setImageDrawable(circle);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
