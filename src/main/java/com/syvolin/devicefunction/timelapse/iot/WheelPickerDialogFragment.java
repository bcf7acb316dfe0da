/*
 * Hosts a DateTimePickerView in a dialog pinned to the bottom of the screen at full width. Callers
 * configure it with chained setters before it is shown, and those values wait in fields until
 * onCreateView inflates the layout and initView passes them to the picker. A save tap becomes
 * OnSelectedListener.onSelected with the wheel positions and the stored days string, and a cancel
 * tap only dismisses. Wheel scrolls are forwarded to OnWheelScrolledListener together with this
 * fragment. The center-text and right-text setters act only while the view exists and do nothing
 * otherwise.
 */
package com.syvolin.devicefunction.timelapse.iot;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.syvolin.devicefunction.timelapse.iot.widget.WheelView;
import com.syvolin.yiplayer.R;

import java.util.List;

public class WheelPickerDialogFragment extends DialogFragment implements DateTimePickerView.OnSelectActionListener, DateTimePickerView.OnWheelViewScrolledListener {

    private static final String TAG = "WheelPickerDialogFragment";
    private OnSelectedListener onSelectListener;
    private DateTimePickerView dateTimePickerView;
    private List<String[]> dataSet;
    private List<Integer> defaultSelectedPositions;
    private List<String> labels;
    private String selectedDays;
    private boolean isCyclic;
    private boolean isRepeatDayShow;
    private boolean isBottomButton;
    private OnWheelScrolledListener mOnWheelViewScrolledListener;

    /**
     * setData must come last: setBottomButton and setCyclic only store flags on the picker, and
     * those flags are read while setData builds the wheels.
     */
    private void initView(View view) {
        dateTimePickerView = (DateTimePickerView) view.findViewById(R.id.datePickerView);
        dateTimePickerView.setOnSelectActionListener(this);
        dateTimePickerView.setOnWheelViewScrolledListener(this);
        dateTimePickerView.setRepeatDays(selectedDays);
        dateTimePickerView.setCyclic(isCyclic);
        dateTimePickerView.setShowRepeatDay(isRepeatDayShow);
        dateTimePickerView.setBottomButton(isBottomButton);
        // The picker's setData reports the new wheels at once, so a scroll listener set beforehand
        // sees the initial selection here.
        dateTimePickerView.setData(dataSet, labels, defaultSelectedPositions);
    }

    private void initWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            // The decor view's padding is cleared so the MATCH_PARENT width reaches both screen
            // edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.windowBackground)));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Anchors the dialog to the bottom, full width and only as tall as its content.
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCancel(DateTimePickerView wheelPickerView) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.devfun_fragment_wheel_picker_dialog_iot, container, false);
        initWindow();
        initView(view);
        return view;
    }

    /**
     * Returns an empty string when the view hasn't been created yet or has been destroyed.
     */
    public String getRightTvText() {
        if (dateTimePickerView != null) {
            return String.valueOf(dateTimePickerView.getTvRight().getText());
        }
        return "";
    }

    /**
     * Unlike getRightTvText there is no null check, so this works only while the view exists.
     */
    public TextView getTvRight() {
        return dateTimePickerView.getTvRight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the caller's listener and the picker reference; afterwards the null-checked
        // setters do nothing.
        onSelectListener = null;
        dateTimePickerView.setOnSelectActionListener(null);
        dateTimePickerView = null;
    }

    @Override
    public void onRepeatDayClicked(DateTimePickerView wheelPickerView) {
    }

    @Override
    public void onSave(DateTimePickerView wheelPickerView) {
        // Positions are read before dismiss, one index per column.
        List<Integer> selectedPositions = wheelPickerView.getSelectedPositions();
        if (onSelectListener != null) {
            // The days passed on are the value given to setSelectedDays; nothing in this dialog
            // changes it.
            onSelectListener.onSelected(this, selectedPositions, selectedDays);
        }
        dismiss();
    }

    @Override
    public void onWheelViewScrolled(List<WheelView> wheelViewList) {
        if (mOnWheelViewScrolledListener != null) {
            mOnWheelViewScrolledListener.onWheelScrolled(this, wheelViewList);
        }
    }

    /**
     * Like the other chained setters, this only stores a value for initView to apply when the view
     * is created.
     */
    public WheelPickerDialogFragment setBottomButton(boolean bottomButton) {
        isBottomButton = bottomButton;
        return this;
    }

    public void setCenterText(String text) {
        if (dateTimePickerView != null) {
            dateTimePickerView.setCenterText(text);
        }
    }

    public void setCenterTextColor(int color) {
        if (dateTimePickerView != null) {
            dateTimePickerView.setCenterTextColor(color);
        }
    }

    public void setCenterTextSize(float size) {
        if (dateTimePickerView != null) {
            dateTimePickerView.setCenterTextSize(size);
        }
    }

    public void setCenterTextViewVisibility(int visibility) {
        if (dateTimePickerView != null) {
            dateTimePickerView.setCenterTextViewVisibility(visibility);
        }
    }

    public WheelPickerDialogFragment setCyclic(boolean cyclic) {
        isCyclic = cyclic;
        return this;
    }

    /**
     * Each array becomes one wheel column, in list order.
     */
    public WheelPickerDialogFragment setDataSet(List<String[]> dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    /**
     * Used only when it has one entry per array in the data set.
     */
    public WheelPickerDialogFragment setDefaultSelectedPositions(List<Integer> defaultSelectedPositions) {
        this.defaultSelectedPositions = defaultSelectedPositions;
        return this;
    }

    /**
     * Shown only when there is one label per array in the data set.
     */
    public WheelPickerDialogFragment setLabels(List<String> labels) {
        this.labels = labels;
        return this;
    }

    public WheelPickerDialogFragment setOnSelectListener(OnSelectedListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        return this;
    }

    public WheelPickerDialogFragment setOnWheelViewScrolledListener(OnWheelScrolledListener onWheelViewScrolledListener) {
        mOnWheelViewScrolledListener = onWheelViewScrolledListener;
        return this;
    }

    public WheelPickerDialogFragment setRepeatDayShow(boolean repeatDayShow) {
        isRepeatDayShow = repeatDayShow;
        return this;
    }

    public void setRightTvText(String text) {
        if (dateTimePickerView != null) {
            dateTimePickerView.getTvRight().setText(text);
        }
    }

    /**
     * Formatted by the picker's repeat-days row and returned unchanged in onSelected.
     */
    public WheelPickerDialogFragment setSelectedDays(String selectedDays) {
        this.selectedDays = selectedDays;
        return this;
    }

    public interface OnSelectedListener {
        void onSelected(WheelPickerDialogFragment wheelPickerDialogFragment, List<Integer> positions, String days);
    }

    public interface OnWheelScrolledListener {
        void onWheelScrolled(WheelPickerDialogFragment wheelPickerDialogFragment, List<WheelView> wheelViewList);
    }
}
