package com.welvario.android.swyftapi.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * EditText for text drawn over an image: its text takes the largest size, between the minimum
 * size and the text size, at which it fits inside the box left by the paddings, and it is drawn
 * turned by the text angle about the middle of the text area. Sizes are in pixels.
 */
public class MisStaticEditText extends EditText {

    private static final int FIT_STEPS = 12;

    private float mMinTextSize;
    private float mMaxTextSize;
    private float mTextAngle;
    private int mLeftPadding;
    private int mTopPadding;

    public MisStaticEditText(Context context) {
        super(context);
        init();
    }

    public MisStaticEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MisStaticEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mMaxTextSize = getTextSize();
        mMinTextSize = mMaxTextSize;
    }

    /**
     * The smallest size, in pixels, the text may shrink to.
     */
    public void setMinTextSize(int minTextSize) {
        mMinTextSize = minTextSize;
        fitText();
    }

    /**
     * The largest size, in pixels, the text takes when it fits.
     */
    @Override
    public void setTextSize(float size) {
        mMaxTextSize = size;
        fitText();
    }

    /**
     * The angle in degrees, clockwise, at which the text is drawn.
     */
    public void setTextAngle(float textAngle) {
        mTextAngle = textAngle;
        invalidate();
    }

    /**
     * Where the text area starts from the left edge; the text turns about the area's middle.
     */
    public void setLeftPadding(int leftPadding) {
        mLeftPadding = leftPadding;
        invalidate();
    }

    /**
     * Where the text area starts from the top edge; the text turns about the area's middle.
     */
    public void setTopPadding(int topPadding) {
        mTopPadding = topPadding;
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    /**
     * Sets the text size to the largest one between the minimum and the maximum at which the
     * text fits its box; the minimum when none does. Does nothing before the view has a size.
     */
    void fitText() {
        float max = mMaxTextSize;
        if (max <= 0) {
            return;
        }
        float min = Math.min(mMinTextSize > 0 ? mMinTextSize : max, max);
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        float size = max;
        CharSequence text = getText();
        if (width > 0 && height > 0 && text != null && text.length() > 0 && !fits(text, max, width, height)) {
            float low = min;
            float high = max;
            for (int i = 0; i < FIT_STEPS && high - low > 0.5f; i++) {
                float middle = (low + high) / 2;
                if (fits(text, middle, width, height)) {
                    low = middle;
                } else {
                    high = middle;
                }
            }
            size = low;
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, float size, int width, int height) {
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        if (layout.getHeight() > height) {
            return false;
        }
        for (int line = 0; line < layout.getLineCount(); line++) {
            // a word longer than the width is broken mid-word: count that as not fitting
            if (line + 1 < layout.getLineCount() && !Character.isWhitespace(text.charAt(layout.getLineEnd(line) - 1))
                    && !Character.isWhitespace(text.charAt(layout.getLineEnd(line)))) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mTextAngle == 0) {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth() - mLeftPadding - getCompoundPaddingRight();
        int height = getHeight() - mTopPadding - getCompoundPaddingBottom();
        canvas.save();
        canvas.rotate(mTextAngle, getScrollX() + mLeftPadding + width / 2f, getScrollY() + mTopPadding + height / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
