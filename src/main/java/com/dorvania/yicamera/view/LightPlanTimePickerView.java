/*
 * Builds a vertical picker panel entirely in code: a top bar with two text buttons around a bold
 * center title, a white center section holding a row of WheelView columns with highlight lines
 * behind the middle row, a tappable repeat-days row, and an optional delete button. The
 * constructor reads styled attributes and creates the fixed sections. setData or setDataWithUnit
 * must then run to create the wheels; wheelViews, titleViews and wheelAdapters stay null until it
 * does. Taps go to OnSelectActionListener. Wheel changes go to OnWheelViewScrolledListener with
 * the whole wheel list, so the caller can read every column at once.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;
import com.dorvania.yicamera.util.CameraUtil;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.e;
import kankan.wheel.widget.a.d;

public class LightPlanTimePickerView extends LinearLayout {
    private static final String TAG = "LightPlanTimePickerView";
    private RelativeLayout topContainer;
    private RelativeLayout centerContainer;
    private RelativeLayout bottomContainer;
    /**
     * Text drawn between the wheels. It starts as "~" and stays until setDataWithUnit replaces it;
     * null or empty makes initWheels draw one full-width highlight line instead.
     */
    private String unitText = "~";

    private TextView tvLeft;
    private TextView tvRight;
    private TextView tvCenter;
    private TextView tvRepeatDays;
    private TextView tvRepeatLabel;
    private LinearLayout wheelRow;

    /**
     * Replaced by the number of data columns on every setData, so the styled attribute value only
     * matters before the first call.
     */
    private int wheelCount = 1;
    LayoutParams contentParams;
    LayoutParams bottomParams;
    private int textColor = Color.BLACK;
    private int buttonTextColor = Color.RED;
    /**
     * Overwritten in initAttributes before any view reads it.
     */
    private float textSize = spToPx(14);
    private String leftButtonText;
    private String rightButtonText;
    private String repeatLabel;
    private String repeatDays;
    /**
     * cyclic, bottomButton and showDelete are read only when the layout or the wheels are built,
     * so changes through their setters appear on the next setData.
     */
    private boolean showRepeatDay;
    private boolean cyclic;
    private boolean bottomButton;
    private boolean showDelete;

    /**
     * Parallel lists indexed by wheel position 0..wheelCount-1. The wheel, adapter and title lists
     * are created fresh in setData. dataItems, labels and selectedPositions hold the caller's list
     * objects by reference.
     */
    private List<WheelView> wheelViews;
    private List<String[]> dataItems;
    private List<TextView> titleViews;
    private List<String> labels;
    private List<d<String>> wheelAdapters;
    private List<Integer> selectedPositions;


    private OnWheelViewScrolledListener scrollListener;
    private OnSelectActionListener selectListener;
    private TextView deleteButton;
    LinearLayout.LayoutParams buttonParams;

    public LightPlanTimePickerView(Context context) {
        this(context, null);
    }

    public LightPlanTimePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightPlanTimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Creates the three sections and the delete button once; later rebuilds replace only the
     * contents of centerContainer and wheelRow. It ends with rebuildLayout, so the sections are
     * attached even before setData runs.
     */
    private void initViews() {

        topContainer = new RelativeLayout(getContext());
        tvLeft = new TextView(getContext());
        tvLeft.setId(R.id.tvLeft);
        tvLeft.setText(leftButtonText);
        tvLeft.setTextColor(buttonTextColor);
        tvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onCancel(LightPlanTimePickerView.this);
                }
            }
        });
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        tvRight = new TextView(getContext());
        tvRight.setId(R.id.tvRight);
        tvRight.setText(rightButtonText);
        tvRight.setTextColor(buttonTextColor);
        tvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onSave(LightPlanTimePickerView.this);
                }
            }
        });
        RelativeLayout.LayoutParams relativeLayoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);

        tvCenter = new TextView(getContext());
        tvCenter.setMinLines(2);
        tvCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvCenter.setTextColor(buttonTextColor);
        tvCenter.setGravity(Gravity.CENTER);
        tvCenter.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        // RIGHT_OF and LEFT_OF bound the title between the two buttons, so long text wraps (two
        // lines are always reserved) instead of overlapping them; this relies on the ids set on
        // tvLeft and tvRight above.
        relativeLayoutParams2.addRule(RelativeLayout.RIGHT_OF, tvLeft.getId());
        relativeLayoutParams2.addRule(RelativeLayout.LEFT_OF, tvRight.getId());
        relativeLayoutParams2.setMargins(dpToPx(8), 0, dpToPx(8), 0);

        topContainer.addView(tvLeft, relativeLayoutParams);
        topContainer.addView(tvRight, relativeLayoutParams1);
        topContainer.addView(tvCenter, relativeLayoutParams2);

        topContainer.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));


        /*中部控件*/
        centerContainer = new RelativeLayout(getContext());
        centerContainer.setGravity(Gravity.CENTER);
        centerContainer.setBackground(getResources().getDrawable(R.drawable.bg_white_dialog));
        centerContainer.setPadding(0, dpToPx(15), 0, dpToPx(15));
        // Kept as a field because setShowRepeatDay later changes its bottom margin.
        contentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.setMargins(dpToPx(15), 0, dpToPx(15), 0);

        wheelRow = new LinearLayout(getContext());
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setGravity(Gravity.CENTER);


        /*底部控件*/
        bottomContainer = new RelativeLayout(getContext());
        tvRepeatLabel = new TextView(getContext());
        tvRepeatLabel.setGravity(Gravity.CENTER);
        tvRepeatLabel.setText(repeatLabel);
        tvRepeatLabel.setTextColor(getResources().getColor(R.color.color_323643));
        tvRepeatLabel.setTextSize(14);
        tvRepeatLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams relativeLayoutParams3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomContainer.addView(tvRepeatLabel, relativeLayoutParams3);

        tvRepeatDays = new TextView(getContext());
        tvRepeatDays.setTextSize(12);
        tvRepeatDays.setText(repeatDays);
        tvRepeatDays.setTextColor(getResources().getColor(R.color.color_99323643));
        tvRepeatDays.setTextColor(textColor);
        tvRepeatDays.setGravity(Gravity.CENTER);

        tvRepeatDays.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrows_right, 0);
        tvRepeatDays.setCompoundDrawablePadding(dpToPx(5));

        RelativeLayout.LayoutParams relativeLayoutParams4 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomContainer.addView(tvRepeatDays, relativeLayoutParams4);
        bottomContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_repeat));
        bottomContainer.setPadding(dpToPx(15), dpToPx(10), dpToPx(15), dpToPx(10));
        bottomContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onRepeatDayClicked(LightPlanTimePickerView.this);
                }

            }
        });
        // generateDefaultLayoutParams of a LinearLayout returns LinearLayout.LayoutParams, so the
        // cast holds; the row height is then fixed at 48dp.
        bottomParams = (LayoutParams) generateDefaultLayoutParams();
        bottomParams.setMargins(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
        bottomParams.height = dpToPx(48);

        // Initial visibility comes from the styled attribute; setShowRepeatDay can change it
        // later.
        if (showRepeatDay) {
            bottomContainer.setVisibility(VISIBLE);
        } else {
            bottomContainer.setVisibility(GONE);
        }

        deleteButton = new TextView(getContext());
        deleteButton.setBackground(getResources().getDrawable(R.drawable.bg_white_repeat));
        deleteButton.setTextColor(getResources().getColor(R.color.color_FF2C51));
        deleteButton.setTextSize(14);
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setText(getResources().getString(R.string.cameraSetting_alert_period_delete));
        // The delete button gets its params here, but it is attached only by rebuildLayout and
        // only while showDelete is true.
        buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(48));
        buttonParams.setMargins(dpToPx(15), dpToPx(30), dpToPx(15), dpToPx(15));
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onDelete(LightPlanTimePickerView.this);
                }
            }
        });

        rebuildLayout();
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

        // Attributes are read by position in the DateTimePickerView styleable array. Each call
        // falls back to its default when the attribute is absent, and buttonTextColor falls back
        // to the text color read just before it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DateTimePickerView);
        leftButtonText = ta.getString(6);
        rightButtonText = ta.getString(11);
        wheelCount = ta.getInt(8, 1);
        textColor = ta.getColor(1, Color.BLACK);
        // getDimension returns pixels, and the default 14 is returned as is, so an absent
        // attribute means 14 px, not 14 sp.
        textSize = ta.getDimension(0, 14);
        repeatLabel = ta.getString(10);
        showRepeatDay = ta.getBoolean(12, false);
        buttonTextColor = ta.getColor(3, textColor);
        repeatDays = ta.getString(9);
        bottomButton = ta.getBoolean(4, false);
        cyclic = ta.getBoolean(5, false);
        // The TypedArray is recycled before the views are built; the vertical orientation is set
        // first so that rebuildLayout stacks the sections top to bottom.
        ta.recycle();
        setOrientation(LinearLayout.VERTICAL);
        initViews();

    }

    /**
     * Truncates to int before returning a float; for example, 14 sp at density 3 gives 42.
     */
    private float spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    private void initWheels() {
        // Detaches every child first so a repeated setData call does not add the sections twice.
        // The same centerContainer and wheelRow objects are reused, so they are emptied before
        // the lines below are added to them again.
        rebuildLayout();
        centerContainer.removeAllViews();
        wheelRow.removeAllViews();
        // With a unit text, the highlight is split into two 300 px lines on either side of the
        // centered unit label; otherwise one line spans the container minus 15dp on each side.
        if (!TextUtils.isEmpty(unitText)) {
            TextView centerText = new TextView(getContext());
            centerText.setId(R.id.unit_center);
            centerText.setText(unitText);
            centerText.setTextColor(getResources().getColor(R.color.color_323643));
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            centerContainer.addView(centerText, relativeLayoutParams);


            ImageView leftLine = new ImageView(getContext());
            leftLine.setImageResource(R.drawable.bg_pick_item);
            // A non-null labels list adds a 40dp title row above every wheel, so the highlight
            // moves down by the same 40dp to stay on the middle row.
            int space;/*字体背景线位置修正值*/
            if (labels != null) {
                space = dpToPx(40);
            } else {
                space = 0;
            }
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(300, dpToPx(36));
            // Anchors to the unit label through the R.id.unit_center id set above, leaving a 30 px
            // gap next to it.
            lineParams.addRule(RelativeLayout.LEFT_OF, R.id.unit_center);
            lineParams.rightMargin = 30;
            // 57dp is (150dp wheel height - 36dp line height) / 2, which centers the line on the
            // middle row of the wheel.
            lineParams.topMargin = dpToPx(57) + space;
            centerContainer.addView(leftLine, lineParams);

            ImageView rightLine = new ImageView(getContext());
            rightLine.setImageResource(R.drawable.bg_pick_item);
            RelativeLayout.LayoutParams lineParams1 = new RelativeLayout.LayoutParams(300, dpToPx(36));
            lineParams1.addRule(RelativeLayout.RIGHT_OF, R.id.unit_center);
            lineParams1.leftMargin = 30;
            lineParams1.topMargin = dpToPx(57) + space;
            centerContainer.addView(rightLine, lineParams1);
        } else {
            ImageView centerline = new ImageView(getContext());
            centerline.setImageResource(R.drawable.bg_pick_item);
            int space;/*字体背景线位置修正值*/
            if (labels != null) {
                space = dpToPx(40);
            } else {
                space = 0;
            }
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(-1, dpToPx(36));
            lineParams.leftMargin = dpToPx(15);
            lineParams.rightMargin = dpToPx(15);
            lineParams.topMargin = dpToPx(57) + space;
            centerContainer.addView(centerline, lineParams);

        }

        // One vertical column (optional title plus wheel) is built for each data array.
        for (int i = 0; i < wheelCount; i++) {
            LinearLayout wheelContainer = new LinearLayout(getContext());
            wheelContainer.setOrientation(LinearLayout.VERTICAL);
            wheelContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView titleView = new TextView(getContext());
            titleView.setTextColor(textColor);
            titleView.setGravity(Gravity.CENTER);
            // A label is shown only when the list has exactly one entry per wheel. Otherwise the
            // title is blank, but it still takes its 40dp row whenever labels is non-null, which
            // keeps all wheels aligned.
            titleView.setText((labels != null && labels.size() == wheelCount) ? labels.get(i) : "");
            // textSize is applied here as pixels.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            titleViews.add(titleView);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(40));
            if (labels != null) {
                wheelContainer.addView(titleView, titleParams);
            }

            // dataItems.get(i) exists for every i below wheelCount, because setData derives
            // wheelCount from the size of the same list.
            d<String> adapter = new d<String>(getContext(), dataItems.get(i));
            wheelAdapters.add(adapter);
            WheelView wheelView = new WheelView(getContext());
            LayoutParams wheelParams = new LayoutParams(150, dpToPx(150));
            wheelView.a(adapter);
            // Saved positions are used only when there is exactly one per wheel. Otherwise, when
            // the data matches the wheel count, each wheel starts at its middle item: 24 entries
            // start at index 12, and 5 entries at index 2.
            if (selectedPositions != null && !selectedPositions.isEmpty() && selectedPositions.size() == wheelCount) {
                wheelView.setCurrentItem(selectedPositions.get(i));
            } else {
                if (dataItems != null && !dataItems.isEmpty() && dataItems.size() == wheelCount) {
                    wheelView.setCurrentItem(dataItems.get(i).length / 2);
                }
            }
            wheelView.setCyclic(cyclic);
            // Every wheel shares the same listener, which reports the whole list regardless of
            // which wheel moved.
            wheelView.a(wheelScrollListener);
            wheelViews.add(wheelView);
            wheelContainer.addView(wheelView, wheelParams);

            LayoutParams wheelContainerParams = new LayoutParams(150, LayoutParams.WRAP_CONTENT);

            // With four 150 px columns, the 40 px margins on the second and third columns open an
            // 80 px gap in the middle. 4×150+80 = 680 px, the width of wheelRow below, so the gap
            // sits under the centered unit text.
            if (wheelCount == 4) {
                if (i == 1) {
                    wheelContainerParams.rightMargin = 40;
                } else if (i == 2) {
                    wheelContainerParams.leftMargin = 40;
                }
            }
            wheelRow.addView(wheelContainer, wheelContainerParams);

        }

        // Added last, so within the RelativeLayout it is drawn over the highlight lines added
        // earlier.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(680, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        centerContainer.addView(wheelRow, lp);
    }

    /**
     * 重新整理可见控件布局
     */
    private void rebuildLayout() {
        // Reattaches the same section objects and params in the order bottomButton asks for, so
        // changes to bottomButton, showDelete or contentParams made since the last call take
        // effect here.
        removeAllViews();

        // In this mode the top bar, with its cancel and save texts, is placed last, below the
        // repeat row.
        if (bottomButton) {
            addView(centerContainer, contentParams);
            addView(bottomContainer, bottomParams);
            addView(topContainer, generateDefaultLayoutParams());
        } else {
            addView(topContainer, generateDefaultLayoutParams());
            addView(centerContainer, contentParams);
            addView(bottomContainer, bottomParams);
        }
        if (showDelete) {
            addView(deleteButton, buttonParams);
        }
    }

    /**
     * Valid only after setData, for an index from 0 to wheelCount-1.
     */
    public TextView getTitleView(int wheelIndex) {
        return titleViews.get(wheelIndex);
    }

    /**
     * An empty newData gives zero wheels and no callback. With data, the scroll listener is called
     * once right after the build, so it sees the starting positions before any user input.
     */
    public void setData(List<String[]> newData, List<String> labelList, List<Integer> indexList) {
        dataItems = newData;
        labels = labelList;
        wheelViews = new ArrayList<>();
        wheelAdapters = new ArrayList<>();
        titleViews = new ArrayList<>();
        wheelCount = newData.size();
        selectedPositions = indexList;
        initWheels();
        if (!newData.isEmpty() && scrollListener != null) {
            scrollListener.onWheelViewScrolled(wheelViews);
        }

    }

    /**
     * The unit must be stored before setData runs, because initWheels reads it; a plain setData
     * keeps whatever unit was set last.
     */
    public void setDataWithUnit(List<String[]> newData, List<String> labelList, List<Integer> indexList, String unit) {
        this.unitText = unit;
        setData(newData, labelList, indexList);
    }

    /**
     * Method a does nothing. Method b passes the entire wheel list to scrollListener when data is
     * present, so the caller can compare columns, for example with adjustEndWheel.
     */
    private e wheelScrollListener = new e() {
        @Override
        public void a(WheelView wheel) {
        }

        @Override
        public void b(WheelView wheel) {
            if (!dataItems.isEmpty() && scrollListener != null) {
                scrollListener.onWheelViewScrolled(wheelViews);
            }
        }
    };

    /**
     * Acts only when the end index is at or before the start index. If the start wheel is on the
     * last item of the first data column, it passes -end, the offset back to index 0 (end 7 gives
     * -7). Otherwise it passes start - end + 1, the offset from end to one past start (start 5,
     * end 3 gives 3). The second argument of b is 500.
     */
    public void adjustEndWheel(WheelView wheelViewStart, WheelView wheelViewEnd) {
        AntsLog.d(TAG, " wheelViewStart.getCurrentItem(): " + wheelViewStart.getCurrentItem() + " wheelViewEnd.getCurrentItem(): " + wheelViewEnd.getCurrentItem());
        if (wheelViewEnd.getCurrentItem() <= wheelViewStart.getCurrentItem()) {
            if (wheelViewStart.getCurrentItem() == dataItems.get(0).length - 1) {
                wheelViewEnd.b(-wheelViewEnd.getCurrentItem(), 500);
            } else {
                wheelViewEnd.b(wheelViewStart.getCurrentItem() - wheelViewEnd.getCurrentItem() + 1, 500);
            }
        }
    }

    public RelativeLayout getBottomContainer() {
        return bottomContainer;
    }

    /**
     * Returns a new list with each wheel's current index in wheel order; wheelViews is null until
     * setData has run.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> currentPositions = new ArrayList<>();
        for (int i = 0; i < wheelViews.size(); i++) {
            WheelView wheel = wheelViews.get(i);
            currentPositions.add(wheel.getCurrentItem());
        }
        return currentPositions;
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
     * Only stored; it is applied when rebuildLayout next runs, which happens on the next setData.
     */
    public void setBottomButton(boolean bottomButton) {
        this.bottomButton = bottomButton;
    }

    /**
     * Updates both side buttons at once; the center title keeps the color it already has.
     */
    public void setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
        tvLeft.setTextColor(buttonTextColor);
        tvRight.setTextColor(buttonTextColor);
    }

    /**
     * 设置中部相关的标题
     */
    public void setCenterText(String centerText) {
        tvCenter.setText(centerText);
    }

    public void setCenterTextColor(int centerTextColor) {
        tvCenter.setTextColor(centerTextColor);
    }

    /**
     * TextView.setTextSize(float) treats the value as sp.
     */
    public void setCenterTextSize(float size) {
        tvCenter.setTextSize(size);
    }

    /**
     * Clears any animation attached to the title before its visibility is changed.
     */
    public void setCenterTextViewVisibility(int visibility) {
        tvCenter.clearAnimation();
        tvCenter.setVisibility(visibility);
    }

    /**
     * Only stored; wheels pick it up when initWheels builds them on the next setData.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /**
     * Only stored; the delete button is attached or left out on the next rebuildLayout.
     */
    public void setIsShowDelete(boolean isShowDelete) {
        this.showDelete = isShowDelete;
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
        tvLeft.setText(leftButtonText);
    }

    public void setOnSelectActionListener(OnSelectActionListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setOnWheelViewScrolledListener(OnWheelViewScrolledListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * The field keeps the raw value, while the row displays the text that CameraUtil.getCycleText
     * builds from it.
     */
    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
        tvRepeatDays.setText(CameraUtil.getCycleText(getContext(), repeatDays));
    }

    public void setRepeatLabel(String repeatLabel) {
        this.repeatLabel = repeatLabel;
        tvRepeatLabel.setText(repeatLabel);
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
        tvRight.setText(rightButtonText);
    }

    /**
     * Takes effect at once. When the row is hidden, the center section instead gets a 30dp bottom
     * margin on contentParams, the params object that rebuildLayout attaches it with.
     */
    public void setShowRepeatDay(boolean showRepeatDay) {
        this.showRepeatDay = showRepeatDay;
        bottomContainer.setVisibility(showRepeatDay ? VISIBLE : GONE);
        if (!showRepeatDay) {
            contentParams.bottomMargin = DensityUtil.dpToPx(30.0F);
        } else {
            contentParams.bottomMargin = 0;
        }
    }

    /**
     * Wheel titles pick up the new color only when initWheels builds them again.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        tvRepeatDays.setTextColor(textColor);
        tvRepeatLabel.setTextColor(textColor);
    }

    /**
     * These TextViews read the value as sp, while initWheels applies the same field to wheel
     * titles as pixels when it next runs.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        tvRepeatLabel.setTextSize(textSize);
        tvRepeatDays.setTextSize(textSize);
        tvLeft.setTextSize(textSize);
        tvRight.setTextSize(textSize);
    }

    /**
     * Receives every wheel in column order, both right after setData and from each wheel's b
     * callback.
     */
    public interface OnWheelViewScrolledListener {
        public void onWheelViewScrolled(List<WheelView> wheelViews);
    }

    /**
     * Each method receives this picker so that one listener can serve several pickers; a null
     * listener makes all four taps do nothing.
     */
    public interface OnSelectActionListener {
        void onCancel(LightPlanTimePickerView picker);

        void onSave(LightPlanTimePickerView picker);

        void onDelete(LightPlanTimePickerView picker);

        void onRepeatDayClicked(LightPlanTimePickerView picker);
    }
}
