/*
 * Hosts a DateTimePickerView in a full-width dialog anchored to the bottom of the screen. Callers
 * configure it through chained setters before showing it; onCreateView then copies those values
 * into the picker and calls setData last, so the wheels are built with the chosen cyclic and
 * button-position settings. Save reads the selected positions and passes them, with the stored
 * repeat-day string, to OnSelectListener before dismissing; cancel only dismisses. Finished
 * scrolls of a constrained two-wheel picker are forwarded to OnConstraintWheelViewListener along
 * with this fragment.
 */
package com.syvolin.devicefunction.timelapse;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syvolin.devicefunction.widget.WheelView;
import com.syvolin.yiplayer.R;

import java.util.List;

/**
 * 从底部弹出的滚轮选择对话框，内含DateTimePickerView.
 */
public class WheelPickerDialogFragment extends DialogFragment
        implements DateTimePickerView.OnConstraintListener, DateTimePickerView.OnSelectActionListener {

    private static final String TAG = "WheelPickerDialogFragment";

    /**
     * Set in initView and cleared in onDestroyView, so it is non-null only while the view exists.
     */
    private DateTimePickerView dateTimePickerView;
    /**
     * Handed to the picker on creation and returned unchanged in onSelected; onRepeatDayClicked is
     * empty, so nothing here updates it afterward.
     */
    private String selectedDays;
    private List<Integer> defaultSelectedPositions;
    private List<String> labels;
    /**
     * Must be non-null before the view is created, because setData reads its size.
     */
    private List<String[]> dataSet;
    private boolean isBottomButton;//按钮是否在底部
    private boolean isCyclic;//是否滚轮循环滚动
    private boolean isRepeatDayShow;//是否显示重复日期

    private OnSelectListener onSelectListener;
    private OnConstraintWheelViewListener onConstraintWheelViewListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onCancel(DateTimePickerView pickerView) {
        dismiss();
    }

    @Override
    public void onConstraintWheelViewScrolled(WheelView wheelViewStart, WheelView wheelViewEnd) {
        // Scroll events arrive only if the picker has constraint enabled and exactly two wheels,
        // since the picker checks both before calling here.
        if (onConstraintWheelViewListener != null) {
            onConstraintWheelViewListener.onConstraintWheelScrolled(
                    WheelPickerDialogFragment.this,
                    wheelViewStart,
                    wheelViewEnd);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false, the dialog attaches the returned root itself.
        View root = inflater.inflate(R.layout.devfun_fragment_wheel_picker_dialog, container, false);
        // The window is configured before the picker is set up; getDialog is available here
        // because onCreateView runs after the dialog is created.
        initWindow();
        initView(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onSelectListener is also cleared here, so it must be set again before a recreated view
        // can report a save; the constraint listener field is kept.
        onSelectListener = null;
        dateTimePickerView.setOnSelectActionListener(null);
        dateTimePickerView = null;
    }

    @Override
    public void onRepeatDayClicked(DateTimePickerView pickerView) {

    }

    @Override
    public void onSave(DateTimePickerView pickerView) {
        // Gives one index per wheel, in data order, read from the picker before the dialog is
        // dismissed.
        List<Integer> selectedPositions = pickerView.getSelectedPositions();
        if (onSelectListener != null) {
            onSelectListener.onSelected(
                    WheelPickerDialogFragment.this,
                    selectedPositions,
                    selectedDays);
        }
        dismiss();
    }

    /**
     * Each setter only stores a value and returns this for chaining; initView reads the values
     * once, so they must be set before the view is created.
     */
    public WheelPickerDialogFragment setBottomButton(boolean bottomButton) {
        isBottomButton = bottomButton;
        return this;
    }

    public WheelPickerDialogFragment setCyclic(boolean cyclic) {
        isCyclic = cyclic;
        return this;
    }

    public WheelPickerDialogFragment setDataSet(List<String[]> dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public WheelPickerDialogFragment setDefaultSelectedPositions(List<Integer> defaultSelectedPositions) {
        this.defaultSelectedPositions = defaultSelectedPositions;
        return this;
    }

    public WheelPickerDialogFragment setLabels(List<String> labels) {
        this.labels = labels;
        return this;
    }

    public WheelPickerDialogFragment setOnConstraintWheelViewListener(OnConstraintWheelViewListener onConstraintWheelViewListener) {
        this.onConstraintWheelViewListener = onConstraintWheelViewListener;
        return this;
    }

    public WheelPickerDialogFragment setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        return this;
    }

    public WheelPickerDialogFragment setRepeatDayShow(boolean repeatDayShow) {
        this.isRepeatDayShow = repeatDayShow;
        return this;
    }

    public WheelPickerDialogFragment setSelectedDays(String days) {
        this.selectedDays = days;
        return this;
    }

    /**
     * 数据配置初始化.
     *
     * @param view 装载DateTimePickerView的父控件
     */
    private void initView(View view) {
        dateTimePickerView = view.findViewById(R.id.datePickerView);
        dateTimePickerView.setOnSelectActionListener(this);
        dateTimePickerView.setOnConstraintListener(this);
        // A null selectedDays makes the picker show its one-time text.
        dateTimePickerView.setRepeatDays(selectedDays);
        dateTimePickerView.setCyclic(isCyclic);
        dateTimePickerView.setShowRepeatDay(isRepeatDayShow);
        dateTimePickerView.setBottomButton(isBottomButton);
        // Comes last so that the cyclic and bottom-button settings above are already in place when
        // the wheels and row order are built.
        dateTimePickerView.setData(dataSet, labels, defaultSelectedPositions);
    }

    /**
     * 设置宽充满屏幕，且出现在底部.
     */
    private void initWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            // Removing the decor padding lets the content reach both screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.windowBackground)));
            WindowManager.LayoutParams lp = window.getAttributes();
            // Anchors the dialog to the bottom at full screen width, with height wrapped to the
            // picker.
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    /**
     * 滚轮联动接口.
     */
    public interface OnConstraintWheelViewListener {
        void onConstraintWheelScrolled(WheelPickerDialogFragment wheelPickerDialogFragment, WheelView wheelViewStart, WheelView wheelViewEnd);
    }

    /**
     * 选择结果 Listener.
     */
    public interface OnSelectListener {
        /**
         * positions holds one index per wheel, and days is the string given to setSelectedDays,
         * possibly null.
         */
        void onSelected(WheelPickerDialogFragment wheelPickerDialogFragment, List<Integer> positions, String days);
    }

}
