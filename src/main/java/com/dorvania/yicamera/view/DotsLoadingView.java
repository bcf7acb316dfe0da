/*
 * A View that draws three dots in a row and, while its animator runs, lights them one at a time
 * from left to right, once per second. Colors come from the DotsLoadingView styleable, with
 * resource defaults. The animator's update callback picks which of the three color fields is
 * active and requests a redraw. onDraw then paints the dots from those fields, using the sizes
 * computed in onLayout. Setting the view VISIBLE starts the cycle; any other visibility, or
 * detaching, drops the repeat count so the current pass is not repeated.
 */
package com.dorvania.yicamera.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dorvania.yicamera.R;

public class DotsLoadingView extends View {

    private Paint paint;
    private int dotRadius;
    private int activeColor;
    private int inactiveColor;

    private int firstColor;
    private int secondColor;
    private int thirdColor;

    private boolean running;
    private ValueAnimator animator;
    private int viewWidth;
    private int viewHeight;

    public DotsLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public DotsLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DotsLoadingView);
            // Reads position 1 of the styleable array as the active color and position 0 as the
            // inactive one.
            activeColor = a.getColor(1, getResources().getColor(R.color.color_C2C2C2));
            inactiveColor = a.getColor(0, getResources().getColor(R.color.color_80D3D3D3));
            a.recycle();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An active color of zero, whether from no attrs at all or a fully transparent color in
        // the attributes, resets both colors to their defaults and overwrites any inactive color
        // that was read.
        if (activeColor == 0) {
            activeColor = getResources().getColor(R.color.color_C2C2C2);
            inactiveColor = getResources().getColor(R.color.color_80D3D3D3);
        }
        // The first frame, before the animator runs, shows the left dot as active.
        firstColor = activeColor;
        secondColor = inactiveColor;
        thirdColor = inactiveColor;

        createAnimator();

    }

    private void createAnimator() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                double animationValue = animation.getAnimatedFraction();
                // The fraction is split into thirds of the 1000 ms pass. For example, 0.2 lights
                // the left dot, 0.5 the middle dot and 0.8 the right dot, so each dot stays lit
                // for about a third of a second.
                if (animationValue < 0.33) {
                    firstColor = activeColor;
                    secondColor = inactiveColor;
                    thirdColor = inactiveColor;
                } else if (animationValue < 0.67) {
                    firstColor = inactiveColor;
                    secondColor = activeColor;
                    thirdColor = inactiveColor;
                } else {
                    firstColor = inactiveColor;
                    secondColor = inactiveColor;
                    thirdColor = activeColor;
                }
                postInvalidate();
            }
        });
    }

    private void setRepeatCount(int count) {
        if (animator != null) {
            animator.setRepeatCount(count);
        }
    }

    public void start() {
        running = true;
        // Restores the infinite repeat that stop() set to 0 before starting the animator again.
        setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public void stop() {
        running = false;
        // The animator is not cancelled. With a repeat count of 0, the current pass finishes and
        // is not repeated.
        setRepeatCount(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(firstColor);
        // The outer dots sit one radius in from each edge and the middle dot is centered. For
        // example, a 100 by 20 view gets radius 5 and centers at x 5, 50 and 95, with y 10.
        canvas.drawCircle(dotRadius, viewHeight / 2, dotRadius, paint);
        paint.setColor(secondColor);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, dotRadius, paint);
        paint.setColor(thirdColor);
        canvas.drawCircle(viewWidth - dotRadius, viewHeight / 2, dotRadius, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        viewWidth = (right - left);
        viewHeight = (bottom - top);
        // The radius is at most a tenth of the width, so the three dots never overlap, and at most
        // a quarter of the height, so they fit vertically. For example, a 60 by 40 view gets
        // min(6, 10) = 6.
        dotRadius = Math.min(viewWidth / 10, viewHeight / 4);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Any value other than VISIBLE, including INVISIBLE, stops the animation.
        if (visibility == VISIBLE) {
            start();
        } else {
            stop();
        }
    }

}
