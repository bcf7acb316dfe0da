/*
 * Text view that consumes every touch and asks its parent not to intercept, so a scrolling
 * ancestor cannot take over a gesture that starts on it.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class DateTextView extends AppCompatTextView {
    public DateTextView(Context context) {
        super(context);
    }

    public DateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // 0 and 2 are MotionEvent.ACTION_DOWN and ACTION_MOVE. The request is repeated on each
            // of those events.
            case 0:
            case 2:
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        return true;
    }
}
