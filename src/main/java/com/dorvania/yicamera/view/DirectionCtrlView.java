/*
 * A circular joystick control: a touch moves a thumb drawable that follows the finger inside an
 * inner circle and is pinned to that circle's edge beyond it, while touches past the outer radius
 * are ignored. Each accepted touch is mapped to left, right, top or bottom, and the listener hears
 * only changes plus a touch-up when the active direction ends. onMeasure derives size, radius and
 * center from the width, and those values feed both the touch math and onDraw. onDraw paints the
 * thumb and then the overlay for the active direction.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.ClickThrottle;
import com.syvolin.yiplayer.R;

public class DirectionCtrlView extends FrameLayout {
    private static final String TAG = "DirectionCtrlView";

    // Directions: 0 = left, 1 = right, 2 = top, 3 = bottom
    public interface DirectionListener {
        /**
         * Receives 0 to 3 as listed above, and only when it differs from the direction last
         * reported, not on every move.
         */
        void onTouchDirection(int direction);

        /**
         * Called when an active direction ends, either on lift or cancel or when the finger enters
         * a zone that maps to no direction; not called while no direction is active.
         */
        void onTouchUp();
    }

    /**
     * -1 means no direction is active; otherwise it is 0 to 3, and the matching overlay drawable
     * has already been loaded.
     */
    private int direction = -1;
    private boolean touching;
    private int viewSize;
    private int radius;
    private int centerX;
    private int centerY;
    /**
     * Thumb center in view coordinates; onMeasure and the lift handler reset it to the view
     * center.
     */
    private int thumbX;
    private int thumbY;
    private int thumbRadius;
    private Drawable centerDrawable;
    private Drawable topDrawable;
    private Drawable rightDrawable;
    private Drawable bottomDrawable;
    private Drawable leftDrawable;

    private DirectionListener listener;
    private boolean crossScreen;

    public DirectionCtrlView(Context context) {
        super(context);
        init();
    }

    public DirectionCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DirectionCtrlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // crossScreen is still false when this runs from a constructor, so the non-h center
        // drawable is chosen here; setCrossScreen runs this again to reload it for the new mode.
        centerDrawable = getResources().getDrawable(crossScreen ? R.drawable.devfun_controller_h_center : R.drawable.devfun_controller_center);
        // Half the thumb drawable's minimum width; the thumb is drawn as a square of this
        // half-size and kept this far inside the outer radius.
        thumbRadius = centerDrawable.getMinimumWidth() / 2;
    }

    public void setDirectionListener(DirectionListener listener) {
        this.listener = listener;
    }

    // When set, touches are swallowed and a no-permission toast is shown instead
    public boolean touchAble=false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchAble) {
            if(ClickThrottle.isIntervalElapsed()) {
                Toast.makeText(getContext(), R.string.share_device_noPermission_PTZ, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        // The division is done on ints before widening, so a 301-pixel view gives 100; these
        // thirds become the edge bands used by updateDirection.
        float xPart = viewSize / 3;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                double distance = distance(x, y, centerX, centerY);
                // Touches beyond the outer circle are consumed but leave the thumb and direction
                // as they were.
                if (distance > radius) {
                    return true;
                }
                if (distance <= radius - thumbRadius) {
                    thumbX = (int) x;
                    thumbY = (int) y;
                } else {
                    // Projects the touch onto the inner circle; radius equals centerX and centerY
                    // after onMeasure. With radius 150, thumbRadius 30 and a touch at (290, 150),
                    // distance is 140, so thumbX is 150 + 120 * 140 / 140 = 270 and thumbY stays
                    // 150.
                    thumbX = (int) (radius + (radius - thumbRadius) * (x - centerX) / distance);
                    thumbY = (int) (radius + (radius - thumbRadius) * (y - centerY) / distance);
                }
                updateDirection(x, y, xPart);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                thumbX = centerX;
                thumbY = centerY;
                if (direction != -1) {
                    listener.onTouchUp();
                    direction = -1;
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * A direction needs the touch inside the matching outer third and the offset leaning toward
     * that side. With a 300-pixel view xPart is 100: (50, 130) gives offsets -100 and -20, so
     * left; (130, 50) gives top; (150, 150) fits no case and ends any active direction. On equal
     * offsets the earlier case wins, so left and right beat top and bottom.
     */
    private void updateDirection(float touchX, float touchY, float xPart) {
        float xOffset = touchX - centerX;
        float yOffset = touchY - centerY;
        int newDirection;
        if (touchX < xPart && xOffset < 0 && Math.abs(xOffset) >= Math.abs(yOffset)) {
            newDirection = 0;
        } else if (touchX > xPart * 2 && xOffset > 0 && xOffset >= Math.abs(yOffset)) {
            newDirection = 1;
        } else if (touchY < xPart && yOffset < 0 && Math.abs(xOffset) <= Math.abs(yOffset)) {
            newDirection = 2;
        } else if (touchY > xPart * 2 && yOffset > 0 && Math.abs(xOffset) <= yOffset) {
            newDirection = 3;
        } else {
            if (direction != -1) {
                listener.onTouchUp();
                direction = -1;
            }
            return;
        }

        // Further moves within the same zone report nothing.
        if (newDirection == direction) {
            return;
        }

        // Each case loads its overlay before direction is set below, so onDraw always finds the
        // drawable for the active direction loaded.
        switch (newDirection) {
            case 0:
                leftDrawable = getResources().getDrawable(crossScreen ? R.drawable.devfun_controller_h_left : R.drawable.devfun_controller_left);
                AntsLog.d(TAG, "DirectionCtrlView : left");
                listener.onTouchDirection(0);
                break;
            case 1:
                rightDrawable = getResources().getDrawable(crossScreen ? R.drawable.devfun_controller_h_right : R.drawable.devfun_controller_right);
                AntsLog.d(TAG, "DirectionCtrlView : right");
                listener.onTouchDirection(1);
                break;
            case 2:
                topDrawable = getResources().getDrawable(crossScreen ? R.drawable.devfun_controller_h_top : R.drawable.devfun_controller_top);
                AntsLog.d(TAG, "DirectionCtrlView : top");
                listener.onTouchDirection(2);
                break;
            case 3:
                bottomDrawable = getResources().getDrawable(crossScreen ? R.drawable.devfun_controller_h_bottom : R.drawable.devfun_controller_bottom);
                AntsLog.d(TAG, "DirectionCtrlView : bottom");
                listener.onTouchDirection(3);
                break;
        }
        direction = newDirection;
    }

    private double distance(float x, float y, float centerX, float centerY) {
        float dx = x - centerX;
        float dy = y - centerY;
        return Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (centerDrawable != null) {
            centerDrawable.setBounds(thumbX - thumbRadius, thumbY - thumbRadius, thumbX + thumbRadius, thumbY + thumbRadius);
            centerDrawable.draw(canvas);
        }
        if (direction > -1) {
            // The direction overlay covers the whole square view and is drawn over the thumb.
            Rect bounds = new Rect(0, 0, viewSize, viewSize);
            switch (direction) {
                case 0:
                    leftDrawable.setBounds(bounds);
                    leftDrawable.draw(canvas);
                    break;
                case 1:
                    rightDrawable.setBounds(bounds);
                    rightDrawable.draw(canvas);
                    break;
                case 2:
                    topDrawable.setBounds(bounds);
                    topDrawable.draw(canvas);
                    break;
                case 3:
                    bottomDrawable.setBounds(bounds);
                    bottomDrawable.draw(canvas);
                    break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the width is used, so the control is laid out as a square of that width with the
        // circle centered in it.
        viewSize = MeasureSpec.getSize(widthMeasureSpec);
        radius = centerX = centerY = viewSize / 2;
        // A remeasure during a gesture keeps the thumb where the finger put it.
        if (!touching) {
            thumbX = thumbY = radius;
        }
    }

    /**
     * Only the thumb drawable and thumbRadius are reloaded here; direction overlays switch to the
     * new mode the next time a direction is entered, since updateDirection loads them.
     */
    public void setCrossScreen(boolean crossScreen){
        this.crossScreen=crossScreen;
        init();
        invalidate();
    }

    public void setTouchAble(boolean touchAble){
        this.touchAble=touchAble;
    }
}
