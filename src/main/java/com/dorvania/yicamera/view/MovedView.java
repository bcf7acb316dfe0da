/*
 * bindItem places and shows the item at its start point, then runs an 800 ms animator. The
 * animator's values come from a BezierEvaluator over the start, control and end points. Each frame
 * moves the item to the current value and shrinks this view by the animated fraction; when the
 * animator ends, the item is dismissed.
 */
package com.dorvania.yicamera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dorvania.yicamera.util.BezierEvaluator;

/**
 * The picture of a {@link TopView.TopItem}: once bound it shows at the item's start point and
 * flies along the curve through the control point to the end point, shrinking as it goes, and
 * then dismisses the item.
 */
public class MovedView extends FrameLayout {

    private static final long DURATION_MS = 800L;
    private static final float END_SCALE = 0.2f;

    public MovedView(Context context) {
        super(context);
    }

    public MovedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindItem(final TopView.TopItem item) {
        item.setPosition(item.mStartPoint);
        item.show();
        // With the pivot at the top-left corner, the view shrinks toward that corner rather than
        // toward its centre.
        setPivotX(0f);
        setPivotY(0f);
        ValueAnimator animator = ValueAnimator.ofObject(
                new BezierEvaluator(item.mStartPoint, item.mControlPoint, item.mEndPoint),
                item.mStartPoint, item.mEndPoint);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                item.setPosition((PointF) animation.getAnimatedValue());
                // The scale goes from 1 down to END_SCALE; at fraction 0.5 it is 1 - 0.8 * 0.5 =
                // 0.6.
                float scale = 1f - (1f - END_SCALE) * animation.getAnimatedFraction();
                setScaleX(scale);
                setScaleY(scale);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so a cancelled flight still dismisses
                // the item.
                item.dismiss();
            }
        });
        animator.start();
    }
}
