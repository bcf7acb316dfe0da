/*
 * Horizontal row of wheel pickers, one per string array given to setData, each showing that
 * array's entries. buildWheels creates an adapter and a WheelView for each array, picks the
 * starting item, and adds the wheel to the layout with equal weight. When any wheel stops
 * scrolling, the shared scroll listener passes the whole wheel list to the
 * OnWheelViewScrolledListener, and syncEndWheel can keep one wheel ahead of another.
 */
package com.syvolin.yiplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.R;

import java.util.ArrayList;
import java.util.List;

public class TimePickerView extends LinearLayout {

    private static final String TAG = "TimePickerView";
    /**
     * Null until setData runs; the scroll callback and syncEndWheel read it.
     */
    private List<String[]> valueArrays;

    private int wheelCount = 0;

    private List<WheelView> wheelViews;
    private List<ArrayWheelAdapter<String>> wheelAdapters;
    private List<Integer> currentIndexes;// 滚轮索引值

    /**
     * Defaults to true when read from XML attributes, but stays false when the view is built from
     * code without attributes.
     */
    private boolean cyclic;

    private
    @ColorInt
    int textColor = 0xFFFFFFFF;
    private float textSize = 14.0f;

    private OnWheelViewScrolledListener onWheelViewScrolledListener;// 滚轮监听器

    private OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // Any single wheel stopping reports all wheels, so the listener reads every current
            // item itself.
            if (valueArrays.isEmpty() || onWheelViewScrolledListener == null) {
                return;
            }
            onWheelViewScrolledListener.onWheelsScrolled(wheelViews);
        }
    };

    public TimePickerView(Context context) {
        super(context);

        readAttributes(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public TimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
    }

    private void buildWheels() {
        for (int index = 0; index < wheelCount; index++) {

            String[] data = valueArrays.get(index);
            final ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<>(getContext(), data);
            wheelAdapter.setTextColor(textColor);
            wheelAdapters.add(wheelAdapter);

            final WheelView wheelView = new WheelView(getContext());
            // A wrap-content width with weight 1 shares the row width evenly among the wheels; the
            // height comes from the height_150dp dimension.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.height_150dp), 1);
            wheelView.setViewAdapter(wheelAdapter);

            // Saved indexes are used only when there is one per wheel; otherwise each wheel starts
            // at its middle entry, which is index 12 for a 24-entry array.
            if (currentIndexes != null && !currentIndexes.isEmpty() && currentIndexes.size() == wheelCount) {
                wheelView.setCurrentItem(currentIndexes.get(index));
            } else {
                if (valueArrays != null && !valueArrays.isEmpty() && valueArrays.size() == wheelCount)
                    wheelView.setCurrentItem(data.length / 2);
            }
            wheelView.setDrawShadows(false);
            wheelView.setWheelBackground(R.color.transparent);
            wheelView.setItemTextColors(getResources().getColor(R.color.color_61ADFD), getResources().getColor(R.color.white));
            wheelView.addScrollingListener(wheelScrollListener);
            wheelView.setCyclic(cyclic);

            wheelViews.add(wheelView);
            addView(wheelView, layoutParams);
        }
    }

    private void readAttributes(@NonNull Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TimePickerView);

            textColor = typedArray.getColor(R.styleable.TimePickerView_android_textColor, Color.WHITE);
            textSize = typedArray.getDimension(R.styleable.TimePickerView_android_textSize, 14.0f);
            cyclic = typedArray.getBoolean(R.styleable.TimePickerView_tpv_isCyclic, true);

            typedArray.recycle();
        }
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void syncEndWheel(WheelView wheelViewStart, WheelView wheelViewEnd) {
        AntsLog.d(TAG, " wheelViewStart.getCurrentItem(): " + wheelViewStart.getCurrentItem() + " wheelViewEnd.getCurrentItem(): " + wheelViewEnd.getCurrentItem());
        // Moves the end wheel only when it is not after the start wheel. If the start wheel is on
        // the last entry, the end wheel scrolls back to index 0; otherwise it scrolls to one past
        // the start, so start 5 and end 3 scroll by 3 to reach 6. The last index is taken from the
        // first array's length.
        if (wheelViewEnd.getCurrentItem() <= wheelViewStart.getCurrentItem()) {
            if (wheelViewStart.getCurrentItem() == valueArrays.get(0).length - 1) {
                wheelViewEnd.scroll(-wheelViewEnd.getCurrentItem(), 500);
            } else {
                wheelViewEnd.scroll(wheelViewStart.getCurrentItem() - wheelViewEnd.getCurrentItem() + 1, 500);
            }

        }
    }

    /**
     * Stores the arrays and indexes without copying and builds one wheel per array; new wheel and
     * adapter lists are created to hold the new wheels.
     */
    public void setData(List<String[]> valueArrays, List<Integer> currentIndexes) {
        this.valueArrays = valueArrays;
        this.wheelViews = new ArrayList<>();
        this.wheelAdapters = new ArrayList<>();
        wheelCount = valueArrays.size();
        this.currentIndexes = currentIndexes;
        buildWheels();
    }

    /**
     * Affects only wheels built by a later setData call.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setOnWheelViewScrolledListener(OnWheelViewScrolledListener onWheelViewScrolledListener) {
        this.onWheelViewScrolledListener = onWheelViewScrolledListener;
    }

    public interface OnWheelViewScrolledListener {
        void onWheelsScrolled(List<WheelView> wheelViews);
    }
}
