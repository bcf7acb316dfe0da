/*
 * Activity base that wraps every screen in a layout with a navigation bar on top and a content
 * container below. It forwards title, left and right button and background settings to that bar.
 * onCreate sets the shared layout, wires the bar, then fills the base class's root and content
 * fields. Subclasses should therefore call super.onCreate first, and only then call
 * setRealContentView or any setter here. The left view finishes the activity unless another
 * listener replaces it.
 */
package com.netease.newsfeedshybrid.feeds.base;

import android.os.Bundle;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.newsfeedshybrid.R;
import com.netease.newsfeedshybrid.feeds.util.ResourcesUtil;

public class HybridNavigationBarActivity extends BaseActivity {

    /**
     * This is looked up in onCreate, and every forwarding setter below dereferences it, so call
     * them only after super.onCreate.
     */
    protected HybridNavigationBar mNavigationBar;
    private FrameLayout mNavigationBarContainer;

    private void initContentView() {
        mRootView = (ViewGroup) findViewById(R.id.root_view);
        mContentView = (ViewGroup) findViewById(R.id.content_view);
    }

    private void initNavigationBar() {
        mNavigationBarContainer = (FrameLayout) findViewById(R.id.navigation_bar_container);
        mNavigationBar = (HybridNavigationBar) findViewById(R.id.navigation_bar);

        // The bar itself is made transparent, so its visible background comes from the container,
        // which the background setters paint.
        mNavigationBar.setBackgroundColor(ResourcesUtil.getColor(this, R.color.nfh_transparent));

        // Default back behaviour: tapping the left view closes the activity.
        // setLeftViewClickListener replaces it.
        setLeftViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The color resource is resolved through setTitleTextColorRes before it is applied.
        setTitleTextColorRes(R.color.nfh_text_title_color);
        mNavigationBar.setBottomDividerVisible(true);
    }

    public HybridNavigationBar getNavigationBarView() {
        return mNavigationBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because both init methods find their views in it.
        setContentView(R.layout.nfh_hybrid_activity_with_navigation);
        initNavigationBar();
        initContentView();
    }

    /**
     * Set the click listener of the left view
     *
     * @param listener click listener
     */
    public void setLeftViewClickListener(View.OnClickListener listener) {
        mNavigationBar.setLeftViewClickListener(listener);
    }

    /**
     * Set the left view icon
     *
     * @param resID icon resource id
     */
    public void setLeftViewIcon(@DrawableRes int resID) {
        mNavigationBar.setLeftViewIcon(resID);
    }

    /**
     * Sets the visibility of the left view
     *
     * @param visible visibility
     */
    public void setLeftViewVisible(boolean visible) {
        mNavigationBar.setLeftViewVisible(visible);
    }

    /**
     * Set the background image of the navigation bar
     *
     * @param drawableResID resource id
     */
    public void setNavigationBarBackground(@DrawableRes int drawableResID) {
        // Paints the container behind the bar rather than the bar itself.
        mNavigationBarContainer.setBackgroundDrawable(ResourcesUtil.getDrawable(this, drawableResID));
    }

    /**
     * Set the transparency of the navigation bar, from 0.0 to 1.0
     *
     * @param alpha float [0.0f, 1.0f]
     */
    public void setNavigationBarBackgroundAlpha(float alpha) {
        // Alpha applies to the whole bar view, so its title and buttons fade too, while the
        // container background is unaffected.
        mNavigationBar.setAlpha(alpha);
    }

    /**
     * Set the background color of the navigation bar
     *
     * @param colorResID color resource id
     */
    public void setNavigationBarBackgroundColor(@ColorRes int colorResID) {
        mNavigationBarContainer.setBackgroundColor(ResourcesUtil.getColor(this, colorResID));
    }

    public void setRightText(@StringRes int rightTextID) {
        mNavigationBar.setRightText(rightTextID);
    }

    public void setRightText(String rightText) {
        mNavigationBar.setRightText(rightText);
    }

    public void setRightTextColor(int textColor) {
        mNavigationBar.setRightTextColor(textColor);
    }

    public void setRightView(View rightView) {
        mNavigationBar.setRightView(rightView);
    }

    public void setRightViewClickListener(View.OnClickListener listener) {
        mNavigationBar.setRightViewClickListener(listener);
    }

    /**
     * Set the right side icon
     *
     * @param resID icon resource id
     */
    public void setRightViewIcon(@DrawableRes int resID) {
        mNavigationBar.setRightViewIcon(resID);
    }

    public void setRightViewVisible(boolean visible) {
        mNavigationBar.setRightViewVisible(visible);
    }

    /**
     * Overrides Activity.setTitle so that resource titles land in the bar's title view.
     */
    @Override
    public void setTitle(@StringRes int resID) {
        mNavigationBar.setTitle(resID);
    }

    /**
     * Showing a title hides any custom center view the bar holds.
     */
    public void setTitle(String title) {
        mNavigationBar.setTitle(title);
    }

    public void setTitleTextColor(@ColorInt int titleTextColor) {
        mNavigationBar.setTitleTextColor(titleTextColor);
    }

    public void setTitleTextColorRes(@ColorRes int titleTextColorResID) {
        mNavigationBar.setTitleTextColorRes(titleTextColorResID);
    }

    public void setTitleTextStyle(int style) {
        mNavigationBar.setTitleTextStyle(style);
    }

}
