/*
 * Shows a full-size progress overlay, inflated from a layout, over a given parent view or, when
 * none is given, over the Activity window's decor view. The overlay is attached once, in the
 * constructor. The show and hide methods only switch its visibility and the shown flag, and
 * dismiss detaches it.
 */
package com.syvolin.cloud.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvolin.cloud.R;

/**
 * demo
 *
 * // set
 * lol = new LoadingOverlay(this);
 * lol.showWithText("正在查询...");
 * lol.hide();
 *
 */
public class LoadingOverlay {

    private Context context;
    private RelativeLayout overlayView;
    private LayoutInflater inflater;
    private TextView progressText;
    private ViewGroup parentView;
    private boolean shown = false;

    private ImageView animationImage;

    public LoadingOverlay(Context context) {
        this(context, null);
    }

    public LoadingOverlay(Context context, int alpha) {
        this(context, null);
    }

    public LoadingOverlay(Context context, ViewGroup parentView) {
        this.context = context;
        this.parentView = parentView;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (parentView == null) {
            // Requires the context to be an Activity. The parameter is reassigned as well, because
            // the addView below uses it.
            parentView = this.parentView = (ViewGroup) ((Activity) this.context).getWindow().getDecorView();
        }
        // Inflated without a root, so the layout's own root params are dropped and the
        // MATCH_PARENT params below apply.
        overlayView = (RelativeLayout) inflater.inflate(R.layout.widget_camera_progress, null);
        progressText = (TextView) overlayView.findViewById(R.id.loading_progress);
        animationImage =  overlayView.findViewById(R.id.ivAnimationPics);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // From here the overlay shows with whatever visibility its layout declares, while shown is
        // still false.
        parentView.addView(overlayView, rp);
    }

    public void dismiss() {
        if (overlayView != null && parentView != null) {
            // Nothing re-adds the view after this; later show calls only change the visibility of
            // a detached view.
            parentView.removeView(overlayView);
        }
    }
    public void setTextClickListener(View.OnClickListener listener) {
        progressText.setOnClickListener(listener);
    }

    public void showWithText(String txt) {

        progressText.setText(txt);
        progressText.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);

        shown = true;

    }

    /**
     * Skipped while shown with the animation running, so a running animation is not restarted;
     * after showWithText or showMessage it still starts the animation. The image must hold an
     * AnimationDrawable.
     */
    public void showWithAnimation(){

        if(shown && ((AnimationDrawable)animationImage.getDrawable()).isRunning()) return;
        progressText.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
        ((AnimationDrawable)animationImage.getDrawable()).start();

        shown = true;
    }

    public void showMessage(String message) {
        progressText.setText(message);
        progressText.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
        shown = true;
    }

    public void hideAndStopAnimation() {
        overlayView.setVisibility(View.GONE);
        ((AnimationDrawable)animationImage.getDrawable()).stop();
        shown = false;
    }

    /**
     * Changes the text only; visibility and shown stay as they are.
     */
    public void setMessage(String message) {
        progressText.setText(message);
    }

    public void hide() {
        overlayView.setVisibility(View.GONE);
        shown = false;
    }

    public boolean isShowing() {
        // Reflects only calls to these methods, not the view's real visibility, e.g. false right
        // after construction.
        return shown;
    }
}
