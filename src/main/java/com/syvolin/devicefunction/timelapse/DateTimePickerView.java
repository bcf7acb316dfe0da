/*
 * Builds a vertical picker panel entirely in code, with a row of two text buttons, a row of
 * labelled wheels and an optional clickable repeat-days row. The constructor reads the XML
 * attributes and builds the three rows, but no wheels exist until setData supplies one string
 * array per wheel. setData then rebuilds the row order (buttons on top or at the bottom) and the
 * wheels. Button and repeat-row clicks go to OnSelectActionListener. When there are exactly two
 * wheels and constraint is enabled, each finished scroll goes to OnConstraintListener, which can
 * call adjustEndWheel to keep the second wheel ahead of the first.
 */
package com.syvolin.devicefunction.timelapse;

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

import com.syvolin.devicefunction.widget.OnWheelScrollListener;
import com.syvolin.devicefunction.widget.WheelView;
import com.syvolin.devicefunction.widget.adapters.ArrayWheelAdapter;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.R;

import java.util.ArrayList;
import java.util.List;

public class DateTimePickerView extends LinearLayout {

    private static final String TAG = "DateTimePickerView";

    /**
     * Only addContainers reads this flag, so a change through setBottomButton takes effect when
     * the children are re-added, which setData does.
     */
    private boolean bottomButton;   //按钮是否放在底部
    /**
     * Copied onto each wheel as createWheelViews builds it, so wheels that already exist keep
     * their old setting.
     */
    private boolean cyclic;//滚轮是否循环滚动
    /**
     * Created once in initViews and reused each time addContainers re-adds the wheel row and the
     * repeat-days row.
     */
    LinearLayout.LayoutParams middleParams, bottomParams;
    /**
     * repeatDays holds comma-separated day numbers from 1 to 7, which formatRepeatDays turns into
     * display text.
     */
    private String leftButtonText, rightButtonText, repeatLabel, repeatDays;
    private boolean needConstraint;//相邻滚轮是否需要联动
    private int buttonTextColor, textColor; //按钮文字颜色
    /**
     * Holds one string array per wheel, and setData sets pickerCount from its size; adjustEndWheel
     * also reads the length of the first array.
     */
    private List<String[]> dataSets;
    private List<String> labels;
    /**
     * labelViews, wheelAdapters and wheelViews get fresh lists in setData and are filled in wheel
     * order, so index i in each list refers to the same wheel; all three are null before setData.
     */
    private List<TextView> labelViews;
    private List<ArrayWheelAdapter<String>> wheelAdapters;
    private List<WheelView> wheelViews;
    /**
     * Used only when its size equals pickerCount; otherwise each wheel starts on the middle item
     * of its data.
     */
    private List<Integer> defaultPositions;
    private boolean showRepeatDay;

    private OnSelectActionListener selectActionListener;
    private OnConstraintListener constraintListener;

    private TextView leftButton, rightButton, repeatLabelView, repeatDaysView;
    private RelativeLayout topContainer, bottomContainer;
    private LinearLayout wheelContainer;

    /**
     * Starts from the pickerCount attribute, but setData overwrites it with the number of data
     * arrays.
     */
    private int pickerCount = 1;
    /**
     * Treated as pixels when the wheel labels are sized, because createWheelViews passes it with
     * COMPLEX_UNIT_PX.
     */
    private float textSize;

    /**
     * One listener instance is shared by every wheel; the start callback is empty and only
     * finished scrolls are acted on.
     */
    private OnWheelScrollListener wheelListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            if (dataSets.isEmpty()) return;
            // Constraint applies only to a two-wheel picker, with wheel 0 passed as the start
            // wheel and wheel 1 as the end wheel.
            if (wheelViews.size() == 2 && needConstraint) {
                if (constraintListener != null) {
                    constraintListener.onConstraintWheelViewScrolled(wheelViews.get(0), wheelViews.get(1));
                }
            }
        }
    };

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The defaults set here are overwritten by readAttributes, which also builds every container,
     * so the button and repeat rows exist as soon as construction ends.
     */
    public DateTimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textColor = Color.BLACK;
        buttonTextColor = Color.RED;
        textSize = spToPx(14);
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * The cast truncates, so 1.5 px becomes 1.
     */
    private int dipToPx(float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    /**
     * Empty or null input gives the one-time text, and the three exact strings give the weekday,
     * weekend and everyday texts. Matching is exact text comparison, so "7,1" or a list with
     * spaces falls through to the general case below.
     */
    public static String formatRepeatDays(Context context, String repeatDay) {
        if (TextUtils.isEmpty(repeatDay)) {
            return context.getString(R.string.system_onlyOnce);
        } else if (repeatDay.equals("2,3,4,5,6")) {
            return context.getString(R.string.system_weekdays);
        } else if (repeatDay.equals("1,7")) {
            return context.getString(R.string.system_weekends);
        } else if (repeatDay.equals("1,2,3,4,5,6,7")) {
            return context.getString(R.string.system_everyday);
        } else {
            // Each number n picks entry n-1 of the day-name array, so every entry must be an
            // integer from 1 to 7; for example "1,3" gives name[0]、name[2].
            StringBuilder temp = new StringBuilder();
            String[] split = repeatDay.split(",");
            String[] weekDay = context.getResources().getStringArray(R.array.alert_calendar_time);
            for (String str : split) {
                int week = Integer.parseInt(str);
                String weekNum = weekDay[week - 1];
                temp.append(weekNum);
                temp.append("、");//中文顿号
            }
            // The separator is a single character, so cutting one character from the end removes
            // only the trailing one.
            return temp.toString().substring(0, temp.length() - 1);
        }
    }

    /**
     * Called once, from readAttributes, after all attribute fields are set. The button and
     * repeat-row clicks report to selectActionListener at click time, so a listener set later
     * still receives them.
     */
    private void initViews() {
        topContainer = new RelativeLayout(getContext());
        leftButton = new TextView(getContext());
        leftButton.setText(leftButtonText);
        leftButton.setTextColor(buttonTextColor);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectActionListener != null) selectActionListener.onCancel(DateTimePickerView.this);
            }
        });
        RelativeLayout.LayoutParams leftLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        leftLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rightButton = new TextView(getContext());
        rightButton.setText(rightButtonText);
        rightButton.setTextColor(buttonTextColor);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectActionListener != null) selectActionListener.onSave(DateTimePickerView.this);
            }
        });
        RelativeLayout.LayoutParams rightLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topContainer.addView(leftButton, leftLp);
        topContainer.addView(rightButton, rightLp);
        topContainer.setPadding(dipToPx(15), dipToPx(15), dipToPx(15), dipToPx(15));
        wheelContainer = new LinearLayout(getContext());
        wheelContainer.setOrientation(HORIZONTAL);
        wheelContainer.setGravity(Gravity.CENTER);
        wheelContainer.setBackgroundColor(Color.WHITE);
        wheelContainer.setPadding(0, dipToPx(15), 0, dipToPx(15));
        middleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomContainer = new RelativeLayout(getContext());
        repeatLabelView = new TextView(getContext());
        repeatLabelView.setGravity(Gravity.CENTER);
        repeatLabelView.setText(repeatLabel);
        repeatLabelView.setTextColor(textColor);
        RelativeLayout.LayoutParams labelViewLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        labelViewLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        labelViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomContainer.addView(repeatLabelView, labelViewLp);
        repeatDaysView = new TextView(getContext());
        repeatDaysView.setTextSize(13);
        // Relies on repeatDays having been read already, which holds because readAttributes calls
        // initViews last.
        repeatDaysView.setText(formatRepeatDays(getContext(), repeatDays));
        repeatDaysView.setTextColor(textColor);
        repeatDaysView.setGravity(Gravity.CENTER);
        repeatDaysView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrows_right, 0);
        repeatDaysView.setCompoundDrawablePadding(dipToPx(5));
        RelativeLayout.LayoutParams daysLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        daysLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        daysLp.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomContainer.addView(repeatDaysView, daysLp);
        bottomContainer.setBackgroundColor(Color.WHITE);
        bottomContainer.setPadding(dipToPx(15), dipToPx(10), dipToPx(15), dipToPx(10));
        bottomContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectActionListener != null) {
                    selectActionListener.onRepeatDayClicked(DateTimePickerView.this);
                }
            }
        });
        // The result depends on this layout's orientation, which readAttributes sets to VERTICAL
        // before calling initViews, giving full width and wrapped height.
        bottomParams = generateDefaultLayoutParams();
        bottomParams.bottomMargin = dipToPx(15);
        bottomParams.topMargin = dipToPx(15);
        if (showRepeatDay) {
            bottomContainer.setVisibility(VISIBLE);
        } else {
            bottomContainer.setVisibility(GONE);
        }
        // Places the rows in their configured order before any wheel exists; setData re-adds them
        // later.
        addContainers();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DateTimePickerView);

        leftButtonText = a.getString(R.styleable.DateTimePickerView_leftButtonText);
        rightButtonText = a.getString(R.styleable.DateTimePickerView_rightButtonText);
        pickerCount = a.getInt(R.styleable.DateTimePickerView_pickerCount, 1);
        textColor = a.getColor(R.styleable.DateTimePickerView_android_textColor, Color.BLACK);
        // getDimension returns pixels, which matches the pixel unit used when labels are sized.
        textSize = a.getDimension(R.styleable.DateTimePickerView_android_textSize, 14);
        repeatLabel = a.getString(R.styleable.DateTimePickerView_repeatLabel);
        showRepeatDay = a.getBoolean(R.styleable.DateTimePickerView_showRepeatDay, false);
        // The button colour falls back to the text colour just read, not to the red set in the
        // constructor.
        buttonTextColor = a.getColor(R.styleable.DateTimePickerView_buttonTextColor, textColor);
        repeatDays = a.getString(R.styleable.DateTimePickerView_repeatDays);
        bottomButton = a.getBoolean(R.styleable.DateTimePickerView_isBottomButton, false);
        needConstraint = a.getBoolean(R.styleable.DateTimePickerView_needConstraint, false);
        cyclic = a.getBoolean(R.styleable.DateTimePickerView_isCyclic, false);

        a.recycle();
        // Must come before initViews, because generateDefaultLayoutParams there depends on
        // orientation.
        setOrientation(VERTICAL);
        initViews();
    }

    /**
     * Converts sp to pixels, truncates to a whole pixel, and returns that as a float.
     */
    private float spToPx(float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dip, getResources().getDisplayMetrics());
    }

    /**
     * Only setData calls this, right after giving it empty lists. The method appends to those
     * lists, which keeps one label, adapter and wheel per data array.
     */
    private void createWheelViews() {
        // Re-adding the rows first applies any bottomButton change made since construction.
        addContainers();
        wheelContainer.removeAllViews();
        for (int i = 0; i < pickerCount; i++) {
            LinearLayout pickerContainer = new LinearLayout(getContext());
            pickerContainer.setOrientation(VERTICAL);
            pickerContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView labelView = new TextView(getContext());
            labelView.setTextColor(textColor);
            labelView.setGravity(Gravity.CENTER);
            // Labels are used only when their count equals the wheel count; otherwise every label
            // is left blank.
            labelView.setText(labels != null && labels.size() == pickerCount ? labels.get(i) : "");
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            labelViews.add(labelView);
            pickerContainer.addView(labelView, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    dipToPx(40)));
            // Index i is always in range, because pickerCount was just set from the size of the
            // same list.
            ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<>(getContext(), dataSets.get(i));
            wheelAdapters.add(wheelAdapter);
            WheelView wheelView = new WheelView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dipToPx(150));
            wheelView.setViewAdapter(wheelAdapter);
            // For example, with 3 wheels and a default-position list of size 2, the list is
            // ignored and a wheel with 24 items starts at 24/2 = 12.
            if (defaultPositions == null || defaultPositions.isEmpty() || defaultPositions.size() != pickerCount) {
                if (dataSets != null && !dataSets.isEmpty() && dataSets.size() == pickerCount) {
                    wheelView.setCurrentItem(dataSets.get(i).length / 2);
                }
            } else {
                wheelView.setCurrentItem(defaultPositions.get(i));
            }
            wheelView.setCyclic(cyclic);
            wheelView.addScrollingListener(wheelListener);
            wheelViews.add(wheelView);
            pickerContainer.addView(wheelView, lp);
            // A width of 0 with weight 1 splits the row equally among the wheels.
            LinearLayout.LayoutParams pickerContainerParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT);
            pickerContainerParams.weight = 1.0f;
            wheelContainer.addView(pickerContainer, pickerContainerParams);
        }
    }

    /**
     * Clears the children and re-adds the rows. With bottomButton set, the order is wheels, then
     * repeat row, then buttons last; otherwise the buttons come first.
     */
    private void addContainers() {
        removeAllViews();// 先移除所有的view
        if (bottomButton) {//如果按钮放在底部
            addView(wheelContainer, middleParams);
            addView(bottomContainer, bottomParams);
            addView(topContainer, generateDefaultLayoutParams());
        } else {
            addView(topContainer, generateDefaultLayoutParams());
            addView(wheelContainer, middleParams);
            addView(bottomContainer, bottomParams);
        }
    }

    public TextView getLabelView(int index) {
        return labelViews.get(index);
    }

    /**
     * When the end position is at or before the start, the end wheel is moved to start+1 by
     * scrolling the item difference; for example, start 5 and end 3 scrolls by 5-3+1 = 3 to reach
     * 6. When start sits on the last index of the first data array, there is no later item, so the
     * end wheel scrolls back by its own position to item 0.
     */
    public void adjustEndWheel(WheelView wheelViewStart, WheelView wheelViewEnd) {
        AntsLog.d(TAG, " wheelViewStart.getCurrentItem(): " + wheelViewStart.getCurrentItem()
                + " wheelViewEnd.getCurrentItem(): " + wheelViewEnd.getCurrentItem());
        if (wheelViewEnd.getCurrentItem() <= wheelViewStart.getCurrentItem()) {
            if (wheelViewStart.getCurrentItem() == dataSets.get(0).length - 1) {
                wheelViewEnd.scroll(-wheelViewEnd.getCurrentItem(), 500);
            } else {
                wheelViewEnd.scroll(wheelViewStart.getCurrentItem() - wheelViewEnd.getCurrentItem() + 1, 500);
            }
        }
    }

    /**
     * This is the call that creates the wheels, so setCyclic and setBottomButton must come before
     * it. It replaces every wheel list, and wheels from an earlier call are removed from the
     * layout.
     */
    public void setData(List<String[]> data, List<String> labels, List<Integer> defaultPositions) {
        this.dataSets = data;
        this.labels = labels;
        wheelViews = new ArrayList<WheelView>();
        wheelAdapters = new ArrayList<ArrayWheelAdapter<String>>();
        dataSets = data;
        labelViews = new ArrayList<TextView>();
        // data must be non-null, and its size becomes the wheel count.
        pickerCount = data.size();
        this.defaultPositions = defaultPositions;
        createWheelViews();
    }

    public RelativeLayout getBottomContainer() {
        return bottomContainer;
    }

    /**
     * Returns one current index per wheel, in wheel order; the list is empty if setData received
     * no arrays.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < wheelViews.size(); i++) {
            result.add(wheelViews.get(i).getCurrentItem());
        }
        return result;
    }

    public RelativeLayout getTopContainer() {
        return topContainer;
    }

    public TextView getTvLeft() {
        return leftButton;
    }

    public TextView getTvRepeatDays() {
        return repeatDaysView;
    }

    public TextView getTvRepeatLabel() {
        return repeatLabelView;
    }

    public TextView getTvRight() {
        return rightButton;
    }

    public List<WheelView> getWheelViews() {
        return wheelViews;
    }

    /**
     * Only stores the flag; the layout changes at the next setData.
     */
    public void setBottomButton(boolean bottomButton) {
        this.bottomButton = bottomButton;
    }

    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
        leftButton.setTextColor(buttonTextColor);
        rightButton.setTextColor(buttonTextColor);
    }

    /**
     * Affects only wheels built by a later setData.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
        this.leftButton.setText(leftButtonText);
    }

    /**
     * Read on every finished scroll, so it takes effect at once for existing wheels.
     */
    public void setNeedConstraint(boolean needConstraint) {
        this.needConstraint = needConstraint;
    }

    public void setOnConstraintListener(OnConstraintListener onConstraintListener) {
        this.constraintListener = onConstraintListener;
    }

    public void setOnSelectActionListener(OnSelectActionListener listener) {
        this.selectActionListener = listener;
    }

    /**
     * Null or empty input shows the one-time text.
     */
    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
        this.repeatDaysView.setText(formatRepeatDays(getContext(), repeatDays));
    }

    public void setRepeatLabel(String text) {
        this.repeatLabel = text;
        repeatLabelView.setText(repeatLabel);
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
        this.rightButton.setText(rightButtonText);
    }

    public void setShowRepeatDay(boolean showRepeatDay) {
        this.showRepeatDay = showRepeatDay;
        bottomContainer.setVisibility(this.showRepeatDay ? VISIBLE : GONE);
    }

    /**
     * Only the repeat-row texts change now; existing wheel labels keep their colour, and labels
     * built by a later setData use the new one.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.repeatDaysView.setTextColor(textColor);
        this.repeatLabelView.setTextColor(textColor);
    }

    /**
     * TextView.setTextSize(float) reads its value as sp, while labels built later by
     * createWheelViews read the same field as pixels.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.repeatLabelView.setTextSize(textSize);
        this.repeatDaysView.setTextSize(textSize);
        this.leftButton.setTextSize(textSize);
        this.rightButton.setTextSize(textSize);
    }

    /**
     * 选择时间，保存重复日期确认器.
     */
    public interface OnSelectActionListener {
        /**
         * The view never changes repeatDays by itself, so the listener has to call setRepeatDays
         * to show a new choice.
         */
        void onRepeatDayClicked(DateTimePickerView pickerView);

        void onCancel(DateTimePickerView pickerView);

        void onSave(DateTimePickerView pickerView);
    }

    /**
     * 相联动的滚轮.
     */
    public interface OnConstraintListener {
        /**
         * Fires after every finished scroll of either wheel, but only for a two-wheel picker with
         * constraint enabled.
         */
        void onConstraintWheelViewScrolled(WheelView wheelViewStart, WheelView wheelViewEnd);
    }

}
