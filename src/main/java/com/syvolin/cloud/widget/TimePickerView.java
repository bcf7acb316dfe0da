/*
 * Horizontal row of WheelView pickers, one per string array passed to setData, each given equal
 * width and a 150dp height. setData stores the arrays and the optional start indexes and builds
 * the wheels, so setCyclic must come before it to take effect. When any wheel stops scrolling, the
 * registered listener receives the list of all wheels, and adjustEndWheel can then keep an end
 * wheel after a start wheel.
 */
package com.syvolin.cloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syvolin.base.common.AppLog;
import com.syvolin.cloud.R;
import com.syvolin.devicefunction.widget.OnWheelScrollListener;
import com.syvolin.devicefunction.widget.WheelView;
import com.syvolin.devicefunction.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class TimePickerView extends LinearLayout {

    private static final String TAG = "TimePickerView";

    /**
     * Set from the number of arrays in setData; the wheel and adapter lists are filled in the same
     * order as the arrays.
     */
    private int wheelCount = 0;

    private List<WheelView> wheelViews;
    private List<ArrayWheelAdapter<String>> wheelAdapters;
    private List<String[]> itemLists;
    private List<Integer> initialIndexes;

    /**
     * false by default in code, but true when attributes are present and the XML omits
     * tpv_isCyclic.
     */
    private boolean cyclic;

    /**
     * Used when no attributes are given; with attributes the XML colour or white applies. It goes
     * to the adapters; the wheels get fixed colours of their own.
     */
    private int textColor = Color.parseColor("#323643");
    private float textSize = 14;

    public TimePickerView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void createWheels() {
        for (int i = 0; i < wheelCount; i++) {

            ArrayWheelAdapter adapter = new ArrayWheelAdapter<String>(getContext(), itemLists.get(i));
            adapter.setTextColor(textColor);
            wheelAdapters.add(adapter);

            WheelView wheelView = new WheelView(getContext());

            LinearLayout.LayoutParams wheelLayoutParams = new LayoutParams(
                    0, getResources().getDimensionPixelSize(R.dimen.height_150dp), 1);

            wheelView.setViewAdapter(adapter);
            // Start indexes apply only when there is exactly one per wheel; otherwise each wheel
            // starts at its middle item, e.g. index 12 of 24.
            if (initialIndexes != null && !initialIndexes.isEmpty() && initialIndexes.size() == wheelCount) {
                wheelView.setCurrentItem(initialIndexes.get(i));
            } else if (itemLists != null && !itemLists.isEmpty() && itemLists.size() == wheelCount) {
                wheelView.setCurrentItem(itemLists.get(i).length / 2);
            }
            wheelView.setDrawShadows(false);

            wheelView.setWheelBackground(R.color.transparent);
            wheelView.setTextColors(getResources().getColor(R.color.color_00BAAD), Color.parseColor("#323643"));

            wheelView.addScrollingListener(wheelListener);
            wheelView.setCyclic(cyclic);
            wheelViews.add(wheelView);
            addView(wheelView, wheelLayoutParams);
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimePickerView);
            textColor = a.getColor(R.styleable.TimePickerView_android_textColor, Color.WHITE);
            textSize = a.getDimension(R.styleable.TimePickerView_android_textSize, 14.0F);
            cyclic = a.getBoolean(R.styleable.TimePickerView_tpv_isCyclic, true);
            a.recycle();
        }

        setOrientation(HORIZONTAL);

    }

    private OnWheelScrollListener wheelListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {

            // Wheels exist only after setData, which sets itemLists.
            if (itemLists.isEmpty()) {
                return;
            }
            if (scrolledListener != null) {
                scrolledListener.onWheelsScrolled(wheelViews);
            }
        }
    };

    public void adjustEndWheel(WheelView wheelViewStart, WheelView wheelViewEnd) {

        AppLog.debug(TAG, " wheelViewStart.getCurrentItem(): " + wheelViewStart.getCurrentItem() +
                " wheelViewEnd.getCurrentItem(): " + wheelViewEnd.getCurrentItem());
        if (wheelViewEnd.getCurrentItem() <= wheelViewStart.getCurrentItem()) {
            // The last index comes from the first array whichever wheels are passed. Example with
            // 24 items: start 23 and end 10 scrolls end by -10 to item 0; start 5 and end 3
            // scrolls end by 3 to item 6. Either scroll takes 500 ms.
            if (wheelViewStart.getCurrentItem() == itemLists.get(0).length - 1) {
                //起点已在最后一项时，终点移回第0项
                wheelViewEnd.scroll(-wheelViewEnd.getCurrentItem(), 500);
            } else {

                wheelViewEnd.scroll(
                        wheelViewStart.getCurrentItem() - wheelViewEnd.getCurrentItem() + 1,
                        500);
                //终点移到起点的后一项
            }

        }
    }

    public void setData(List<String[]> items, List<Integer> timeList) {

        itemLists = items;

        // Fresh lists are created for the wheels this call builds.
        wheelViews = new ArrayList<>();
        wheelAdapters = new ArrayList<>();

        wheelCount = items.size();
        // May be null; createWheels then uses middle items.
        this.initialIndexes = timeList;

        createWheels();
    }

    public void setCyclic(boolean isCyclic) {
        // Read only in createWheels, so it affects wheels built by a later setData.
        this.cyclic = isCyclic;
    }

    private OnWheelViewScrolledListener scrolledListener;

    public void setOnWheelViewScrolledListener(OnWheelViewScrolledListener scrolledListener) {
        this.scrolledListener = scrolledListener;
    }

    public interface OnWheelViewScrolledListener {

        void onWheelsScrolled(List<WheelView> wheelViewList);
    }

}
