/*
 * Fits text to its box by font size. Each text change requests a layout. Each layout pass starts
 * again from the size captured at construction and steps down one pixel at a time until the text
 * fits the bounds inside the compound padding, or the 8 sp floor is reached. Because every pass
 * restarts from that captured size, text that gets shorter grows back to it.
 */
package print.io.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size (never below a minimum) until the text fits its bounds,
 * and grows back up to the size it was given when there is room again.
 */
public class AutoResizeTextView extends TextView {
    public static final float MIN_TEXT_SIZE_SP = 8;

    public float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Captured in pixels from the style and attributes; it is the ceiling for every fit
        // attempt, and the resizes made here do not change it.
        maxTextSize = getTextSize();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Skips passes before the view has a usable size, and a zero starting size, where there is
        // nothing to step down from.
        if (width <= 0 || height <= 0 || maxTextSize == 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        float size = maxTextSize;
        // Steps of 1 px: with a 20 px start and a 16 px floor the sizes checked are 20, 19, 18 and
        // 17, and 16 is taken without a check, so the result can rest at the floor while the text
        // still overflows.
        while (size > minSize && !fits(size, width, height)) {
            size -= 1;
        }
        // Applying the size requests another layout. On that pass the same size comes out, so this
        // check stops the cycle.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public boolean fits(float size, int width, int height) {
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        CharSequence text = getText();
        // A single line is judged by its measured width alone; wrapping text is laid out at the
        // full width and judged by its total height.
        if (getMaxLines() == 1) {
            return paint.measureText(text, 0, text.length()) <= width;
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight() <= height;
    }
}
