/*
 * Back in-out easing: the doubled t runs through two cubic halves, dipping below zero early and
 * overshooting one late.
 */
package com.daimajia.androidanimations.library.easing_functions.back;

import com.daimajia.androidanimations.library.easing_functions.BaseEasingMethod;

public class BackEaseInOut extends BaseEasingMethod {
    private float s = 1.70158f;


    public BackEaseInOut(float duration, float s) {
        this(duration);
        this.s = s;
    }

    public BackEaseInOut(float duration) {
        super(duration);
    }

    @Override
    public float getInterpolation(float t) {
        float scaled = s * 1.525f;
        if ((t *= 2.0f) < 1.0f)
            return 1.0f / 2.0f * (t * t * ((scaled + 1.0f) * t - scaled));
        // Shifting t by 2 makes the second half run over -1..0; adding 2 and then halving lands
        // input 1 on exactly 1.
        return 1.0f / 2.0f * ((t -= 2.0f) * t * ((scaled + 1.0f) * t + scaled) + 2);
    }
}
