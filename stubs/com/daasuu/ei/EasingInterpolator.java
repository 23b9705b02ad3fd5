// Stand-in for the EasingInterpolator library (com.daasuu.ei, not served), which ShineButton
// 0.1.7 uses for its shine animation: the quartic ease-out curve.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {

    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float input) {
        float t = 1 - input;
        return 1 - t * t * t * t;
    }
}
