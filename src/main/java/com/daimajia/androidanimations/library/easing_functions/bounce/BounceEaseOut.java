/*
 * Bounce-out easing is computed in evaluate, because getInterpolation passes t through unchanged.
 * The time fraction falls into one of four parabolas with curvature 7.5625. Each parabola reaches
 * the full change at its boundaries and, between them, dips to .75, .9375 and .984375 of the
 * change in turn.
 */
package com.daimajia.androidanimations.library.easing_functions.bounce;

import com.daimajia.androidanimations.library.easing_functions.BaseEasingMethod;

public class BounceEaseOut extends BaseEasingMethod{

    public BounceEaseOut(float duration) {
        super(duration);
    }

    @Override
    public float getInterpolation(float t) {
        return t;
    }
    @Override
    public Float evaluate(float interpolatedTime, Number startValue, Number endValue) {
        float t = interpolatedTime * mDuration;
        float b = startValue.floatValue();
        float c = endValue.floatValue() - startValue.floatValue();
        float d = mDuration;
        // Example: t=0.2 is below 1/2.75≈0.364, so the first arc gives b + c·7.5625·0.04 = b +
        // 0.3025c.
        if ((t /= d) < (1 / 2.75f)) {
            return c * (7.5625f * t * t) + b;
        } else if (t < (2 / 2.75f)) {
            return c * (7.5625f * (t -= (1.5f / 2.75f)) * t + .75f) + b;
        } else if (t < (2.5 / 2.75)) {
            return c * (7.5625f * (t -= (2.25f / 2.75f)) * t + .9375f) + b;
        } else {
            return c * (7.5625f * (t -= (2.625f / 2.75f)) * t + .984375f) + b;
        }
    }
}
