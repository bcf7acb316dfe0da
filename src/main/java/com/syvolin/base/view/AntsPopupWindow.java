package com.syvolin.base.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The app's popup window; subclasses set its content and size. Its background is transparent, so
 * the content view draws all of it.
 */
public class AntsPopupWindow extends PopupWindow {
    public AntsPopupWindow(Context context) {
        super(context);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public AntsPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** Shows the window under the anchor, this many pixels high. */
    public void showPopWindow(int height, View anchor) {
        setHeight(height);
        showAsDropDown(anchor);
    }
}
