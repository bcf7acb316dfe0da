package com.syvolin.babycam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A scrolling picker of text items (year, month, day of ScrollDatePickerDialog). The listener gets
 * the text of the item that comes to rest in the middle.
 */
public class PickerView extends NumberPicker {

    public interface OnSelectListener {
        void onSelect(View view, String text);
    }

    private List<String> dataList;
    private OnSelectListener onSelectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (onSelectListener != null && dataList != null && newVal < dataList.size()) {
                onSelectListener.onSelect(this, dataList.get(newVal));
            }
        });
    }

    public void setDataList(List<String> list) {
        dataList = list;
        // The displayed values must be cleared before the range shrinks below their count.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, list.size() - 1));
        setDisplayedValues(list.isEmpty() ? null : list.toArray(new String[0]));
    }

    public void setCanScrollLoop(boolean loop) {
        setWrapSelectorWheel(loop);
    }

    public void setSelected(int index) {
        setValue(index);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }
}
