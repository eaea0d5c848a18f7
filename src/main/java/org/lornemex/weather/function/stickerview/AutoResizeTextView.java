/*
 * Keeps the size set through setTextSize as an upper bound. Whenever the text, the size or the
 * view's dimensions change, it searches for the largest size at or below that bound whose wrapped
 * text fits the padded box. The found size is applied through the superclass, so the upper bound
 * stays as it was.
 */
package org.lornemex.weather.function.stickerview;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks from the size last set until it fits the view's box and its
 * maximum number of lines.
 */
public class AutoResizeTextView extends TextView {
    /**
     * This is the lower end of the search in pixels; the result never goes below it, even if that
     * size does not fit.
     */
    private static final float MIN_TEXT_SIZE = 8;
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getTextSize returns pixels, the unit the search uses.
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        resizeText(getWidth(), getHeight());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w, h);
    }

    /**
     * Finds the largest size, no larger than the one set, whose text fits; halves the range each
     * step.
     */
    void resizeText(int width, int height) {
        int boxWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int boxHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before the first layout, width and height are 0, so calls from text changes return at
        // once and onSizeChanged does the first fit.
        if (boxWidth <= 0 || boxHeight <= 0 || getText() == null || getText().length() == 0) {
            return;
        }
        float low = MIN_TEXT_SIZE;
        float high = maxTextSize;
        if (fits(high, boxWidth, boxHeight)) {
            low = high;
        }
        // Example with a bound of 40 that does not fit: the range 8..40 tries 24, then 16 or 32,
        // and so on until it is at most 1 wide. low always holds a size that fitted, or the
        // minimum.
        while (high - low > 1) {
            float middle = (low + high) / 2;
            if (fits(middle, boxWidth, boxHeight)) {
                low = middle;
            } else {
                high = middle;
            }
        }
        // Calling super keeps maxTextSize from being overwritten with the shrunken size.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
    }

    private boolean fits(float size, int boxWidth, int boxHeight) {
        // A copy of the paint is used, so measuring at trial sizes leaves the view's own paint
        // alone.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(getText(), paint, boxWidth, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        // The text fits when its layout at the box width is no taller than the box and has no more
        // lines than the view allows.
        return layout.getHeight() <= boxHeight && layout.getLineCount() <= getMaxLines();
    }
}
