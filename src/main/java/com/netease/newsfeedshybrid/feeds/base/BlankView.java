/*
 * Empty-state view: a frame that inflates a common layout with an icon and a hint text, and fills
 * them from XML attributes or from setters. getBlankView builds one in code that fills its parent.
 */
package com.netease.newsfeedshybrid.feeds.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.newsfeedshybrid.R;

public class BlankView extends FrameLayout {

    private View mBlankView;

    public BlankView(Context context) {
        this(context, null);
    }

    public BlankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor funnels here, so the layout is inflated exactly once no matter how the
     * view is created.
     */
    public BlankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public static BlankView getBlankView(Context context) {
        BlankView blankView = new BlankView(context);
        blankView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return blankView;
    }

    private void initView(AttributeSet attrs) {
        inflate(getContext(), R.layout.nfh_view_common_blank, this);
        mBlankView = findViewById(R.id.blank_view);

        // Views created in code pass null attrs and keep the layout's default icon and text.
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.BlankView);

            Drawable blankDrawable = ta.getDrawable(R.styleable.BlankView_blankIconDrawable);
            String blankHint = ta.getString(R.styleable.BlankView_blankHint);

            // Both values are read out before recycling, because the TypedArray must not be read
            // after recycle.
            ta.recycle();

            // Only attributes that are actually set override the layout, so a missing one leaves
            // its default icon or text in place.
            if (blankDrawable != null) {
                setBlankIconDrawable(blankDrawable);
            }

            if (blankHint != null) {
                setBlankHint(blankHint);
            }
        }
    }

    /**
     * This colors only the inner blank_view, not this frame.
     */
    public void setBlackViewBackground(@ColorInt int color) {
        mBlankView.setBackgroundColor(color);
    }

    public void setBlankHint(String str) {
        ((TextView) findViewById(R.id.blank_text)).setText(str);
    }

    public void setBlankIconDrawable(Drawable drawable) {
        ((ImageView) findViewById(R.id.blank_icon)).setImageDrawable(drawable);
    }
}
