/*
 * Shows a title-less dialog pinned to the bottom of the screen that holds a DateTimePickerView.
 * Chained setters configure the dialog before it is shown, and onCreateView pushes those values
 * into the view. Save and delete read the selected wheel positions and pass them, with the current
 * repeat-days string, to the registered listener, then dismiss; cancel only dismisses. Tapping the
 * repeat-day row opens a day-chooser activity for a result, and the string it returns replaces
 * selectedDays and updates the view. Wheel scroll events go to an optional WheelScrollListener.
 */
package com.dorvania.yicamera.fragment;

import android.app.Activity;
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

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmDateChooseActivity;
import com.dorvania.yicamera.view.DateTimePickerView;

import java.util.List;

import kankan.wheel.widget.WheelView;

public class WheelPickerDialogFragment extends DialogFragment implements DateTimePickerView.OnSelectActionListener, DateTimePickerView.OnWheelScrollListener {

    private static final String TAG = "WheelPickerDialogFragment";

    private DateTimePickerView dateTimePickerView;
    private List<String[]> dataSet;
    private List<Integer> defaultSelectedPositions;
    private List<String> labels;
    private OnSelectListener onSelectListener;
    private OnDeleteListener onDeleteListener;
    private boolean isCyclic;
    private boolean isRepeatDayShow;
    private boolean isBottomButton;
    private boolean isShowDelete;
    private String selectedDays;
    private WheelScrollListener mOnWheelViewScrolledListener;
    private String extraText;

    /**
     * Center-text settings wait here until the view exists; null and -1 mean "not set", so
     * initView leaves the view's own defaults in place.
     */
    private String centerText = null;
    private float centerTextSize = -1;
    private int centerTextColor = -1;

    /**
     * Registers this fragment as the view's action and scroll listener, then copies the stored
     * fields into the view. The fields are read only here, once per view creation, so chained
     * setters called later do not reach an existing view; the center-text setters are the
     * exception.
     */
    private void initView(View view) {
        dateTimePickerView = view.findViewById(R.id.datePickerView);
        dateTimePickerView.setOnSelectActionListener(this);
        dateTimePickerView.setOnWheelViewScrolledListener(this);

        dateTimePickerView.setRepeatDays(selectedDays);
        dateTimePickerView.setCyclic(isCyclic);
        dateTimePickerView.setShowRepeatDay(isRepeatDayShow);
        dateTimePickerView.setBottomButton(isBottomButton);
        dateTimePickerView.setIsShowDelete(isShowDelete);
        // A non-null extraText picks the titled variant of setData; otherwise the wheels get data,
        // labels and default positions without a title.
        if (extraText != null) {
            dateTimePickerView.setDataWithTitle(dataSet, labels, defaultSelectedPositions, extraText);
        } else {
            dateTimePickerView.setData(dataSet, labels, defaultSelectedPositions);
        }
        if (centerText != null) {
            dateTimePickerView.setCenterText(centerText);
        }
        if (centerTextSize != -1) {
            dateTimePickerView.setCenterTextSize(centerTextSize);
        }
        if (centerTextColor != -1) {
            dateTimePickerView.setCenterTextColor(centerTextColor);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so the dialog gets no title bar; theme 0
        // keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wheel_picker_dialog, container, false);
        // The window is styled here because the dialog already exists when onCreateView runs;
        // initView then fills the inflated layout.
        initWindow();
        initView(view);
        return view;
    }

    /**
     * Removes decor padding, stretches the window to full width with content height, and anchors
     * it to the bottom. The second setBackgroundDrawable replaces the color set before it, so
     * bg_pick_dialog is the background that shows.
     */
    private void initWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            View v = window.getDecorView();
            v.setPadding(0, 0, 0, 0);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.windowBackground)));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pick_dialog));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        onSelectListener = null;
        onDeleteListener = null;
        dateTimePickerView.setOnSelectActionListener(null);
        dateTimePickerView = null;
    }

    @Override
    public void onSave(DateTimePickerView datePickerView) {
        List<Integer> selectedPositions = datePickerView.getSelectedPositions();
        if (onSelectListener != null) {
            onSelectListener.onSelected(this, selectedPositions, selectedDays);
        }
        dismiss();
    }

    @Override
    public void onCancel(DateTimePickerView datePickerView) {
        dismiss();
    }

    @Override
    public void onDelete(DateTimePickerView datePickerView) {
        // Passes the same positions and days that a save would, so the listener can tell which
        // entry to remove.
        List<Integer> selectedPositions = datePickerView.getSelectedPositions();
        if (onDeleteListener != null) {
            onDeleteListener.onDelete3(this, selectedPositions, selectedDays);
        }
        dismiss();
    }

    /**
     * Each chained setter only stores its value; call them before the dialog's view is created.
     */
    public WheelPickerDialogFragment setDataSet(List<String[]> dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public WheelPickerDialogFragment setLabels(List<String> labels) {
        this.labels = labels;
        return this;
    }

    public WheelPickerDialogFragment setDefaultSelectedPositions(List<Integer> defaultSelectedPositions) {
        this.defaultSelectedPositions = defaultSelectedPositions;
        return this;
    }

    public WheelPickerDialogFragment setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        return this;
    }

    public WheelPickerDialogFragment setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
        return this;
    }

    public WheelPickerDialogFragment setCyclic(boolean cyclic) {
        isCyclic = cyclic;
        return this;
    }

    public WheelPickerDialogFragment setRepeatDayShow(boolean repeatDayShow) {
        isRepeatDayShow = repeatDayShow;
        return this;
    }

    public WheelPickerDialogFragment setBottomButton(boolean bottomButton) {
        isBottomButton = bottomButton;
        return this;
    }

    public WheelPickerDialogFragment setExtraText(String extraText) {
        this.extraText = extraText;
        return this;
    }

    public WheelPickerDialogFragment setOnWheelViewScrolledListener(WheelScrollListener listener) {
        this.mOnWheelViewScrolledListener = listener;
        return this;
    }

    public WheelPickerDialogFragment setSelectedDays(String days) {
        this.selectedDays = days;
        return this;
    }

    /**
     * Applies at once if the view exists; otherwise the value is kept for initView to apply when
     * the view is built.
     */
    public void setCenterText(String centerText) {
        if (dateTimePickerView != null) {
            dateTimePickerView.setCenterText(centerText);
        } else {
            this.centerText = centerText;
        }
    }

    public void setCenterTextSize(float centerTextSize) {
        if (dateTimePickerView != null) {
            dateTimePickerView.setCenterTextSize(centerTextSize);
        } else {
            this.centerTextSize = centerTextSize;
        }
    }

    public void setCenterTextColor(int centerTextColor) {
        if (dateTimePickerView != null) {
            dateTimePickerView.setCenterTextColor(centerTextColor);
        } else {
            this.centerTextColor = centerTextColor;
        }

    }

    public WheelPickerDialogFragment setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        return this;
    }

    @Override
    public void onWheelViewScrolled(List<WheelView> wheelViews) {
        if (mOnWheelViewScrolledListener != null) {
            mOnWheelViewScrolledListener.onWheelScrolled(this, wheelViews);
        }
    }

    public interface OnSelectListener {
        void onSelected(WheelPickerDialogFragment dialogFragment, List<Integer> selectedPositions, String selectedDays);
    }

    public interface OnDeleteListener {
        void onDelete3(WheelPickerDialogFragment dialogFragment, List<Integer> selectedPositions, String selectedDays);
    }

    public interface WheelScrollListener {
        void onWheelScrolled(WheelPickerDialogFragment dialogFragment, List<WheelView> wheelViews);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2010 matches the request code sent in onRepeatDayClicked. The chosen days return under
        // the same "CustomizeAlertDateIndex" extra and are kept, so later save and delete
        // callbacks report them.
        if (requestCode == 2010 && resultCode == Activity.RESULT_OK) {
            selectedDays = data.getStringExtra("CustomizeAlertDateIndex");
            dateTimePickerView.setRepeatDays(selectedDays);
        }
    }

    public String getRightTvText() {
        if (dateTimePickerView != null) {
            // String.valueOf turns the TextView's CharSequence into a String; with no view, the
            // method returns "".
            return String.valueOf(dateTimePickerView.getTvRight().getText());
        }
        return "";
    }

    public void setRightTvText(String text) {
        if (dateTimePickerView != null) {
            dateTimePickerView.getTvRight().setText(text);
        }
    }

    /**
     * Needs a live view, because it dereferences dateTimePickerView directly.
     */
    public TextView getTvRight() {
        return dateTimePickerView.getTvRight();
    }

    public void setCenterTextViewVisibility(int visibility) {
        if (dateTimePickerView != null) dateTimePickerView.setCenterTextViewVisibility(visibility);
    }

    @Override
    public void onRepeatDayClicked(DateTimePickerView datePickerView) {
        // Sends the current selectedDays so the chooser starts from them. Starting through the
        // fragment sends the result back to this fragment's onActivityResult under code 2010.
        Intent intent = new Intent(getActivity(), CameraAlarmDateChooseActivity.class);
        intent.putExtra("CustomizeAlertDateIndex", selectedDays);
        startActivityForResult(intent, 2010);
    }
}
