/*
 * Inflates a full-screen progress overlay and adds it at once to the given parent, or to the
 * window's decor view when no parent is given. From then on the overlay stays in the view tree and
 * callers switch its visibility. `show`, `showWithMessage` and `showLoading` reveal it, and only
 * `showLoading` starts the image's frame animation. `hide` hides it and stops that animation,
 * while `hideProgress` only hides it. The `shown` flag records these calls for `isShown`, and
 * `remove` detaches the overlay.
 */
package com.dorvania.yicamera.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;

public class CameraProgressView {

    private Context context;
    private ViewGroup parent;
    private RelativeLayout rootView;
    private TextView textView;
    private ImageView imageView;
    private LayoutInflater inflater;
    private boolean shown = false;

    /**
     * Passes a null parent, so the overlay goes on the decor view, and the context must then be an
     * `Activity` for the cast below.
     */
    public CameraProgressView(Context context) {
        this(context, null);
    }

    public CameraProgressView(Context context, int themeResId) {
        this(context, null);
    }

    public CameraProgressView(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;

        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // A null parent selects the activity window's decor view, so the overlay can cover the
        // whole window.
        ViewGroup root = parent == null ? (ViewGroup) ((Activity) this.context).getWindow().getDecorView() :
                parent;
        // Inflating with a null root ignores the layout root's own layout params, so the
        // `MATCH_PARENT` params given to `addView` below decide its size.
        rootView = (RelativeLayout) inflater.inflate(R.layout.widget_camera_progress, null);
        textView = (TextView) rootView.findViewById(R.id.loading_progress);
        imageView = (ImageView) rootView.findViewById(R.id.ivAnimationPics);
        root.addView(rootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        // Detaches the overlay from where it was added: the caller's parent or the decor view.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /**
     * Clicks are taken only on the text view, so the text acts as the cancel target.
     */
    public void setCancelListener(View.OnClickListener onClickListener) {
        textView.setOnClickListener(onClickListener);
    }

    /**
     * Sets the text but leaves the frame animation as it is; `showLoading` is the only method that
     * starts it.
     */
    public void show(String text) {
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        shown = true;
    }


    public void showLoading() {
        // Guarding on shown with a running animation keeps a second call from restarting the frame animation.
        if (shown && ((AnimationDrawable) imageView.getDrawable()).isRunning()) {
            return;
        }
        // The text keeps whatever it last held, because this method does not set it.
        textView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        ((AnimationDrawable) imageView.getDrawable()).start();
        shown = true;

    }


    /**
     *
     * @param text  显示文本内容
     */
    public void showWithMessage(String text) {
        // Does the same steps as `show`.
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.VISIBLE);
        shown = true;
    }

    /**
     * Casts the image's drawable to `AnimationDrawable`, so the layout's image must carry a frame
     * animation, as `showLoading` also requires.
     */
    public void hide() {
        rootView.setVisibility(View.GONE);
        ((AnimationDrawable) imageView.getDrawable()).stop();
        shown = false;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Unlike `hide`, this does not stop the frame animation, so a later `showLoading` finds it
     * still running and returns early.
     */
    public void hideProgress() {
        rootView.setVisibility(View.GONE);
        shown = false;
    }

    /**
     * Reflects only the calls made here, not the view's real visibility, so changing the overlay
     * directly makes it stale.
     */
    public boolean isShown() {
        return shown;
    }
}
