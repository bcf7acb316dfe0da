/*
 * Builds a vertical picker with three parts: a top bar holding cancel and save text buttons around
 * a center text, a row of wheel columns, and an optional repeat-days row. The constructor reads
 * the XML attributes and builds the fixed views, but the wheels are built only when setData
 * supplies the arrays. That call also re-adds the three parts in the order set by the
 * bottom-button flag. The OnWheelViewScrolledListener receives the whole wheel list when any wheel
 * stops scrolling and once at the end of setData. Taps on the two buttons and on the repeat row go
 * to the OnSelectActionListener. The cyclic and button-placement setters take effect only at the
 * next setData.
 */
package com.syvolin.devicefunction.timelapse.iot;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvolin.devicefunction.timelapse.iot.widget.OnWheelScrollListener;
import com.syvolin.devicefunction.timelapse.iot.widget.WheelView;
import com.syvolin.devicefunction.timelapse.iot.widget.adapter.ArrayWheelAdapter;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.R;

import java.util.ArrayList;
import java.util.List;

public class DateTimePickerView extends LinearLayout {

    private static final String TAG = "DateTimePickerView";

    /**
     * Callbacks for taps: onCancel comes from the left text, onSave from the right text, and
     * onRepeatDayClicked from anywhere on the repeat-days row.
     */
    public interface OnSelectActionListener {
        void onCancel(DateTimePickerView view);

        void onSave(DateTimePickerView view);

        void onRepeatDayClicked(DateTimePickerView view);
    }

    /**
     * Receives the view's own live wheel list, so callers can read each wheel's current item or
     * scroll other wheels from it.
     */
    public interface OnWheelViewScrolledListener {
        void onWheelViewScrolled(List<WheelView> wheelViewList);
    }

    private String leftButtonText;
    /**
     * Number of wheel columns; setData overwrites the attribute value with the size of the data
     * list, or 0 for null.
     */
    private int pickerCount = 1;
    private RelativeLayout bottomContainer;
    private int textColor = Color.BLACK;
    /**
     * Used in pixels for wheel labels (COMPLEX_UNIT_PX), and readAttributes replaces this default.
     */
    private float textSize = spToPx(14.0f);
    private String repeatLabel;
    /**
     * This list, wheelViews and labelViews are created by setData and stay null until then; entry
     * i of each belongs to column i.
     */
    private List<ArrayWheelAdapter<String>> wheelAdapters;
    private LinearLayout.LayoutParams wheelContainerParams;
    private LinearLayout.LayoutParams bottomContainerParams;
    private List<WheelView> wheelViews;
    private List<String> labels;
    private TextView tvRepeatLabel;
    private TextView tvRepeatDays;
    private String repeatDays;
    private boolean showRepeatDay;
    /**
     * One string array per column; its length is the item count of that wheel.
     */
    private List<String[]> dataSet;
    /**
     * Applied only when its size equals the column count; otherwise each wheel starts at its
     * middle item.
     */
    private List<Integer> defaultPositions;
    private OnWheelViewScrolledListener wheelScrolledListener;
    private OnSelectActionListener selectActionListener;
    private List<TextView> labelViews;
    private String rightButtonText;
    private int buttonTextColor = Color.RED;
    private RelativeLayout topContainer;
    private TextView tvLeft;
    private TextView tvRight;
    private TextView tvCenterText;
    private LinearLayout wheelContainer;
    private boolean isBottomButton;
    /**
     * One listener instance is shared by every wheel, so a scroll end on any column reports all of
     * them.
     */
    private OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollStarted(WheelView wheelView) {

        }

        @Override
        public void onScrollFinished(WheelView wheelView) {
            // Guards the case where setData was given an empty list.
            if (!dataSet.isEmpty() && wheelScrolledListener != null) {
                wheelScrolledListener.onWheelViewScrolled(wheelViews);
            }
        }
    };
    private boolean isCyclic;

    public void setCenterTextViewVisibility(int visibility) {
        // The running animation is cleared first, so it doesn't keep drawing the view after a
        // visibility change.
        tvCenterText.clearAnimation();
        tvCenterText.setVisibility(visibility);
    }


    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end up here; readAttributes does all reading and view building.
     */
    public DateTimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs, defStyleAttr);

    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Turns a comma-separated list of day numbers 1..7 into display text. Empty or null gives the
     * "once" text, and the three exact strings map to workday, weekend and everyday texts. The
     * match is on the whole string, so "6,5,4,3,2" falls through to the general case. Otherwise
     * each number n picks entry n-1 of the day-name array, e.g. "1,3" joins entries 0 and 2, each
     * followed by "、".
     */
    public static String formatRepeatDays(Context context, String repeatDays) {
        String repeat;
        if (TextUtils.isEmpty(repeatDays)) {
            repeat = context.getString(R.string.camera_setting_alarm_customize_once);
        } else if (repeatDays.equals("2,3,4,5,6")) {
            repeat = context.getString(R.string.camera_alarm_customize_workday);
        } else if (repeatDays.equals("1,7")) {
            repeat = context.getString(R.string.camera_alarm_customize_weekend);
        } else if (repeatDays.equals("1,2,3,4,5,6,7")) {
            repeat = context.getString(R.string.camera_alarm_customize_everyday);
        } else {
            StringBuilder sb = new StringBuilder();
            String[] days = repeatDays.split(",");
            String[] itemsText = context
                    .getResources().getStringArray(R.array.alert_calendar_time);
            for (String day : days) {
                sb.append(itemsText[(Integer.parseInt(day) - 1)]).append("、");
            }
            // Drops the single trailing "、" separator added after the last day.
            repeat = sb.toString().substring(0, sb.length() - 1);
        }
        return repeat;
    }

    /**
     * Creates the top bar, the empty wheel row and the repeat row, then attaches them through
     * layoutViews; wheels are added later by createWheels.
     */
    private void initViews() {
        topContainer = new RelativeLayout(getContext());
        tvLeft = new TextView(getContext());
        // The ids are needed so the center text's RIGHT_OF and LEFT_OF rules can refer to the two
        // buttons.
        tvLeft.setId(R.id.tvLeft);
        tvLeft.setText(leftButtonText);
        tvLeft.setTextColor(buttonTextColor);
        tvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectActionListener != null) {
                    selectActionListener.onCancel(DateTimePickerView.this);
                }
            }
        });
        RelativeLayout.LayoutParams leftButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);

        tvRight = new TextView(getContext());
        tvRight.setId(R.id.tvRight);
        tvRight.setText(rightButtonText);
        tvRight.setTextColor(buttonTextColor);
        tvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectActionListener != null) {
                    selectActionListener.onSave(DateTimePickerView.this);
                }
            }
        });
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);

        tvCenterText = new TextView(getContext());
        tvCenterText.setMinLines(2);
        tvCenterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvCenterText.setTextColor(buttonTextColor);
        tvCenterText.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Squeezes the center text between the two buttons, so long text wraps instead of
        // overlapping them.
        centerParams.addRule(RelativeLayout.RIGHT_OF, tvLeft.getId());
        centerParams.addRule(RelativeLayout.LEFT_OF, tvRight.getId());
        centerParams.leftMargin = dpToPx(8.0f);
        centerParams.rightMargin = dpToPx(8.0f);

        topContainer.addView(tvLeft, leftButtonParams);
        topContainer.addView(tvRight, buttonParams);
        topContainer.addView(tvCenterText, centerParams);
        topContainer.setPadding(dpToPx(15.0f), dpToPx(15.0f), dpToPx(15.0f), dpToPx(15.0f));

        //wheel container
        wheelContainer = new LinearLayout(getContext());
        wheelContainer.setOrientation(HORIZONTAL);
        wheelContainer.setGravity(Gravity.CENTER);
        wheelContainer.setBackgroundColor(Color.WHITE);
        wheelContainer.setPadding(0, dpToPx(15.0f), 0, dpToPx(15.0f));

        // Kept in a field because layoutViews re-adds the wheel row with it on every rebuild.
        wheelContainerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


        // bottom container
        bottomContainer = new RelativeLayout(getContext());

        tvRepeatLabel = new TextView(getContext());
        tvRepeatLabel.setGravity(Gravity.CENTER);
        tvRepeatLabel.setText(repeatLabel);
        tvRepeatLabel.setTextColor(textColor);

        RelativeLayout.LayoutParams leftTvParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftTvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftTvParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomContainer.addView(tvRepeatLabel, leftTvParams);

        tvRepeatDays = new TextView(getContext());
        tvRepeatDays.setTextSize(13);
        // At this point repeatDays holds only the attribute value; setRepeatDays refreshes the
        // text later.
        tvRepeatDays.setText(formatRepeatDays(getContext(), repeatDays));
        tvRepeatDays.setTextColor(textColor);
        tvRepeatDays.setGravity(Gravity.CENTER);
        tvRepeatDays.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrows_right, 0);
        tvRepeatDays.setCompoundDrawablePadding(dpToPx(5));

        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        editParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomContainer.addView(tvRepeatDays, editParams);
        bottomContainer.setBackgroundColor(Color.WHITE);
        bottomContainer.setPadding(dpToPx(15f), dpToPx(10f), dpToPx(15f), dpToPx(10f));

        // The listener is on the whole row, not only on the days text, so a tap on the label also
        // counts.
        bottomContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectActionListener != null) {
                    selectActionListener.onRepeatDayClicked(DateTimePickerView.this);
                }
            }
        });

        // Stored for reuse by layoutViews, like wheelContainerParams.
        bottomContainerParams = generateDefaultLayoutParams();
        bottomContainerParams.bottomMargin = dpToPx(15f);
        bottomContainerParams.topMargin = dpToPx(15f);

        if (showRepeatDay) {
            bottomContainer.setVisibility(VISIBLE);
        } else {
            bottomContainer.setVisibility(GONE);
        }
        layoutViews();
    }

    /**
     * Every field that initViews reads is assigned here first, which is why initViews runs last.
     * The button color falls back to the text color when its attribute is absent.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DateTimePickerView);

        leftButtonText = typedArray.getString(R.styleable.DateTimePickerView_leftButtonText);
        rightButtonText = typedArray.getString(R.styleable.DateTimePickerView_rightButtonText);
        pickerCount = typedArray.getInt(R.styleable.DateTimePickerView_pickerCount, 1);
        textColor = typedArray.getColor(R.styleable.DateTimePickerView_android_textColor, Color.BLACK);
        textSize = typedArray.getDimension(R.styleable.DateTimePickerView_android_textSize, 14.0f);
        repeatLabel = typedArray.getString(R.styleable.DateTimePickerView_repeatLabel);
        showRepeatDay = typedArray.getBoolean(R.styleable.DateTimePickerView_showRepeatDay, false);
        buttonTextColor = typedArray.getColor(R.styleable.DateTimePickerView_buttonTextColor, textColor);
        repeatDays = typedArray.getString(R.styleable.DateTimePickerView_repeatDays);
        isBottomButton = typedArray.getBoolean(R.styleable.DateTimePickerView_isBottomButton, false);
        isCyclic = typedArray.getBoolean(R.styleable.DateTimePickerView_isCyclic, false);

        // The TypedArray must be recycled after use; all values have already been copied into
        // fields.
        typedArray.recycle();

        setOrientation(VERTICAL);
        initViews();
    }

    /**
     * The result is truncated to a whole pixel count and then widened back to float.
     */
    private float spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics());
    }

    /**
     * Builds one column per data array, each with a label above its wheel. Existing wheel columns
     * are removed first, so calling setData again replaces the old ones.
     */
    private void createWheels() {
        // Re-adding the three parts first means a setBottomButton change made since the last build
        // takes effect here.
        layoutViews();
        wheelContainer.removeAllViews();
        for (int i = 0; i < pickerCount; i++) {
            LinearLayout wheelViewContainer = new LinearLayout(getContext());
            wheelViewContainer.setOrientation(VERTICAL);
            wheelViewContainer.setGravity(Gravity.CENTER_HORIZONTAL);

            TextView label = new TextView(getContext());
            label.setTextColor(textColor);
            label.setGravity(Gravity.CENTER);
            // Labels are used only when their count equals the column count; otherwise every label
            // is left blank.
            label.setText(labels == null || labels.size() != pickerCount ? "" : labels.get(i));
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // These lists only grow here, so they depend on setData replacing them before each
            // rebuild.
            labelViews.add(label);
            wheelViewContainer.addView(label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(40.0f)));

            ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<>(getContext(),
                    dataSet.get(i));
            wheelAdapters.add(wheelAdapter);
            WheelView wheelView = new WheelView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(150.0f));
            wheelView.setViewAdapter(wheelAdapter);
            // Explicit positions win. Otherwise, with one array per column, a wheel starts at
            // length / 2, e.g. 24 items start at item 12 and 5 items at item 2.
            if (defaultPositions != null && !defaultPositions.isEmpty() && defaultPositions.size() == pickerCount) {
                wheelView.setCurrentItem(defaultPositions.get(i));
            } else if (dataSet != null && !dataSet.isEmpty() && dataSet.size() == pickerCount) {
                wheelView.setCurrentItem(dataSet.get(i).length / 2);
            }
            // The cyclic flag is read only while a wheel is built, so setCyclic needs a following
            // setData.
            wheelView.setCyclic(isCyclic);
            wheelView.addScrollingListener(wheelScrollListener);
            wheelViews.add(wheelView);
            wheelViewContainer.addView(wheelView, params);

            // Zero width with weight 1 gives each column an equal share of the row's width.
            LayoutParams containerParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
            containerParams.weight = 1;
            wheelContainer.addView(wheelViewContainer, containerParams);
        }
    }

    /**
     * Removes every child and re-adds the three parts. With bottom buttons the order is wheels,
     * repeat row, top bar; otherwise it is top bar, wheels, repeat row.
     */
    private void layoutViews() {
        removeAllViews();
        if (isBottomButton) {
            addView(wheelContainer, wheelContainerParams);
            addView(bottomContainer, bottomContainerParams);
            addView(topContainer, generateDefaultLayoutParams());
        } else {
            addView(topContainer, generateDefaultLayoutParams());
            addView(wheelContainer, wheelContainerParams);
            addView(bottomContainer, bottomContainerParams);
        }

    }

    /**
     * Valid only after setData; the index is the column number.
     */
    public TextView getLabelView(int index) {
        return labelViews.get(index);
    }

    // Keeps the end wheel after the start wheel, wrapping to the first item when the start is at the last one
    public void adjustEndWheel(WheelView wheelViewStart, WheelView wheelViewEnd) {
        AntsLog.d(TAG, " wheelViewStart.getCurrentItem(): " + wheelViewStart.getCurrentItem() + " wheelViewEnd.getCurrentItem(): " + wheelViewEnd.getCurrentItem());
        if (wheelViewEnd.getCurrentItem() <= wheelViewStart.getCurrentItem()) {
            // The item count is taken from the first column's array, whatever wheels are passed
            // in.
            if (wheelViewStart.getCurrentItem() == dataSet.get(0).length - 1) {
                // Start on the last item: scrolling back by the end's own index lands it on item
                // 0, e.g. start 23 of 24 and end 10 gives a scroll of -10.
                wheelViewEnd.scroll(-wheelViewEnd.getCurrentItem(), 500);
            } else {
                // Moves the end to one past the start, e.g. start 5 and end 3 give a scroll of 5 -
                // 3 + 1 = 3, landing on item 6.
                wheelViewEnd.scroll(wheelViewStart.getCurrentItem() - wheelViewEnd.getCurrentItem() + 1, 500);
            }
        }
    }

    /**
     * Replaces all wheel state and rebuilds the columns, then reports the new wheels once so a
     * listener can react to the initial selection. With null data, no columns are built and no
     * report is sent.
     */
    public void setData(List<String[]> data, List<String> labelList, List<Integer> defaultSelectedPositions) {
        dataSet = data;
        labels = labelList;
        wheelViews = new ArrayList<>();
        wheelAdapters = new ArrayList<>();
        labelViews = new ArrayList<>();
        pickerCount = data == null ? 0 : data.size();
        defaultPositions = defaultSelectedPositions;
        createWheels();
        if (dataSet != null && !dataSet.isEmpty()) {
            if (wheelScrolledListener != null) {
                wheelScrolledListener.onWheelViewScrolled(wheelViews);
            }
        }
    }

    public RelativeLayout getBottomContainer() {
        return bottomContainer;
    }

    /**
     * Needs a prior setData, because wheelViews is created there. The list holds one current item
     * index per column, in column order.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < wheelViews.size(); i++) {
            positions.add(wheelViews.get(i).getCurrentItem());
        }
        return positions;
    }

    public RelativeLayout getTopContainer() {
        return topContainer;
    }

    public TextView getTvLeft() {
        return tvLeft;
    }

    public TextView getTvRepeatDays() {
        return tvRepeatDays;
    }

    public TextView getTvRepeatLabel() {
        return tvRepeatLabel;
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public List<WheelView> getWheelViews() {
        return wheelViews;
    }

    /**
     * Only stores the flag; the layout order changes at the next setData, through createWheels and
     * layoutViews.
     */
    public void setBottomButton(boolean bottomButton) {
        isBottomButton = bottomButton;
    }

    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
        tvLeft.setTextColor(buttonTextColor);
        tvRight.setTextColor(buttonTextColor);
    }

    public void setCenterText(String text) {
        tvCenterText.setText(text);
    }

    public void setCenterTextColor(int color) {
        tvCenterText.setTextColor(color);
    }

    public void setCenterTextSize(float size) {
        tvCenterText.setTextSize(size);
    }

    /**
     * Stored only; the wheels built by the next setData pick it up.
     */
    public void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
        tvLeft.setText(leftButtonText);
    }

    public void setOnSelectActionListener(OnSelectActionListener selectActionListener) {
        this.selectActionListener = selectActionListener;
    }

    public void setOnWheelViewScrolledListener(OnWheelViewScrolledListener wheelScrolledListener) {
        this.wheelScrolledListener = wheelScrolledListener;
    }

    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
        // Re-runs the same formatting as initial construction, so preset strings show as their
        // named texts.
        tvRepeatDays.setText(formatRepeatDays(getContext(), repeatDays));
    }

    public void setRepeatLabel(String repeatLabel) {
        this.repeatLabel = repeatLabel;
        tvRepeatLabel.setText(repeatLabel);
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
        tvRight.setText(rightButtonText);
    }

    public void setShowRepeatDay(boolean showRepeatDay) {
        this.showRepeatDay = showRepeatDay;
        // Unlike the layout and cyclic flags, this applies at once.
        bottomContainer.setVisibility(showRepeatDay ? VISIBLE : GONE);
    }

    /**
     * Wheel labels already built keep their color; only labels created by a later setData use the
     * new value.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        tvRepeatDays.setTextColor(textColor);
        tvRepeatLabel.setTextColor(textColor);
    }

    /**
     * TextView.setTextSize(float) reads the value as sp, while the stored field is later read as
     * pixels for labels built by the next setData.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        tvRepeatLabel.setTextSize(textSize);
        tvRepeatDays.setTextSize(textSize);
        tvLeft.setTextSize(textSize);
        tvRight.setTextSize(textSize);
    }
}
