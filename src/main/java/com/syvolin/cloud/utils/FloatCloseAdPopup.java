/*
 * Shows a small floating close button as an overlay window at the top centre of the screen, above
 * other apps. The constructor inflates the layout and prepares the window parameters once. show
 * adds the view to the WindowManager, and dismiss removes it. Tapping the button always dismisses
 * the overlay, and when a non-empty path was given it also opens TaskActivity with that path as
 * the "path" extra. Both show and dismiss check whether the view is already attached, so repeated
 * calls do nothing.
 */
package com.syvolin.cloud.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.activity.TaskActivity;

public class FloatCloseAdPopup {
    private Context context;
    private String path;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View contentView;
    public FloatCloseAdPopup(Context context, String path) {
        this.context = context;
        this.path = path;
        initView();
    }
    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(R.layout.cl_layout_close_ad_pop,null);
        TextView textView = contentView.findViewById(R.id.iv_close);
        // Alpha is on a 0–255 scale, so 80 leaves the button background about 31% opaque.
        textView.getBackground().setAlpha(80);
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From Android O (API 26) onward, app overlays must use TYPE_APPLICATION_OVERLAY. Older
        // releases take TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to whatever is underneath while the button still
        // receives touches.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is removed first, whether or not a path follows, so it never stays
                // on top of the opened screen.
                dismiss();
                if (!TextUtils.isEmpty(path)) {
                    Intent intent = new Intent(context, TaskActivity.class);
                    // CLEAR_TOP means that if TaskActivity is already in the task, the activities
                    // above it are finished instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("path", path);
                    context.startActivity(intent);
                }
            }
        });
    }
    public void show() {
        try {
            // A null parent means the view is not attached yet. This guard stops a second addView
            // of the same view, which WindowManager rejects.
            if (contentView.getParent() == null) {
                DisplayMetrics dm = new DisplayMetrics();
                Display defaultDisplay = windowManager.getDefaultDisplay();
                defaultDisplay.getMetrics(dm);
                // With TOP | CENTER_HORIZONTAL gravity, x shifts 20 px from the centred position
                // and y moves 20 px down from the top edge.
                layoutParams.x = 20;
                layoutParams.y = 20;
                windowManager.addView(contentView, layoutParams);
            }
        } catch (Exception e) {
            // Any failure from addView, such as a missing overlay permission, is only printed, so
            // show fails without telling the caller.
            e.printStackTrace();
        }
    }
    public void dismiss() {
        if (contentView.getParent() != null) {
            windowManager.removeView(contentView);
        }
    }
}
