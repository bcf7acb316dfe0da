/*
 * Builds a settings row that acts as a checkbox: an optional left icon, a title with an optional
 * subtitle, an optional thin divider and a right icon whose selected state is the checked state.
 * Every child view is created once in the constructor from XML attributes and placed in one
 * horizontal row, which is this vertical layout's only child. A tap on the right icon flips its
 * selected state and then reports the new value to checkBoxListener. isSelected and setSelected
 * read and write that same icon state, but setSelected does not notify the listener.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;

public class CheckBoxLayout extends LinearLayout {
    /**
     * Null means toggles are silent; it can be set directly or through setCheckBoxListener.
     */
    public OnCheckedChangeListener checkBoxListener;
    /**
     * Stays null when no left drawable attribute is given, so getLeftIcon can return null.
     */
    private ImageView leftIcon;
    /**
     * Null when the showLine attribute is false.
     */
    private View lineView;
    private ImageView rightIcon;
    /**
     * Null when no subtitle attribute is given; the title view always exists.
     */
    private TextView subTitleView;
    private TextView titleView;

    public CheckBoxLayout(Context context) {
        this(context, null);
    }

    public CheckBoxLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // The minimum height is 55dp however little text there is.
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(DensityUtil.dpToPx(55.0f));
        // Attributes are read by styleable index before recycle, because the TypedArray cannot be
        // used afterwards. The line defaults to shown and the check state defaults to false.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxLayout, 0, 0);
        Drawable drawableLeft = typedArray.getDrawable(1);
        Drawable drawableRight = typedArray.getDrawable(3);
        String title = typedArray.getString(5);
        String subTitle = typedArray.getString(4);
        boolean showLine = typedArray.getBoolean(2, true);
        boolean isCheck = typedArray.getBoolean(0, false);
        typedArray.recycle();
        // The row keeps LinearLayout's default horizontal orientation, so the icons, text, line
        // and check icon sit side by side.
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int iconPadding = DensityUtil.dpToPx(10.0f);
        if (drawableLeft != null) {
            this.leftIcon = new ImageView(context);
            this.leftIcon.setImageDrawable(drawableLeft);
            this.leftIcon.setPadding(0, iconPadding, 0, iconPadding);
            row.addView(this.leftIcon);
        }
        LinearLayout textContainer = new LinearLayout(context);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        this.titleView = new TextView(context);
        this.titleView.setText(title);
        this.titleView.setSingleLine();
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        this.titleView.setTextColor(getResources().getColor(R.color.black));
        textContainer.addView(this.titleView);
        if (subTitle != null) {
            this.subTitleView = new TextView(context);
            this.subTitleView.setText(subTitle);
            this.subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            this.subTitleView.setTextColor(getResources().getColor(R.color.black50));
            textContainer.addView(this.subTitleView);
        }
        // Zero width with weight 1 gives the text column all spare width. This pushes the divider
        // and the check icon to the row's right end.
        LayoutParams containerParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        if (drawableLeft != null) {
            containerParams.leftMargin = iconPadding;
        }
        row.addView(textContainer, containerParams);
        if (showLine) {
            this.lineView = new View(context);
            this.lineView.setBackgroundColor(getResources().getColor(R.color.line_color));
            // A 1px wide divider that spans the row height, with the same 10dp left gap as the
            // icons.
            LayoutParams lineParams = new LayoutParams(1, LayoutParams.MATCH_PARENT);
            lineParams.leftMargin = iconPadding;
            row.addView(this.lineView, lineParams);
        }
        // The check icon is always created, with a default drawable as fallback. isSelected and
        // setSelected rely on it being non-null.
        this.rightIcon = new ImageView(context);
        if (drawableRight != null) {
            this.rightIcon.setImageDrawable(drawableRight);
        } else {
            this.rightIcon.setImageResource(R.drawable.ic_yh_icon_select);
        }
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.rightIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        row.addView(this.rightIcon, rightParams);
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = DensityUtil.dpToPx(6.0f);
        rowParams.bottomMargin = DensityUtil.dpToPx(6.0f);
        addView(row, rowParams);
        // The initial state is applied before the click listener is attached, so it never triggers
        // checkBoxListener.
        this.rightIcon.setSelected(isCheck);
        this.rightIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle first, then report the icon's new state. The listener therefore receives
                // the value after the change.
                CheckBoxLayout.this.rightIcon.setSelected(!CheckBoxLayout.this.rightIcon.isSelected());
                if (CheckBoxLayout.this.checkBoxListener != null) {
                    CheckBoxLayout.this.checkBoxListener.onCheckedChanged(CheckBoxLayout.this, CheckBoxLayout.this.rightIcon.isSelected());
                }
            }
        });
    }

    public ImageView getLeftIcon() {
        return this.leftIcon;
    }

    public View getLineView() {
        return this.lineView;
    }

    public ImageView getRightIcon() {
        return this.rightIcon;
    }

    public TextView getSubTitle() {
        return this.subTitleView;
    }

    public TextView getTitle() {
        return this.titleView;
    }

    @Override
    public boolean isSelected() {
        // The checked state lives on the right icon, not on this layout's own selected flag.
        return this.rightIcon.isSelected();
    }

    public void setCheckBoxListener(OnCheckedChangeListener listener) {
        this.checkBoxListener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        // Unlike a tap, this changes the state without calling checkBoxListener.
        this.rightIcon.setSelected(selected);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckBoxLayout checkBoxLayout, boolean isChecked);
    }
}
