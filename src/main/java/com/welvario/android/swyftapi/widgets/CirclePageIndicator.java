/*
 * Draws a row of dots centred in the view for an attached ViewPager. Nothing is drawn until
 * setViewPager is called, and each page selection triggers a redraw that reads the adapter's page
 * count and the current item.
 */
package com.welvario.android.swyftapi.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.welvario.android.swyftapi.R;

/**
 * One dot per page of a ViewPager, the current page's dot filled, the others outlined.
 */
public class CirclePageIndicator extends View {

    private ViewPager mViewPager;
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp in pixels, e.g. 8 px at density 2. The outline's stroke is a third of
        // it.
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(getResources().getColor(R.color.indicator_fill));
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(mRadius / 3);
        mPaintStroke.setColor(getResources().getColor(R.color.indicator_stroke));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // This listener is what makes the dots follow swipes.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        int current = mViewPager.getCurrentItem();
        float gap = mRadius * 3;
        // Centres the dots three radii apart: with width 100, radius 8 and 3 pages, gap is 24 and
        // left is (100 - 48) / 2 = 26, giving centres at 26, 50 and 74.
        float left = (getWidth() - gap * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * gap, cy, mRadius, i == current ? mPaintFill : mPaintStroke);
        }
    }
}
