/*
 * A RelativeLayout that can block touch input to itself and all its children. While
 * setNoClick(true) is in effect, dispatchTouchEvent consumes every event and shows a no-permission
 * toast whenever ClickFilter.isFastClick() returns true.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.ClickFilter;

public class EnableLayout extends RelativeLayout{

    public EnableLayout(Context context) {
        super(context);
    }

    public EnableLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    boolean noClick = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(noClick) {
            if(ClickFilter.isFastClick()) {
                Toast.makeText(getContext(), R.string.no_permission_todo, Toast.LENGTH_SHORT).show();
            }
            // Returning true without calling super means no child and no click listener sees the
            // event.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setNoClick(boolean noClick) {
        this.noClick = noClick;
    }
}
