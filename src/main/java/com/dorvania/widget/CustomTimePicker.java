/*
 * Builds a time picker from three wheels inflated from a layout: a cyclic hour wheel showing 00 to
 * 23, a minute wheel offering only 00 and 30, and a fixed ':' wheel between them. Values are read
 * and written as wheel positions, and minutes are translated through the minutes array.
 */
package com.dorvania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvania.yicamera.R;

import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.WheelView;

public class CustomTimePicker extends FrameLayout {

	private WheelView hours;
	private WheelView mins;
	private WheelView divider;

	/**
	 * The only selectable minutes; the minute wheel's item index is a position in this array.
	 */
	private static final Integer[] minutes = new Integer[] { 0, 30 };

	public CustomTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomTimePicker(Context context) {
		super(context);
		init();
	}

	private void init() {
		View view = View.inflate(getContext(), R.layout.custom_time_picker,
				null);
		this.addView(view);

		hours = (WheelView) view.findViewById(R.id.hour);
		MyNumericAdapter hourAdapter = new MyNumericAdapter(getContext(), 0, 23, "%02d");
		hours.setViewAdapter(hourAdapter);
		hours.setVisibleItems(3);
		hours.setWheelBackground(R.drawable.wheel_bg_holo);
		hours.setWheelForeground(R.drawable.wheel_val_holo);
		hours.setShadowColor(0, 0, 0);
		hours.setCyclic(true);
		// Tapping an item scrolls the wheel to it with animation.
		hours.addClickingListener(new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		});

		mins = (WheelView) view.findViewById(R.id.mins);
		mins.setViewAdapter(new MyArrayWheelAdapter<Integer>(getContext(),
				minutes, "%02d"));
		mins.setVisibleItems(3);
		mins.setWheelBackground(R.drawable.wheel_bg_holo);
		mins.setWheelForeground(R.drawable.wheel_val_holo);
		mins.setShadowColor(0, 0, 0);
		mins.addClickingListener(new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		});

		divider = (WheelView) view.findViewById(R.id.divider);
		divider.setVisibleItems(3);
		divider.setViewAdapter(new MyArrayWheelAdapter<String>(getContext(),
				new String[] { ":" }));
		divider.setWheelBackground(R.drawable.wheel_bg_holo);
		divider.setWheelForeground(R.drawable.wheel_val_holo);
		divider.setShadowColor(0, 0, 0);
	}

	// get current hour
	public int getCurrentHour() {
		// The item index serves directly as the hour, since the hour adapter's range starts at 0.
		return hours.getCurrentItem();
	}

	// set current hour
	public void setCurrentHour(int curHour) {
		hours.setCurrentItem(curHour);
	}

	// get current minute
	public int getCurrentMinute() {
		// Maps the selected index back through minutes, so index 1 yields 30.
		return minutes[mins.getCurrentItem()];
	}

	// set current minute
	public void setCurrentMinute(int curMin) {
		// A value not found in minutes falls back to index 0: 30 selects index 1, while 15 shows
		// 00.
		int index = 0;
		for (int i = 0; i < minutes.length; i++) {
			if (curMin == minutes[i]) {
				index = i;
			}
		}
		mins.setCurrentItem(index);
	}
}
