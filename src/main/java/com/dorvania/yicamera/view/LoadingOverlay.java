/*
 * The constructor adds a hidden full-size box holding a spinner above a white message to the
 * container. show and hide only switch that box's visibility, and isShowing reads it back.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading sign with a message laid over a container (the player's video area): a spinner and
 * the message in the middle, shown until hidden.
 */
public class LoadingOverlay {

    private final LinearLayout overlay;
    private final TextView messageView;

    public LoadingOverlay(Context context, ViewGroup container) {
        overlay = new LinearLayout(context);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setGravity(Gravity.CENTER);
        overlay.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        overlay.addView(messageView);
        overlay.setVisibility(View.GONE);
        // The box is added once and fills the container.
        container.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void show() {
        // bringToFront moves the box to the end of the container's children, so it draws over
        // views added after it.
        overlay.bringToFront();
        overlay.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE takes the box out of layout as well as out of sight.
        overlay.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return overlay.getVisibility() == View.VISIBLE;
    }
}
