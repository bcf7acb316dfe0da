/*
 * Picker panel made of a top bar with cancel and save text buttons and center text, a wheel area,
 * an optional repeat-days row and an optional delete button. The constructor reads XML attributes,
 * builds every section once in initViews and orders them in relayout. The wheel area stays empty
 * until setData supplies one string array per wheel, optional labels and initial indexes;
 * buildWheels then rebuilds the wheels. Taps go to OnSelectActionListener, and wheel changes and
 * each setData go to OnWheelScrollListener with the wheel list. Several setters only store flags,
 * which take effect on the next setData.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.DensityUtil;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.a.d;
import kankan.wheel.widget.e;

public class DateTimePickerView extends LinearLayout {
    private static final String TAG = "DateTimePickerView";
    /**
     * adapters, wheelViews and labelViews are null until setData, which creates fresh lists on
     * every call. Each list is indexed by wheel position.
     */
    private List<d<String>> adapters;
    /**
     * bottomParams, wheelParams and deleteParams are created once in initViews and reused by every
     * relayout.
     */
    LayoutParams bottomParams;
    private RelativeLayout bottomContainer;
    private TextView centerText;
    /**
     * When true, relayout puts the wheels first and the top bar last; otherwise the top bar comes
     * first.
     */
    private boolean bottomButton;
    private boolean cyclic;
    LayoutParams deleteParams;
    private TextView deleteButton;
    /**
     * One array per wheel; its size becomes wheelCount.
     */
    private List<String[]> dataLists;
    private String leftButtonText;
    private TextView leftButton;
    private List<String> labels;
    private List<TextView> labelViews;
    private OnSelectActionListener selectActionListener;
    private boolean showDelete;
    private boolean showRepeatDay;
    /**
     * Used only when its size equals wheelCount; otherwise each wheel starts at the middle of its
     * array.
     */
    private List<Integer> selectedIndexes;
    private String rightButtonText;
    private TextView rightButton;
    private List<WheelView> wheelViews;
    LayoutParams wheelParams;
    private RelativeLayout topContainer;
    private OnWheelScrollListener wheelScrollListener;
    private int wheelCount = 1;
    /**
     * Set only by setDataWithTitle. Plain setData does not clear it, so a title stays for later
     * rebuilds.
     */
    private String titleText = null;
    private LinearLayout wheelRow;

    private String repeatDaysText;
    private String repeatLabelText;
    private TextView repeatDaysView;
    private TextView repeatLabel;

    private RelativeLayout wheelContainer;
    private int textColor = Color.BLACK;
    private int buttonTextColor = Color.RED;
    /**
     * Holds pixels; wheel labels apply it with COMPLEX_UNIT_PX. applyAttributes replaces this
     * initial value.
     */
    private float textSize = toSp(14.0f);

    /**
     * Attached to each wheel in buildWheels, after setData has set dataLists. Its b callback
     * forwards the current wheel list to wheelScrollListener, and a does nothing.
     */
    private e wheelListener = new e() {
        @Override
        public void a(WheelView wheel) {
        }

        @Override
        public void b(WheelView wheel) {
            if (!dataLists.isEmpty() && wheelScrollListener != null) {
                wheelScrollListener.onWheelViewScrolled(wheelViews);
            }
        }
    };

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // applyAttributes also builds every view, so all view fields except the wheel lists are
        // non-null after construction.
        applyAttributes(context, attrs, defStyleAttr);
    }

    /**
     * dp转px
     */
    private int toPx(float dpValue) {
        // The result is truncated to whole pixels. For example, 15dp at density 2.75 gives 41.25,
        // which returns 41.
        float scale = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,//将dp单位转为px单位，所以要使用这个API
                dpValue,
                getResources().getDisplayMetrics());
        return (int) scale;
    }

    private void initViews() {
        // 初始化顶部布局
        topContainer = new RelativeLayout(getContext());

        leftButton = new TextView(getContext());
        // The ids let centerText be placed with RIGHT_OF and LEFT_OF between the two buttons.
        leftButton.setId(R.id.tvLeft);
        leftButton.setText(leftButtonText);
        leftButton.setTextColor(buttonTextColor);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectActionListener != null) {
                    selectActionListener.onCancel(DateTimePickerView.this);
                }
            }
        });
        RelativeLayout.LayoutParams leftButtonLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        leftButtonLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftButtonLp.addRule(RelativeLayout.CENTER_VERTICAL);

        rightButton = new TextView(getContext());
        rightButton.setId(R.id.tvRight);
        rightButton.setText(rightButtonText);
        rightButton.setTextColor(buttonTextColor);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectActionListener != null) {
                    selectActionListener.onSave(DateTimePickerView.this);
                }
            }
        });
        RelativeLayout.LayoutParams rightButtonLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rightButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightButtonLp.addRule(RelativeLayout.CENTER_VERTICAL);

        centerText = new TextView(getContext());
        // Two minimum lines keep the top bar's height the same whether the center text is short or
        // long.
        centerText.setMinLines(2);
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        centerText.setTextColor(buttonTextColor);
        centerText.setGravity(Gravity.CENTER);
        centerText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams centerLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Centered, but confined between the buttons with 8dp gaps, so long text stays in the
        // middle space.
        centerLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerLp.addRule(RelativeLayout.RIGHT_OF, leftButton.getId());
        centerLp.addRule(RelativeLayout.LEFT_OF, rightButton.getId());
        centerLp.leftMargin = toPx(8);
        centerLp.rightMargin = toPx(8);

        topContainer.addView(leftButton, leftButtonLp);
        topContainer.addView(rightButton, rightButtonLp);
        topContainer.addView(centerText, centerLp);
        topContainer.setPadding(toPx(15), toPx(15), toPx(15), toPx(15));

        wheelContainer = new RelativeLayout(getContext());
        wheelContainer.setGravity(Gravity.CENTER);
        wheelContainer.setBackground(getResources().getDrawable(R.drawable.bg_white_dialog));
        wheelContainer.setPadding(0, toPx(15), 0, toPx(15));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the wheel area spans the width minus 15dp
        // on each side.
        wheelParams = new LayoutParams(-1, -2);
        wheelParams.rightMargin = toPx(15);
        wheelParams.leftMargin = toPx(15);

        wheelRow = new LinearLayout(getContext());
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        wheelRow.setGravity(Gravity.CENTER);
        bottomContainer = new RelativeLayout(getContext());
        repeatLabel = new TextView(getContext());
        repeatLabel.setGravity(Gravity.CENTER);
        repeatLabel.setText(repeatLabelText);
        repeatLabel.setTextColor(getResources().getColor(R.color.color_323643));
        repeatLabel.setTextSize(14);
        repeatLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        RelativeLayout.LayoutParams repeatLabelLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        repeatLabelLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        repeatLabelLp.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomContainer.addView(repeatLabel, repeatLabelLp);

        repeatDaysView = new TextView(getContext());
        repeatDaysView.setTextSize(12);
        // The stored repeat-days string is shown through the same CameraUtil conversion that
        // setRepeatDays uses.
        repeatDaysView.setText(CameraUtil.getCycleText(getContext(), repeatDaysText));
        repeatDaysView.setTextColor(getResources().getColor(R.color.color_99323643));
        repeatDaysView.setTextColor(textColor);
        repeatDaysView.setGravity(Gravity.CENTER);
        repeatDaysView.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_arrows_right, 0);
        repeatDaysView.setCompoundDrawablePadding(toPx(5));
        RelativeLayout.LayoutParams repeatDaysLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        repeatDaysLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        repeatDaysLp.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomContainer.addView(repeatDaysView, repeatDaysLp);
        bottomContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_white_repeat));

        bottomContainer.setPadding(toPx(15), toPx(10), toPx(15), toPx(10));
        // The whole repeat row is the tap target, not just its text.
        bottomContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectActionListener != null) {
                    selectActionListener.onRepeatDayClicked(DateTimePickerView.this);
                }
            }
        });

        // The repeat row is fixed at 48dp tall with 15dp margins on every side.
        bottomParams = generateDefaultLayoutParams();
        bottomParams.bottomMargin = toPx(15);
        bottomParams.topMargin = toPx(15);
        bottomParams.rightMargin = toPx(15);
        bottomParams.leftMargin = toPx(15);
        bottomParams.height = toPx(48);
        // The starting visibility comes from the attribute; setShowRepeatDay can change it later.
        if (showRepeatDay) {
            bottomContainer.setVisibility(View.VISIBLE);
        } else {
            bottomContainer.setVisibility(View.GONE);
        }

        deleteButton = new TextView(getContext());
        deleteButton.setBackground(getResources().getDrawable(R.drawable.bg_white_repeat));
        deleteButton.setTextColor(getResources().getColor(R.color.color_FF2C51));
        deleteButton.setTextSize(14);
        deleteButton.setGravity(Gravity.CENTER);
        deleteButton.setText(getResources().getString(R.string.cameraSetting_alert_period_delete));
        // The delete button is always built but is only added by relayout when showDelete is true.
        deleteParams = new LayoutParams(-1, toPx(48));
        deleteParams.bottomMargin = toPx(15);
        deleteParams.topMargin = toPx(30);
        deleteParams.rightMargin = toPx(15);
        deleteParams.leftMargin = toPx(15);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectActionListener != null) {
                    selectActionListener.onDelete(DateTimePickerView.this);
                }
            }
        });
        // The wheel area is added empty here; buildWheels fills it after setData.
        relayout();
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DateTimePickerView);

        this.leftButtonText = typedArray.getString(6);
        this.rightButtonText = typedArray.getString(11);
        this.wheelCount = typedArray.getInt(8, 1);
        this.textColor = typedArray.getColor(1, Color.BLACK);
        // getDimension returns pixels, so the fallback 14 is 14px rather than 14sp.
        this.textSize = typedArray.getDimension(0, 14);
        this.repeatLabelText = typedArray.getString(10);
        this.showRepeatDay = typedArray.getBoolean(12, false);
        // Button text falls back to the text color resolved just above.
        this.buttonTextColor = typedArray.getColor(3, textColor);
        this.repeatDaysText = typedArray.getString(9);
        this.bottomButton = typedArray.getBoolean(4, false);//true底部
        this.cyclic = typedArray.getBoolean(5, false);
        typedArray.recycle();

        // Vertical orientation must be set before initViews, because relayout stacks the sections
        // in this layout.
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    /**
     * sp转px
     */
    private float toSp(float spValue) {
        float fontScale = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,//转换的是sp，所以要使用这个API
                spValue,
                getResources().getDisplayMetrics());
        // The pixel value is truncated to an int, then widened back to float.
        return (int) fontScale;
    }

    /**
     * Rebuilds the wheels from dataLists, labels and selectedIndexes. wheelContainer and wheelRow
     * are reused, so their old children are removed before the highlight image, title and wheels
     * are added again.
     */
    private void buildWheels() {
        // relayout runs first so the section order reflects the current bottomButton and
        // showDelete values.
        relayout();
        wheelContainer.removeAllViews();
        wheelRow.removeAllViews();
        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.bg_pick_item);

        // When labels exist, each wheel gets a 40dp label row above it. The highlight image and
        // title shift down by the same 40dp to stay level with the wheels, e.g. a top margin of
        // 57dp becomes 97dp.
        int space = 0;
        if (labels != null) {
            space = toPx(40);
        }

        // The 36dp highlight image is added before the wheel row, so it sits behind the wheels.
        LayoutParams lp = new LayoutParams(-1, toPx(36));
        lp.leftMargin = toPx(15);
        lp.rightMargin = toPx(15);
        lp.topMargin = toPx(57) + space;
        wheelContainer.addView(iv, lp);

        if (null != titleText) {
            TextView tvTitle = new TextView(getContext());
            tvTitle.setText(titleText);
            tvTitle.setTextColor(getContext().getResources().getColor(R.color.color_323643));
            RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // Two wheels get a centered title; one wheel gets a title starting 10dp right of the
            // screen's middle. Any other count adds the title with no margins or position rules.
            if (wheelCount == 2) {
                titleLp.topMargin = toPx(63) + space;
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else if (wheelCount == 1) {
                titleLp.topMargin = toPx(65) + space;
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                titleLp.leftMargin = (DensityUtil.getScreenWidth(getContext())/2) + toPx(10);
            }
            wheelContainer.addView(tvTitle, titleLp);
        }

        // Each pass reads dataLists.get(i); wheelCount comes from lists.size() in setData, so the
        // indexes match.
        for (int i = 0; i < wheelCount; i++) {

            LinearLayout wheelLayout = new LinearLayout(getContext());
            wheelLayout.setOrientation(LinearLayout.VERTICAL);
            wheelLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            TextView label = new TextView(getContext());
            label.setTextColor(textColor);
            label.setGravity(Gravity.CENTER);

            String lbl = "";
            // Labels are used only when there is one per wheel. If labels is non-null but the
            // wrong size, each wheel still gets an empty 40dp label row.
            if (labels != null && labels.size() == wheelCount) {
                lbl = labels.get(i);
            }
            label.setText(lbl);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            // Label views are collected even when not added, so getLabelView(i) works for every
            // wheel index.
            labelViews.add(label);

            LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, toPx(40));
            if (labels != null) {
                wheelLayout.addView(label, labelLp);
            }

            d<String> adapter = new d<String>(getContext(),
                    dataLists.get(i));
            adapters.add(adapter);
            WheelView wheel = new WheelView(getContext());
            LinearLayout.LayoutParams wheelLp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, toPx(150));
            wheel.a(adapter);
            // A matching selectedIndexes list wins. Otherwise the wheel starts at its array's
            // middle, e.g. length 7 gives index 3.
            if (selectedIndexes != null && !selectedIndexes.isEmpty()
                    && selectedIndexes.size() == wheelCount) {
                wheel.setCurrentItem(selectedIndexes.get(i));
            } else {
                if (dataLists != null && !dataLists.isEmpty()
                        && dataLists.size() == wheelCount) {
                    wheel.setCurrentItem(dataLists.get(i).length / 2);
                }
            }

            // cyclic is read only here, so setCyclic affects only wheels built later.
            wheel.setCyclic(cyclic);
            wheel.a(wheelListener);
            wheelViews.add(wheel);
            wheelLayout.addView(wheel, wheelLp);

            // Zero width with weight 1 gives every wheel column an equal share of the row.
            LinearLayout.LayoutParams linearLp = new LinearLayout.LayoutParams(
                    0, LayoutParams.WRAP_CONTENT);
            linearLp.weight = 1;
            wheelRow.addView(wheelLayout, linearLp);
        }

        LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        wheelContainer.addView(wheelRow, rowLp);
    }

    private void relayout() {
        // The same section views are re-added each time. They must first be removed, because
        // adding a view that already has a parent throws IllegalStateException.
        removeAllViews();
        if (bottomButton) {
            addView(wheelContainer, wheelParams);
            addView(bottomContainer, bottomParams);
            addView(topContainer, generateDefaultLayoutParams());

        } else {
            addView(topContainer, generateDefaultLayoutParams());
            addView(wheelContainer, wheelParams);
            addView(bottomContainer, bottomParams);

        }

        if (showDelete) {
            addView(deleteButton, deleteParams);
        }
    }

    /**
     * Valid only after setData, for indexes below wheelCount.
     */
    public TextView getLabelView(int index) {
        return labelViews.get(index);
    }

    public void setData(List<String[]> lists, List<String> labels,
                        List<Integer> indexes) {
        this.dataLists = lists;
        this.labels = labels;
        this.wheelViews = new ArrayList<>();
        this.adapters = new ArrayList<>();
        this.labelViews = new ArrayList<>();

        // An empty list builds no wheels and skips the listener call below.
        this.wheelCount = lists.size();
        this.selectedIndexes = indexes;

        buildWheels();
        // Reports the freshly built wheels once, so the caller sees the initial selection without
        // any user scroll.
        if (!lists.isEmpty() && wheelScrollListener != null) {
            wheelScrollListener.onWheelViewScrolled(wheelViews);
        }
    }

    public void setDataWithTitle(List<String[]> lists, List<String> labels,
                                 List<Integer> indexes, String titleMessage) {

        // Must be stored before setData, because buildWheels reads it.
        this.titleText = titleMessage;
        setData(lists, labels, indexes);
    }

    /**
     * Keeps the end wheel after the start wheel, using the first data array's length as the range.
     * When end is at or before start, it passes an offset of (start + 1 - end), e.g. start 5 and
     * end 3 give 3. If start is the last index, it passes minus end's index instead, e.g. start 23
     * of 24 and end 10 give -10.
     */
    public void adjustRange(WheelView wheelViewStart, WheelView wheelViewEnd) {
        AntsLog.d(TAG, " wheelViewStart.getCurrentItem(): " + wheelViewStart.getCurrentItem() + " wheelViewEnd.getCurrentItem(): " + wheelViewEnd.getCurrentItem());
        if (wheelViewEnd.getCurrentItem() <= wheelViewStart.getCurrentItem()) {
            if (wheelViewStart.getCurrentItem() == dataLists.get(0).length - 1) {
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
     * Reads each wheel's current item in wheel order. It needs setData first, because wheelViews
     * is created there.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < wheelViews.size(); i++) {
            list.add(wheelViews.get(i).getCurrentItem());
        }
        return list;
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
        return repeatLabel;
    }

    public TextView getTvRight() {
        return rightButton;
    }

    public List<WheelView> getWheelViews() {
        return wheelViews;
    }

    /**
     * Only stored; the new order appears when the next setData calls relayout.
     */
    public void setBottomButton(boolean isBottom) {
        this.bottomButton = isBottom;
    }

    /**
     * Recolors the two buttons only; centerText keeps the color it was given in initViews.
     */
    public void setButtonTextColor(int color) {
        this.buttonTextColor = color;
        leftButton.setTextColor(color);
        rightButton.setTextColor(color);
    }

    public void setCenterText(String text) {
        centerText.setText(text);
    }

    public void setCenterTextColor(int color) {
        centerText.setTextColor(color);
    }

    /**
     * TextView.setTextSize(float) treats the value as sp.
     */
    public void setCenterTextSize(float textSize) {
        centerText.setTextSize(textSize);
    }

    public void setCenterTextViewVisibility(int visibility) {
        centerText.clearAnimation();
        centerText.setVisibility(visibility);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    /**
     * Only stored; the delete button is added or dropped on the next relayout, which setData
     * triggers.
     */
    public void setIsShowDelete(boolean isShowDelete) {
        this.showDelete = isShowDelete;
    }

    public void setLeftButtonText(String leftButtonText) {
        this.leftButtonText = leftButtonText;
        leftButton.setText(leftButtonText);
    }

    public void setOnSelectActionListener(
            OnSelectActionListener selectActionListener) {
        this.selectActionListener = selectActionListener;
    }

    public void setOnWheelViewScrolledListener(OnWheelScrollListener listener) {
        this.wheelScrollListener = listener;
    }

    /**
     * Keeps the raw days string and shows its converted text.
     */
    public void setRepeatDays(String days) {
        this.repeatDaysText = days;
        String sRepeatDays = CameraUtil.getCycleText(getContext(), days);
        repeatDaysView.setText(sRepeatDays);
    }

    public void setRepeatLabel(String maxText) {
        this.repeatLabelText = maxText;
        repeatLabel.setText(maxText);
    }

    public void setRightButtonText(String rightButtonText) {
        this.rightButtonText = rightButtonText;
        rightButton.setText(rightButtonText);
    }

    public void setShowRepeatDay(boolean showRepeatDay) {
        this.showRepeatDay = showRepeatDay;
        if (showRepeatDay) {
            bottomContainer.setVisibility(View.VISIBLE);
        } else {
            bottomContainer.setVisibility(View.GONE);
        }
        // Changes the shared wheelParams used by relayout, leaving a 30dp gap under the wheels
        // only when the repeat row is hidden.
        wheelParams.bottomMargin = showRepeatDay ? 0 : DensityUtil.dpToPx(30);

    }

    /**
     * Existing wheel labels keep their color; the new value applies to labels built by the next
     * setData.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        repeatDaysView.setTextColor(textColor);
        repeatLabel.setTextColor(textColor);
    }

    /**
     * Existing wheel labels keep their size; the stored value is used for labels built by the next
     * setData.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        repeatLabel.setTextSize(textSize);
        repeatDaysView.setTextSize(textSize);
        leftButton.setTextSize(textSize);
        rightButton.setTextSize(textSize);
    }

    /**
     * Called when the left button, the repeat row, the right button and the delete button are
     * tapped, respectively.
     */
    public interface OnSelectActionListener {
        void onCancel(DateTimePickerView datePicker);

        void onRepeatDayClicked(DateTimePickerView datePicker);

        void onSave(DateTimePickerView datePicker);

        void onDelete(DateTimePickerView datePicker);
    }

    /**
     * Called after each setData with wheels and from each wheel's b callback.
     */
    public interface OnWheelScrollListener {
        void onWheelViewScrolled(List<WheelView> wheelViews);
    }

}
