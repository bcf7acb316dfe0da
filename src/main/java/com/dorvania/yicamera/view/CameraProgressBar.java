/*
 * Progress overlay with a text label, inflated and attached to a parent view group as soon as it
 * is constructed, then shown or hidden by switching its visibility. The showing flag records the
 * last show or hide made through this class, and show() does nothing while the flag is set.
 */
package com.dorvania.yicamera.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;

public class CameraProgressBar {
    private TextView mCameraProgressTextView;
    private RelativeLayout mFrameLayout;
    private LayoutInflater mInflater;

    private Context mContext;
    private ViewGroup rootView;
    /**
     * Reflects only calls on this object, not visibility changed elsewhere.
     */
    private boolean showing = false;

    public CameraProgressBar(Context context) {
        this(context, null);
    }

    public CameraProgressBar(Context context, int rootViewId) {
        this(context, null);
    }

    public CameraProgressBar(Context context, ViewGroup rootView) {
        mContext = context;
        this.rootView = rootView;

        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without a parent the context must be an Activity, or the cast throws; the overlay then
        // goes into the window's decor view.
        if (rootView == null) {
            Activity activity = (Activity) mContext;
            rootView = (ViewGroup) activity.getWindow().getDecorView();
            this.rootView = rootView;
        }
        // Inflated without a parent, so its size comes from the match-parent params passed to
        // addView below.
        mFrameLayout = (RelativeLayout) mInflater.inflate(R.layout.widget_camera_progress, null);
        mCameraProgressTextView = (TextView) mFrameLayout.findViewById(R.id.loading_progress);

        rootView.addView(mFrameLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }


    public void showWithText(String text) {
        mCameraProgressTextView.setText(text);
        mCameraProgressTextView.setVisibility(View.VISIBLE);
        mFrameLayout.setVisibility(View.VISIBLE);
        showing = true;
    }

    /**
     * Detaches the overlay but leaves showing as it was; later show calls only change the detached
     * view.
     */
    public void removeSelf() {
        if (mFrameLayout != null && rootView != null) {
            rootView.removeView(mFrameLayout);
        }
    }


    public void showText(String text) {
        mCameraProgressTextView.setText(text);
        mCameraProgressTextView.setVisibility(View.VISIBLE);
        mFrameLayout.setVisibility(View.VISIBLE);
        showing = true;
    }

    /**
     * Changes the label without touching visibility or showing.
     */
    public void setText(String text){
        mCameraProgressTextView.setText(text);
    }


    public void show() {

        if (!showing){
            mCameraProgressTextView.setVisibility(View.VISIBLE);
            mFrameLayout.setVisibility(View.VISIBLE);
            showing = true;
        }

    }

    /**
     * GONE also frees the overlay's layout space; dismiss does the same.
     */
    public void hide() {

        mFrameLayout.setVisibility(View.GONE);
        showing = false;
    }

    public void dismiss() {
        mFrameLayout.setVisibility(View.GONE);
        showing = false;
    }

    /**
     * Clicks register on the label only, not on the rest of the overlay.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        mCameraProgressTextView.setOnClickListener(clickListener);
    }

    public boolean isShowing() {
        return showing;
    }
}
