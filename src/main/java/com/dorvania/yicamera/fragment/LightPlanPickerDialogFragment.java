/*
 * A bottom-anchored dialog wraps a LightPlanTimePickerView for picking wheel positions and a
 * repeat-day string. Callers set it up through chained setters before it is shown, and
 * onCreateView pushes that stored setup into the picker. The picker's save, delete, cancel, scroll
 * and repeat-day callbacks arrive here. Save, delete and scroll are passed on to the caller's own
 * listeners with this fragment and the current selectedDays, and save, delete and cancel then
 * dismiss the dialog. Repeat days are edited in a separate activity, whose result updates both the
 * field and the picker.
 */
package com.dorvania.yicamera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.dorvania.yicamera.view.LightPlanTimePickerView;

import java.util.List;

import kankan.wheel.widget.WheelView;

/**
 * Implements both picker listener interfaces so the picker reports to the fragment, which relays
 * events through its own interfaces with itself as the source.
 */
public class LightPlanPickerDialogFragment extends DialogFragment implements LightPlanTimePickerView.OnSelectActionListener, LightPlanTimePickerView.OnWheelViewScrolledListener {
    private static final String TAG = LightPlanPickerDialogFragment.class.getSimpleName();

    private List<String[]> dataSet;
    private List<Integer> defaultSelectedPositions;
    private List<String> labels;
    private String selectedDays;

    private boolean isCyclic;
    private boolean isRepeatDayShow;
    private boolean isShowDelete;
    private boolean isBottomButton;

    /**
     * Sentinels mark the center-text options as unset: null for the text and -1 for size and
     * color, so initView applies only values a caller actually gave. A color argument equal to -1
     * (opaque white as an ARGB int) is treated as unset on this path.
     */
    private String centerText = null;
    private float centerTextSize = -1;
    private int centerTextColor = -1;
    private String extraText = null;

    /**
     * Null before onCreateView and after onDestroyView. The center-text and right-text setters
     * check it to decide between applying a value at once and storing it, or dropping it.
     */
    private LightPlanTimePickerView dateTimePickerView;

    private OnSelectListener onSelectListener;
    private OnWheelViewScrolledListener mOnWheelViewScrolledListener;
    private OnDeleteListener onDeleteListener;


    public LightPlanPickerDialogFragment() {

    }

    /**
     * Listeners are attached before data is set. The center-text overrides are applied after
     * setData, so they take effect on the populated picker.
     */
    private void initView(View view) {
        dateTimePickerView = (LightPlanTimePickerView) view.findViewById(R.id.datePickerView);
        dateTimePickerView.setOnSelectActionListener(this);
        dateTimePickerView.setOnWheelViewScrolledListener(this);
        dateTimePickerView.setRepeatDays(selectedDays);
        dateTimePickerView.setCyclic(isCyclic);
        dateTimePickerView.setShowRepeatDay(isRepeatDayShow);
        dateTimePickerView.setBottomButton(isBottomButton);
        dateTimePickerView.setIsShowDelete(isShowDelete);
        // A non-empty extraText selects the unit-aware data path, so setExtraText("min") makes the
        // picker receive that unit string; null or "" uses plain setData.
        if (!TextUtils.isEmpty(extraText)) {
            dateTimePickerView.setDataWithUnit(dataSet, labels, defaultSelectedPositions, extraText);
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

    /**
     * Called from onCreateView, so it assumes the fragment is shown as a dialog and getDialog() is
     * non-null. Zeroing the decor padding lets the MATCH_PARENT width span the full screen.
     */
    private void initWindow() {
        Window win = getDialog().getWindow();
        if (win != null) {
            win.getDecorView().setPadding(0, 0, 0, 0);

            win.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.windowBackground)));
            //获取dialog布局参数
            WindowManager.LayoutParams lp = win.getAttributes();
            //设置显示在底部
            lp.gravity = Gravity.BOTTOM;
            //设置dialog占屏幕宽度
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            //设置dialog占屏幕高度
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
            // Replaces the ColorDrawable set above, so the window ends with the bg_pick_dialog
            // background.
            win.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pick_dialog));
        }
    }

    /**
     * Returns "" rather than failing when the view does not exist yet or has been destroyed.
     */
    public String getRightTvText() {
        if (dateTimePickerView != null) {
            return String.valueOf(dateTimePickerView.getTvRight().getText());
        }
        return "";
    }

    /**
     * Unlike getRightTvText, this has no null check, so it may only be called while the view
     * exists.
     */
    public TextView getTvRight() {
        return dateTimePickerView.getTvRight();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2010 and the "CustomizeAlertDateIndex" extra key must match those used in
        // onRepeatDayClicked. A RESULT_OK result is expected to carry non-null data.
        if (requestCode == 2010 && resultCode == Activity.RESULT_OK) {
            selectedDays = data.getStringExtra("CustomizeAlertDateIndex");
            dateTimePickerView.setRepeatDays(selectedDays);
        }
    }

    @Override
    public void onCancel(LightPlanTimePickerView view) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme and removes only the title.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, because the dialog adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_wheel_picker_dialog2, container, false);
        initWindow();
        initView(view);
        return view;
    }

    @Override
    public void onDelete(LightPlanTimePickerView view) {
        // Positions are read from the picker at the moment of the click. The dialog closes even
        // when no delete listener is set.
        List<Integer> selectedPositions = view.getSelectedPositions();
        if (onDeleteListener != null) {
            onDeleteListener.onDelete2(this, selectedPositions, selectedDays);
        }
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // Once this has run, the center-text setters fall back to storing values, and save and
        // delete no longer reach any caller. A recreated view needs its listeners set again.
        super.onDestroyView();
        onSelectListener = null;
        onDeleteListener = null;
        dateTimePickerView.setOnSelectActionListener(null);
        dateTimePickerView = null;
    }

    @Override
    public void onRepeatDayClicked(LightPlanTimePickerView view) {
        // Sends the current days to the chooser. Its result comes back through onActivityResult
        // under request code 2010.
        Intent intent = new Intent(getActivity(), CameraAlarmDateChooseActivity.class);
        intent.putExtra("CustomizeAlertDateIndex", selectedDays);
        startActivityForResult(intent, 2010);
    }

    @Override
    public void onSave(LightPlanTimePickerView view) {
        // Passes the picker's selected positions and the current repeat days to the listener, then
        // dismisses whether or not a listener is set.
        List<Integer> selectedPositions = view.getSelectedPositions();
        if (onSelectListener != null) {
            onSelectListener.onSave2(this, selectedPositions, selectedDays);
        }
        dismiss();

    }

    @Override
    public void onWheelViewScrolled(List<WheelView> wheelViews) {
        // Forwarded on every scroll; unlike save, this does not dismiss.
        if (mOnWheelViewScrolledListener != null) {
            mOnWheelViewScrolledListener.onWheelViewScrolled2(this, wheelViews);
        }
    }

    /**
     * This and the other chained setters only write fields that initView reads, so a call made
     * after the view exists has no effect until the view is created again.
     */
    public LightPlanPickerDialogFragment setBottomButton(boolean bottomButton) {
        isBottomButton = bottomButton;
        return this;
    }

    /**
     * Applies at once when the view exists and otherwise stores the value for initView. A value
     * applied directly is not stored, so a recreated view gets the earlier stored value back.
     */
    public void setCenterText(String text) {
        if (dateTimePickerView != null) {
            dateTimePickerView.setCenterText(text);
        } else {
            centerText = text;
        }
    }

    public void setCenterTextColor(int centerTextColor) {
        if (dateTimePickerView != null) {
            dateTimePickerView.setCenterTextColor(centerTextColor);
        } else {
            this.centerTextColor = centerTextColor;
        }
    }

    public void setCenterTextSize(float centerTextSize) {
        if (dateTimePickerView != null) {
            dateTimePickerView.setCenterTextSize(centerTextSize);
        } else {
            this.centerTextSize = centerTextSize;
        }
    }

    /**
     * Not stored, so a call made before the view exists is lost.
     */
    public void setCenterTextViewVisibility(int visibility) {
        if (dateTimePickerView != null) {
            dateTimePickerView.setCenterTextViewVisibility(visibility);
        }
    }

    public LightPlanPickerDialogFragment setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        return this;
    }

    public LightPlanPickerDialogFragment setDataSet(List<String[]> dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public LightPlanPickerDialogFragment setDefaultSelectedPositions(List<Integer> defaultSelectedPositions) {
        this.defaultSelectedPositions = defaultSelectedPositions;
        return this;
    }

    public LightPlanPickerDialogFragment setExtraText(String extraText) {
        this.extraText = extraText;
        return this;
    }

    public LightPlanPickerDialogFragment setIsShowDelete(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
        return this;
    }

    public LightPlanPickerDialogFragment setLabels(List<String> labels) {
        this.labels = labels;
        return this;
    }

    public LightPlanPickerDialogFragment setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
        return this;
    }

    public LightPlanPickerDialogFragment setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        return this;
    }

    public LightPlanPickerDialogFragment setOnWheelViewScrolledListener(OnWheelViewScrolledListener listener) {
        this.mOnWheelViewScrolledListener = listener;
        return this;
    }

    public LightPlanPickerDialogFragment setRepeatDayShow(boolean repeatDayShow) {
        isRepeatDayShow = repeatDayShow;
        return this;
    }

    /**
     * Dropped silently when the view does not exist.
     */
    public void setRightTvText(String text) {
        if (dateTimePickerView != null) {
            dateTimePickerView.getTvRight().setText(text);
        }
    }

    /**
     * The initial repeat days shown in the picker and handed to the listeners. A chooser result
     * replaces this value.
     */
    public LightPlanPickerDialogFragment setSelectedDays(String selectedDays) {
        this.selectedDays = selectedDays;
        return this;
    }

    public interface OnSelectListener {
        void onSave2(LightPlanPickerDialogFragment view, List<Integer> position, String repeatDays);
    }

    public interface OnWheelViewScrolledListener {
        void onWheelViewScrolled2(LightPlanPickerDialogFragment view, List<WheelView> wheelViews);
    }

    public interface OnDeleteListener {
        void onDelete2(LightPlanPickerDialogFragment view, List<Integer> position, String repeatDays);
    }
}
