package com.dorvania.yicamera.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture behind a screen that slowly drifts sideways and back while the screen shows (the
 * platform sign-in's background). Its animator is handed out so the screen can follow it.
 */
public class MovingImageView extends AppCompatImageView {
    private final ValueAnimator movingAnimator = ValueAnimator.ofFloat(0f, 1f);

    public MovingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        movingAnimator.setDuration(20000);
        movingAnimator.setRepeatMode(ValueAnimator.REVERSE);
        movingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        movingAnimator.addUpdateListener(animation ->
                setTranslationX(-0.1f * getWidth() * (float) animation.getAnimatedValue()));
    }

    public Animator getMovingAnimator() {
        return movingAnimator;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        movingAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        movingAnimator.cancel();
        super.onDetachedFromWindow();
    }
}
