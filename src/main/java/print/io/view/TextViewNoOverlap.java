package print.io.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import print.io.StringUtils;
import print.io.ViewUtils;
import print.io.R;

/**
 * This class adjusts the size and placement of the TextView so that it is centered
 * horizontally inside a parent view without overlapping the parent's other children.
 */
public class TextViewNoOverlap extends TextView {

    public int parentResId;
    public float originalTextSize;
    public ViewGroup parentView;

    // Visibility at attach time, checked before revealing the view again
    public int originalVisibility;

    // Keep track of if we're measuring and hiding the view
    public boolean measuring;

    /**
     * Creates basic TextView
     */
    public TextViewNoOverlap(Context context) {
        this(context, null);

    }

    /**
     * Inflate from XML.
     *
     * @param attrs attributes specified in an XML file.
     */
    public TextViewNoOverlap(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * Inflate from XML.
     *
     * @param attrs attributes specified in an XML file.
     */
    public TextViewNoOverlap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PIO_TextViewNoOverlap, defStyle, 0);

        // Resource id of the parent whose children this view avoids overlapping
        parentResId = a.getResourceId(R.styleable.PIO_TextViewNoOverlap_pio_center_horizontal_parent,0);

        a.recycle();

        // If a parent is set, disable ellipsize and refit after every layout
        if(parentResId != 0) {
            // Ellipsizing would truncate the text instead of letting it shrink to the free width.
            setEllipsize(null);

            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    scheduleFit();
                }
            });
        }
    }

    /**
     * Centers this view in the free space between the parent's children left and right
     * of the parent's center, and shrinks the text to fit that space.
     */
    public Runnable fitTextRunnable = new Runnable() {

        @Override
        public void run() {

            // Return if parent isn't ready.
            if(parentView == null)
                return;

            // Bounds and center are in the parent's coordinates, because children report getLeft
            // and getRight relative to it.
            int center = parentView.getWidth() / 2;
            int leftBound = 0;
            int rightBound = parentView.getWidth();

            // Move the left and right bounds to no longer overlap any view in the parent view
            int count = parentView.getChildCount();
            for(int i = 0; i < count; i++) {
                View dependencyView = parentView.getChildAt(i);
                // skip this view itself
                if(dependencyView == TextViewNoOverlap.this)
                    continue;

                int leftMargin = 0;
                int rightMargin = 0;
                if(dependencyView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)dependencyView.getLayoutParams();
                    leftMargin = params.leftMargin;
                    rightMargin = params.rightMargin;
                }
                // Margins are added to both edges, so a right margin pushes the right edge further
                // out rather than in.
                int left = dependencyView.getLeft() + leftMargin;
                int right = dependencyView.getRight() + rightMargin;

                // views entirely left of the center push the left bound, views entirely right of it the right bound
                if(left < center && right < center) {
                    if(right > leftBound)
                        leftBound = right;
                }
                else if(left > center && right > center && left < rightBound) {
                    rightBound = left;
                }
            }

            // Use the same inset on both sides so the view stays centered
            int inset = Math.max(leftBound, parentView.getWidth() - rightBound);
            int availableWidth = parentView.getWidth() - inset - inset;
            float textSize = computeSingleLineSize(new Rect(0, 0, availableWidth, parentView.getHeight()));
            int textWidth = (int)measureTextWidth(getText().toString(), textSize);

            // add the view padding to the measured text width
            int width = getPaddingLeft() + textWidth;
            width = getPaddingRight() + width;
            // The shortfall is split evenly around the inset. Example: parent width 400, inset 100
            // gives availableWidth 200; a 150 wide view gets left 25 + 100 = 125.
            int left = (availableWidth - width) / 2 + inset;

            // If the left/right is changing, apply that and adjust the size
            if(getLeft() != left || getWidth() != width) {
                setLeft(left);
                setWidth(width);

                setTextSizePixels(textSize);
            }
        }
    };

    /**
     * Shrinks the text size one pixel at a time until the multi-line layout fits the target rect.
     */
    private float fitStaticLayout(CharSequence text, Rect targetSize) {

        float textSize = originalTextSize;

        // Empty text keeps the size captured at attach time.
        if (text == null || text.length() == 0)
            return originalTextSize;

        // A zero or negative target returns size 0 without measuring.
        if (targetSize.width() <= 0 || targetSize.height() <= 0)
            return 0;

        final TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(textSize);

        // The layout wraps at the full width before padding is removed, while the loop compares it
        // against the padded width.
        StaticLayout layout = new StaticLayout(text, paint, targetSize.width(),
                Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, false);

        // The rect is padded in place, so the caller's Rect is changed by this call.
        targetSize.left = targetSize.left + getCompoundPaddingLeft();
        targetSize.right -= getCompoundPaddingRight();
        targetSize.top += getCompoundPaddingTop();
        targetSize.bottom -= getCompoundPaddingBottom();

        // Stops once the layout has zero width or height as well as when it fits; the size drops
        // by one pixel per pass and can reach zero or below.
        while ((layout.getWidth() > targetSize.width() || layout.getHeight() > targetSize.height())
                && layout.getWidth() > 0 && layout.getHeight() > 0) {
            textSize -= 1;
            paint.setTextSize(textSize);
            layout = new StaticLayout(text, paint, targetSize.width(),
                    Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0.0f, false);
        }
        return textSize;
    }

    /**
     * Shrinks the text size one pixel at a time until the single line fits the target width.
     */
    private float fitSingleLine(String text, Rect targetSize) {

        float textSize = originalTextSize;

        if (StringUtils.isEmpty(text))
            return originalTextSize;

        if (targetSize.width() <= 0 || targetSize.height() <= 0)
            return 0;

        final TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(textSize);

        float measuredWidth = paint.measureText(text);

        // Only horizontal padding is removed; the height is checked only for being positive.
        targetSize.left = targetSize.left + getCompoundPaddingLeft();
        targetSize.right -= getCompoundPaddingRight();

        // The measuredWidth check stops the loop once the size no longer yields a positive width.
        while (measuredWidth > targetSize.width() && measuredWidth > 0) {
            textSize -= 1;
            paint.setTextSize(textSize);
            measuredWidth = paint.measureText(text);
        }
        return textSize;
    }

    private void hideForMeasure() {
        measuring = true;
        // Calls super so hiding for measurement bypasses any setVisibility override.
        super.setVisibility(INVISIBLE);
    }

    private void scheduleReveal() {
        measuring = false;
        removeCallbacks(revealRunnable);
        // Cancelling the pending reveal first makes repeated text changes show the view once, 200
        // ms after the last one.
        postDelayed(revealRunnable, 200);
    }

    /**
     * Shows the view again if it was originally visible.
     */
    public Runnable revealRunnable = new Runnable() {
        @Override
        public void run() {
            // A view that was hidden or gone at attach time is never revealed by this runnable.
            if(originalVisibility == VISIBLE)
                ViewUtils.reveal(getContext(), TextViewNoOverlap.this);
        }
    };

    private void setTextSizePixels(float textSize) {
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public float computeSingleLineSize(Rect targetPosition) {
        String textToFit = getText().toString();
        return fitSingleLine(textToFit, targetPosition);
    }

    public float measureTextWidth(String currentText, float textSize) {
        final TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(textSize);
        // The width includes compound padding, and fitTextRunnable then adds view padding on top
        // of it.
        float textWidth = paint.measureText(currentText) + this.getCompoundPaddingLeft() + this.getCompoundPaddingRight();
        return textWidth;
    }

    public void scheduleFit() {
        this.post(fitTextRunnable);
    }

    public float computeMultilineSize(Rect targetPosition) {
        return fitStaticLayout(getText(), targetPosition);
    }

    public void applyFittingSize() {
        this.post(new Runnable() {
            @Override
            public void run() {
                setTextSizePixels(getFittingTextSize());
            }
        });
    }

    public void applyFittingSizeMultiline() {
        this.post(new Runnable() {
            @Override
            public void run() {
                setTextSizePixels(getFittingTextSizeMultiline());
            }
        });
    }

    public float getFittingTextSize() {
        Rect targetPosition = new Rect();
        // The rect starts at 0,0 and has this view's current size, so the result depends on the
        // last layout.
        targetPosition.bottom = getHeight();
        targetPosition.right = getWidth();

        return computeSingleLineSize(targetPosition);
    }

    public float getFittingTextSizeMultiline() {
        Rect targetPosition = new Rect();
        targetPosition.bottom = getHeight();
        targetPosition.right = getWidth();

        return computeMultilineSize(targetPosition);
    }

    @Override
    public void onAttachedToWindow() {
        // Saved on every attach; all fitting restarts from this size, not from the shrunk size.
        originalTextSize = getTextSize();

        // Look up the parent view and stay hidden until the first draw
        if(parentResId != 0 && getContext() instanceof Activity) {
            // The parent is looked up in the whole Activity by id, so it need not be this view's
            // direct parent and is null if the id is not found.
            parentView = (ViewGroup) ((Activity)getContext()).findViewById(parentResId);

            // Save the original visibility
            originalVisibility = getVisibility();

            // Set invisible until the text is final
            if(isShown())
                hideForMeasure();

            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if(measuring)
                        scheduleReveal();

                    getViewTreeObserver().removeOnPreDrawListener(this);

                    // Returning false cancels this one frame so the hidden, unfitted text is not
                    // drawn; the listener removes itself so later frames draw.
                    return false;
                }
            });
        }

        super.onAttachedToWindow();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // If we will change the text, set invisible
        if(parentResId != 0 && isShown())
            hideForMeasure();

        super.setText(text, type);

        // Schedule showing the view again
        if(parentResId != 0 && measuring)
            scheduleReveal();
    }
}
