package com.welvario.android.swyftapi.customviews;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the arc of an AnimatedRingView once around while its sweep grows from nothing to the full
 * ring.
 */
public class SweepAndStartAngleAnimation extends Animation {

    private final AnimatedRingView ringView;

    public SweepAndStartAngleAnimation(AnimatedRingView ringView) {
        this.ringView = ringView;
        setDuration(1200);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ringView.setStartAngle(-90 + 360 * interpolatedTime);
        ringView.setSweepAngle(360 * interpolatedTime);
        ringView.invalidate();
    }
}
