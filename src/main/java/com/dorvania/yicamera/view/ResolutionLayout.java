/*
 * Builds a centered horizontal row whose children are created once, in the three-argument
 * constructor, from styled attributes. A title TextView is added only when the title attribute is
 * non-empty, then an icon ImageView only when a drawable is given, so the icon trails the title.
 * The getters expose these children and return null for any that was not created.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DensityUtil;

/**
 * Centered horizontal row with an optional title and an optional trailing icon,
 * both taken from the view's styled attributes.
 */
public class ResolutionLayout extends LinearLayout {
    /**
     * Stays null when no drawable attribute is supplied.
     */
    private ImageView ivArrow;
    private TextView tvTitle;

    public ResolutionLayout(Context context) {
        this(context, null);
    }

    public ResolutionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResolutionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Keeps the row at least 48dp wide even when both children are missing or narrow.
        setMinimumWidth(DensityUtil.dpToPx(48.0F));

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.ResolutionLayout, 0, 0);
        // index 1: icon drawable, index 0: title text
        Drawable drawable = typedArray.getDrawable(1);
        String title = typedArray.getString(0);
        // Both attribute reads must happen before this, since the array is unusable once recycled.
        typedArray.recycle();

        // isEmpty treats null and "" alike, so a missing title adds no TextView.
        if (!TextUtils.isEmpty(title)) {
            tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tvTitle.setTextColor(Color.parseColor("#E6FFFFFF"));
            tvTitle.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutLp.gravity = Gravity.CENTER_VERTICAL;
            addView(tvTitle, layoutLp);
        }

        if (drawable != null) {
            ivArrow = new ImageView(context);
            ivArrow.setImageDrawable(drawable);
            LinearLayout.LayoutParams layoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // This 4dp gap is applied even when no title precedes the icon.
            layoutLp.leftMargin = DensityUtil.dpToPx(4.0F);
            layoutLp.gravity = Gravity.CENTER_VERTICAL;
            addView(ivArrow, layoutLp);
        }
    }

    /**
     * Returns null if no drawable was given.
     */
    public ImageView getIvArrow() {
        return ivArrow;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

}
