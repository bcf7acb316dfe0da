package com.dorvania.yicamera.view;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A pop-up window shown under an anchor (a title bar, a camera picker). Since Android 7 a
 * full-height window shown as a drop-down covers the anchor and the screen above it, so its height
 * is cut to the room left below the anchor.
 */
public class CameraPopupWindow extends PopupWindow {

    public CameraPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visible = new Rect();
            anchor.getGlobalVisibleRect(visible);
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - visible.bottom);
        }
        super.showAsDropDown(anchor);
    }
}
