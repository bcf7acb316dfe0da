/*
 * Shows a loading panel with a message TextView and a frame-animation ImageView, either inflated
 * from widget_camera_progress or reused from a parent. A constructor attaches the panel to a given
 * ViewGroup or, when none is given, to the Activity window's decor view, so the Context must then
 * be an Activity. The show methods make the panel and text visible and set the showing flag, the
 * hide methods make the panel GONE and clear it, and removeView detaches the panel from the parent
 * it was added to or found in.
 */
package com.syvolin.yiplayer.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvolin.yiplayer.R;

public class LoadingOverlay {

    private RelativeLayout rootView;
    private Context context;
    private LayoutInflater inflater;
    private TextView progressText;
    private ImageView animationView;
    private boolean showing = false;
    private ViewGroup parentView;

    public LoadingOverlay(Context context) {
        this(context, null);
    }

    public LoadingOverlay(Context context, int theme) {
        this(context, null);
    }

    public LoadingOverlay(Context mContext, ViewGroup parentView) {
        context = mContext;
        this.parentView = parentView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without a parent, the decor view is used and kept in the field for removeView.
        if (parentView == null) {
            parentView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        }
        // The decor view or an empty parent gets a new overlay. Otherwise its first child is reused,
        // and it must be a RelativeLayout containing the expected ids.
        if (this.parentView == null || parentView.getChildCount() == 0) {
            rootView = (RelativeLayout) inflater.inflate(R.layout.widget_camera_progress, null);
            parentView.addView(rootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            rootView = (RelativeLayout) parentView.getChildAt(0);
        }
        this.parentView = parentView;

        progressText = rootView.findViewById(R.id.loading_progress);
        animationView = rootView.findViewById(R.id.ivAnimationPics);
    }

    /**
     * Always inflates a fresh panel and adds it with the caller's layout params, unlike the
     * two-argument constructor, which may reuse an existing child; a null anchor means the decor
     * view, which is also stored for removeView.
     */
    public LoadingOverlay(Context mContext, ViewGroup anchorView, ViewGroup.LayoutParams layoutParams) {
        context = mContext;
        parentView = anchorView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (anchorView == null) {
            anchorView = parentView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        }
        rootView = (RelativeLayout) inflater.inflate(R.layout.widget_camera_progress, null);
        progressText = rootView.findViewById(R.id.loading_progress);
        animationView = rootView.findViewById(R.id.ivAnimationPics);
        anchorView.addView(rootView, layoutParams);
    }

    public void removeView() {
        if (rootView != null && parentView != null) {
            parentView.removeView(rootView);
        }
    }

    public void setTextClickListener(View.OnClickListener listener) {
        progressText.setOnClickListener(listener);
    }

    public void showMessage(String message) {
        progressText.setText(message);
        progressText.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        showing = true;
    }

    /**
     * 显示加载进度
     */
    public void showWithAnimation() {
        // Returns early only when the flag is set and the animation is already running, so a call
        // after showMessage still starts the animation. The ImageView's drawable must be an
        // AnimationDrawable, or the cast throws.
        if (showing && ((AnimationDrawable) animationView.getDrawable()).isRunning())
            return;
        progressText.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        ((AnimationDrawable) animationView.getDrawable()).start();
        showing = true;
    }


    /**
     * 显示加载进度
     */
    public void displayMessage(String message) {
        progressText.setText(message);
        progressText.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        showing = true;
    }


    /**
     * Also stops the frame animation, which hide leaves running.
     */
    public void hideAndStopAnimation() {
        rootView.setVisibility(View.GONE);
        ((AnimationDrawable) animationView.getDrawable()).stop();
        showing = false;
    }

    public void setMessage(String message) {
        progressText.setText(message);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
        showing = false;
    }

    /**
     * 是否显示中
     */
    public boolean isShowing() {
        // Reflects only the last show or hide call on this object, not the view's actual
        // visibility, since nothing else updates the flag.
        return showing;
    }

}
