/*
 * A LinearLayout whose own onTouchEvent always returns false, so touches reaching it are never
 * consumed by the layout itself and pass back up to its parent.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class DisTouchLinearLayout extends LinearLayout {
    private static final String TAG = "DisTouchLinearLayout";

    public DisTouchLinearLayout(Context context) {
        super(context);
    }

    public DisTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisTouchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
