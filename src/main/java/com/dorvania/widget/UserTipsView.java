/*
 * Full-screen overlay that inflates a tips layout into itself, attaches to a given parent, and
 * removes itself on a touch release, an outside touch or a Back release. Every touch and key
 * dispatch method here returns true, so while attached it consumes input instead of passing it to
 * the views beneath.
 */
package com.dorvania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorvania.yicamera.R;

public class UserTipsView extends FrameLayout {

    public UserTipsView(Context content) {
        super(content);
    }

    public UserTipsView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public void addTips(ViewGroup rootView) {
        // Focus lets this view receive key events such as Back.
        setFocusable(true);
        setVisibility(VISIBLE);
        setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    hiddenUserTips();
                }
                return true;
            }
        });
        inflate(getContext(), R.layout.user_with_text_tips, this);
        // With a null root the tips are inflated but never attached, so nothing is shown.
        if (rootView != null) {
            rootView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * A second call after removal only sets GONE, since the parent is then null.
     */
    public void hiddenUserTips() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        setVisibility(GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_OUTSIDE) {
            hiddenUserTips();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Runs before any input method sees the key, so a Back release closes the tips even while
        // a keyboard is open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            hiddenUserTips();

        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // A release anywhere, or a touch outside, dismisses; returning true without calling super
        // keeps the children from receiving the touch.
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_OUTSIDE) {
            hiddenUserTips();
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_OUTSIDE) {
            hiddenUserTips();
        }
        return true;
    }


}
