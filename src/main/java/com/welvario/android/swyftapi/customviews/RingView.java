/*
 * Draws a stroked ring and a filled play triangle, both in the theme's secondary colour, centred
 * in the largest square that fits the view. onSizeChanged recomputes the ring bounds and the
 * triangle path for each size. onDraw paints the ring through the overridable drawRing, then the
 * triangle on top, so a subclass can change only the ring.
 */
package com.welvario.android.swyftapi.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.welvario.android.swyftapi.R;

/**
 * The trailer icon at rest: a full ring around a play triangle.
 */
public class RingView extends View {

    protected final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint playPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF ringBounds = new RectF();
    private final Path playPath = new Path();

    public RingView(Context context) {
        this(context, null);
    }

    public RingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = context.getResources().getColor(R.color.theme_secondary_color);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp converted to pixels; at density 2 it is 6 px wide.
        ringPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        ringPaint.setColor(color);
        playPaint.setStyle(Paint.Style.FILL);
        playPaint.setColor(color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A stroke is centred on the oval's edge, so the bounds are inset by half its width to
        // keep it inside the square. With w=200, h=100 and a 6 px stroke: size 100, inset 3,
        // bounds (53, 3, 147, 97).
        float inset = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(w, h);
        ringBounds.set((w - size) / 2 + inset, (h - size) / 2 + inset, (w + size) / 2 - inset, (h + size) / 2 - inset);
        // The triangle spans a third of the square around the centre. For w=200, h=100: third is
        // about 33.3, and the points are (83.3, 33.3), (116.7, 50) and (83.3, 66.7), tip pointing
        // right.
        float third = size / 3;
        playPath.reset();
        playPath.moveTo(w / 2f - third / 2, h / 2f - third / 2);
        playPath.lineTo(w / 2f + third / 2, h / 2f);
        playPath.lineTo(w / 2f - third / 2, h / 2f + third / 2);
        playPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is drawn first so the triangle lies over it.
        drawRing(canvas);
        canvas.drawPath(playPath, playPaint);
    }

    /**
     * Subclasses override this hook to draw only part of the ring; here it draws the full oval.
     */
    protected void drawRing(Canvas canvas) {
        canvas.drawOval(ringBounds, ringPaint);
    }
}
