/*
 * A rounded container, clipped to its outline on Lollipop and later, that the user can drag around
 * inside its parent. It watches touches in onInterceptTouchEvent and moves itself with
 * zero-duration animations, clamped between margin and limits measured after attach. On release it
 * snaps to the left or right edge, and it claims the gesture only when the drag exceeded the touch
 * slop, so children still receive taps.
 */
package com.ad.loader;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DraggableView extends FrameLayout {
    public float touchOffsetX;
    public float touchOffsetY;
    public float totalMoveX;
    public float totalMoveY;
    public final int touchSlop;
    public int maxY;
    public int maxX;
    public final int margin;

    public DraggableView(Context context, int margin) {
        super(context);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(10);
        setBackgroundDrawable(drawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setClipToOutline(true);
        }
        this.margin = margin;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted so that the parent and this view have been laid out first; until it runs, maxX
        // and maxY stay 0.
        post(new Runnable() {

            @Override
            public void run() {
                View parent = (View) getParent();
                if (parent == null) {
                    return;
                }
                int pWidth = parent.getWidth();
                int pHeight = parent.getHeight();
                maxY = pHeight - getHeight() - margin;
                maxX = pWidth - getWidth() - margin;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Storing the offset between the view and the finger keeps the view from jumping
                // under the finger while it is dragged.
                touchOffsetX = getX() - ev.getRawX();
                touchOffsetY = this.getY() - ev.getRawY();
                totalMoveX = 0;
                totalMoveY = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getRawX() + touchOffsetX;
                float moveY = ev.getRawY() + touchOffsetY;
                totalMoveX += Math.abs(moveX - getX());
                totalMoveY += Math.abs(moveY - getY());
                // Example: margin 16 and maxX 500 clamp a target x of 520 to 500 and a target x of
                // 4 to 16.
                if (moveX < margin) {
                    moveX = margin;
                } else if (moveX > maxX) {
                    moveX = maxX;
                }
                if (moveY < margin) {
                    moveY = margin;
                } else if (moveY > maxY) {
                    moveY = maxY;
                }
                animate().x(moveX).y(moveY)
                        .setDuration(0)
                        .start();
                break;
            case MotionEvent.ACTION_UP:
                float endX;
                float rawX = ev.getRawX() + touchOffsetX;
                // 松手后贴靠到最近的左右边缘
                if (rawX * 2 > maxX) {
                    endX = maxX;
                } else {
                    endX = margin;
                }
                animate().x(endX)
                        .setDuration(0)
                        .start();
                // Returning true intercepts the release, so a drag does not reach a child as a
                // click; smaller movement passes through.
                if (totalMoveX > touchSlop || totalMoveY > touchSlop) {
                    return true;
                }
                break;
            default:
        }
        return super.onInterceptTouchEvent(ev);
    }
}
