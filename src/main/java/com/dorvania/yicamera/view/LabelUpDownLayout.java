/*
 * Vertical layout that builds a title TextView above a subtitle TextView in code and styles both
 * from the LabelUpDownLayout attributes. Getters expose the two views so callers can change their
 * text or style later.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;

public class LabelUpDownLayout extends LinearLayout {
    private TextView layoutTitle;
    private TextView layoutSubTitle;

    public LabelUpDownLayout(Context context) {
        this(context, null);
    }

    public LabelUpDownLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelUpDownLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Runs once from the three-argument constructor, which the other two constructors reach.
     */
    private void init(Context mContext, AttributeSet attrs) {
        setOrientation(VERTICAL);
        setMinimumHeight(DensityUtil.dip2px(50));
        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.LabelUpDownLayout);
        // Attributes are read by positions 0 to 5, which must match their order in the
        // R.styleable.LabelUpDownLayout array; an absent title yields null, and an absent color or
        // size falls back to the given default.
        String titleStr = a.getString(0);
        String subTitleStr = a.getString(1);
        int titleColor = a.getColor(2,
                getResources().getColor(R.color.black));
        int subTitleColor = a
                .getColor(3, getResources().getColor(R.color.black50));
        // getDimension returns pixels and the sizes are applied as pixels; the 14 and 12
        // defaults are sp converted to pixels.
        float titleTextSize = a.getDimension(4, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14f, getResources().getDisplayMetrics()));
        float subTitleTextSize = a.getDimension(5, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 12f, getResources().getDisplayMetrics()));
        // Recycled only after every read, since the TypedArray must not be used afterward.
        a.recycle();

        layoutTitle = new TextView(mContext);
        layoutSubTitle = new TextView(mContext);

        // Padding is in raw pixels, so the spacing looks smaller on denser screens.
        layoutTitle.setPadding(0, 10, 0, 0);
        // A missing or empty title leaves the view blank.
        if (!TextUtils.isEmpty(titleStr))
            layoutTitle.setText(titleStr);
        layoutTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        layoutTitle.setTextColor(titleColor);
        if (!TextUtils.isEmpty(subTitleStr))
            layoutSubTitle.setText(subTitleStr);
        layoutSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleTextSize);
        layoutSubTitle.setTextColor(subTitleColor);
        layoutSubTitle.setPadding(0, 5, 0, 10);


        // Add order sets the stacking: title first, subtitle below.
        addView(layoutTitle);
        addView(layoutSubTitle);
    }

    public TextView getLayoutTitle() {
        return layoutTitle;
    }

    public TextView getLayoutSubTitle() {
        return layoutSubTitle;
    }

}
