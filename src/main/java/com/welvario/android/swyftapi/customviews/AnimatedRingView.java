package com.welvario.android.swyftapi.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The trailer icon before its first tap: the ring is drawn as an arc from a start angle over a
 * sweep angle, which SweepAndStartAngleAnimation turns and grows.
 */
public class AnimatedRingView extends RingView {

    private float startAngle = -90;
    private float sweepAngle = 360;

    public AnimatedRingView(Context context) {
        super(context);
    }

    public AnimatedRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    @Override
    protected void drawRing(Canvas canvas) {
        canvas.drawArc(ringBounds, startAngle, sweepAngle, false, ringPaint);
    }
}
