/*
 * Swipe paging can be switched off: while the flag is false, touch handling and interception both
 * refuse the event, so the pager neither scrolls nor takes drags from its children.
 */
package com.dorvania.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose scrolling can be switched on and off.
 */
public class ScrollControlableViewpager extends ViewPager {
	/**
	 * Starts enabled; a change takes effect on the next touch event.
	 */
	private boolean enable = true;

	public ScrollControlableViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (enable) {
			return super.onTouchEvent(ev);
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (enable) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}

	/**
	 * Set whether to support scrolling
	 */
	public void setScrollEnable(boolean enable) {
		this.enable = enable;
	}
}
