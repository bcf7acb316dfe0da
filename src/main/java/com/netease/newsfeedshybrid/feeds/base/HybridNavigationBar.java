package com.netease.newsfeedshybrid.feeds.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.newsfeedshybrid.R;
import com.netease.newsfeedshybrid.feeds.util.ResourcesUtil;

/**
 * Navigation bar
 */

public class HybridNavigationBar extends FrameLayout {
    private TextView mTitleTextView; // title view
    private FrameLayout mCenterViewContainer; // center view container
    private Button mRightView; // right view
    private TextView mLeftView; // left view
    private View mBottomDivider; // bottom divide line
    private View.OnClickListener mLeftViewClickListener;// left view click listener
    private View.OnClickListener mRightViewClickListener;// right view click listener

    public HybridNavigationBar(Context context) {
        this(context, null);
    }

    public HybridNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HybridNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.nfh_navigation_view, this);
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mRightView = (Button) findViewById(R.id.btn_right);
        mCenterViewContainer = (FrameLayout) findViewById(R.id.fl_center_container);
        mLeftView = (TextView) findViewById(R.id.tv_left);
        mBottomDivider = findViewById(R.id.bottom_divider);
    }

    public void setBgColor (int mBgColor) {
        setBackgroundColor(mBgColor);
    }

    public void setBottomDividerVisible(boolean visible) {
        mBottomDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Replaces the title with a custom view. A null view just clears the container and leaves the
     * center empty. setTitle switches back to the text title.
     */
    public void setCenterView(View centerView) {
        mTitleTextView.setVisibility(GONE);
        mCenterViewContainer.setVisibility(VISIBLE);
        mCenterViewContainer.removeAllViews();

        if (centerView != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            mCenterViewContainer.addView(centerView, layoutParams);
        }
    }

    /**
     * Set left text, need to call setLeftViewClickListener
     * method to set left click listener
     */
    public void setLeftTextString(int stringID) {
        setLeftTextString(ResourcesUtil.getString(getContext(),stringID));
    }

    /**
     * @param leftText Set left text, need to call setLeftViewClickListener
     *                 method to set left click listener
     */
    public void setLeftTextString(String leftText) {
        mLeftView.setText(leftText);
    }

    /**
     * Set click listener for left view
     *
     * @param clickListener on click listener
     */
    public void setLeftViewClickListener(OnClickListener clickListener) {
        mLeftViewClickListener = clickListener;
        mLeftView.setOnClickListener(mLeftViewClickListener);
    }


    /**
     * Set left icon, need to set click listener and dimension
     * by yourself, method to set left click listener
     */
    public void setLeftViewIcon(@DrawableRes int drawableID) {
        setLeftViewIcon(ResourcesUtil.getDrawable(getContext(), drawableID));
    }

    /**
     * Set left icon, need to set click listener and icon dimension
     * by yourself, method to set left click listener
     */
    public void setLeftViewIcon(Drawable leftViewIcon) {
        // setCompoundDrawables does not size the drawable, so bounds are set from its minimum
        // size. Passing null removes the icon.
        if (leftViewIcon != null) {
            leftViewIcon.setBounds(0, 0, leftViewIcon.getMinimumWidth(), leftViewIcon.getMinimumHeight());
        }
        mLeftView.setCompoundDrawables(leftViewIcon, null, null, null);
    }

    /**
     * Left view visible
     */
    public void setLeftViewVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the view's space, so the title does not shift.
        mLeftView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setNavigationBarBackground(Drawable navigationBarBackground) {
        setBackgroundDrawable(navigationBarBackground);
    }

    /**
     * Set the right side text from a string resource id
     *
     * @param stringID string resources id
     */
    public void setRightText(int stringID) {
        setRightText(ResourcesUtil.getString(getContext(),stringID));
    }

    /**
     * Set the right side text, need to call
     * setRightViewClickListener method to set right click listener
     *
     * @param rightText text
     */
    public void setRightText(String rightText) {
        mRightView.setText(rightText);
    }

    public void setRightTextColor(int textColor) {
        mRightView.setTextColor(textColor);
    }

    /**
     * No-op: the argument is ignored.
     */
    public void setRightView(View rightView) {
        // Custom right view is not supported
    }

    /**
     * Set click listener for right view
     *
     * @param clickListener on click listener
     */
    public void setRightViewClickListener(OnClickListener clickListener) {
        mRightViewClickListener = clickListener;
        mRightView.setOnClickListener(mRightViewClickListener);
    }

    /**
     * Set the right side icon, which requires you to set on
     * click listeners who call setRightViewClickListener
     *
     * @param rightViewDrawableID drawable id
     */
    public void setRightViewIcon(@DrawableRes int rightViewDrawableID) {
        setRightViewIcon(ResourcesUtil.getDrawable(getContext(), rightViewDrawableID));
    }

    /**
     * Set the right side icon, which requires you to set on
     * click listeners who call setRightViewClickListener
     */
    public void setRightViewIcon(Drawable rightViewDrawable) {
        // Icon mode also sets a transparent background and zero right padding, so the icon sits at
        // the right edge.
        if (rightViewDrawable != null) {
            rightViewDrawable.setBounds(0, 0, rightViewDrawable.getMinimumWidth(), rightViewDrawable.getMinimumHeight());
        }
        mRightView.setCompoundDrawables(null, null, rightViewDrawable, null);
        mRightView.setBackgroundResource(R.color.nfh_transparent);
        mRightView.setPadding(mRightView.getPaddingLeft(), mRightView.getPaddingTop(), 0, mRightView.getPaddingBottom());
    }

    public void setRightViewVisible(boolean visible) {
        // INVISIBLE keeps the view's space, as with the left view.
        mRightView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setTitle(int stringID) {
        setTitle(ResourcesUtil.getString(getContext(),stringID));
    }

    /**
     * Shows the text title and hides the center container, undoing setCenterView.
     */
    public void setTitle(String title) {
        mTitleTextView.setVisibility(VISIBLE);
        mCenterViewContainer.setVisibility(GONE);
        mTitleTextView.setText(title);
    }

    public void setTitleTextColor(int titleTextColor) {
        mTitleTextView.setTextColor(titleTextColor);
    }

    public void setTitleTextColorRes(@ColorRes int titleTextColorResID) {
        mTitleTextView.setTextColor(ResourcesUtil.getColor(getContext(),titleTextColorResID));
    }

    /**
     * The size is taken in pixels, not sp.
     */
    public void setTitleTextSize(float titleTextSize) {
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
    }

    /**
     * A null typeface keeps the default family and applies only the given style.
     */
    public void setTitleTextStyle(int style) {
        mTitleTextView.setTypeface(null, style);
    }
}
