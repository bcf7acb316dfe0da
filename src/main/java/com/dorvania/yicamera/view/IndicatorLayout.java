package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.dorvania.yicamera.util.DensityUtil;

/**
 * The page dots under a ViewPager: one dot a page, the current page's dot drawn with the image set
 * by setImageResourceID, the others in the indicator colour.
 */
public class IndicatorLayout extends LinearLayout {
    private static final int DEFAULT_INDICATOR_COLOR = 0xFFD3D4D9;
    private static final int DEFAULT_SELECTED_COLOR = 0xFF4286FE;

    private ViewPager viewPager;
    private int imageResourceId;
    private int indicatorColor = DEFAULT_INDICATOR_COLOR;

    public IndicatorLayout(Context context) {
        this(context, null);
    }

    public IndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setImageResourceID(int resId) {
        imageResourceId = resId;
        select(currentItem());
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        select(currentItem());
    }

    /** One dot a page of the pager's adapter; the dots follow the selected page. */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        int size = DensityUtil.dp2px(8f);
        int margin = DensityUtil.dp2px(4f);
        for (int i = 0; i < count; i++) {
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            addView(new ImageView(getContext()), params);
        }
        select(currentItem());
    }

    private int currentItem() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView dot = (ImageView) getChildAt(i);
            if (i == position && imageResourceId != 0) {
                dot.setImageResource(imageResourceId);
            } else {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setShape(GradientDrawable.OVAL);
                drawable.setColor(i == position ? DEFAULT_SELECTED_COLOR : indicatorColor);
                dot.setImageDrawable(drawable);
            }
        }
    }
}
