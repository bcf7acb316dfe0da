package com.dranero.reward.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;

public class AnimalUtils {
    /** Shakes a view to the sides, over and over, to draw the eye to it. */
    public static void setShakeAnim(View view) {
        RotateAnimation shake = new RotateAnimation(-5f, 5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        shake.setDuration(800);
        shake.setInterpolator(new CycleInterpolator(2));
        shake.setRepeatCount(Animation.INFINITE);
        shake.setStartOffset(600);
        view.startAnimation(shake);
    }
}
