package print.io.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * An ImageView subclass that adjusts the sides the parent doesn't fix exactly so that the
 * view keeps the aspect ratio of its drawable, bounded by the max width and max height.
 */
public class MyImageViewAspectRatio extends MyImageView {
    public int aspectMaxWidth = Integer.MAX_VALUE;
    public int aspectMaxHeight = Integer.MAX_VALUE;

    public MyImageViewAspectRatio(Context context) {
        this(context, null);
    }

    public MyImageViewAspectRatio(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyImageViewAspectRatio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Resolve the size of a view's dimension based on the mode and size passed to the
     * onMeasure() call.
     *
     * @param desired     Size if unconstrained
     * @param maxAllowed  Max size in the spec parameter is not defined or not allowed
     * @param measureSpec Requirements from the parent for the view.
     * @return The resolved size of the specified dimension
     */
    private int resolveMeasure(int desired, int maxAllowed, int measureSpec) {
        int result = desired;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                // With no parent limit the size is only capped by maxAllowed. For example, desired
                // 500 and max 300 give 300.
                result = Math.min(desired, maxAllowed);
                break;
            case MeasureSpec.AT_MOST:
                // desired 500, AT_MOST 400 and max 300 give 300.
                result = Math.min(Math.min(desired, size), maxAllowed);
                break;
            case MeasureSpec.EXACTLY:
                result = size;
                break;
        }
        return result;
    }

    /**
     * Utility to combine a desired size with the requirements passed to onMeasure(), marking
     * the result as too small when the parent's AT_MOST size is below the desired size.
     *
     * @param desired     The desired size (width or height) of the view itself.
     * @param measureSpec Requirements specified by the parent and passed to onMeasure.
     * @param childMeasuredState Measured state bits to merge into the result.
     * @return The measured size together with its state bits.
     */
    public static int combineMeasureSpec(int desired, int measureSpec, int childMeasuredState) {
        int result;

        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                result = desired;
                break;
            case MeasureSpec.AT_MOST:
                // The AT_MOST size wins when it is too small, and the too-small flag tells the
                // parent it clipped the request.
                result = (size < desired) ? (size | View.MEASURED_STATE_TOO_SMALL) : desired;
                break;
            case MeasureSpec.EXACTLY:
                result = size;
                break;
            default:
                result = desired;
        }
        // Only the state bits of childMeasuredState are merged, so a size passed as childMeasuredState cannot corrupt the
        // result.
        return result | (childMeasuredState & View.MEASURED_STATE_MASK);
    }

    /*
     * We override the onMeasure method to allow the content (the drawable)
     * to dictate sizing while keeping its aspect ratio.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int parentWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int parentHeightMode = MeasureSpec.getMode(heightMeasureSpec);

        int finalWidth;
        int finalHeight;

        // The intrinsic sizes of the drawable specify the geometry of the content.
        int intrinsicWidth;
        int intrinsicHeight;

        // Our aspect ratio and flags used to indicate if a side's length (height or width) can
        // be derived from our current aspect ratio
        float aspectRatio;
        boolean matchWidthToRatio;
        boolean matchHeightToRatio;

        Drawable d = getDrawable();

        if (null == d) {
            //
            // There is no drawable.  Set the aspect ratio to be zero and
            // the intrinsic size to be empty.
            //
            aspectRatio = 0f;
            matchWidthToRatio = false;
            matchHeightToRatio = false;
            intrinsicWidth = 0;
            intrinsicHeight = 0;
        } else {
            //
            // Get the intrinsic width and height values that define the
            // content drawable.
            //
            intrinsicWidth = d.getIntrinsicWidth();
            intrinsicHeight = d.getIntrinsicHeight();

            // At the very least make the intrinsic sizes 1x1
            if (intrinsicWidth <= 0) {
                // A drawable with no intrinsic size, such as a color, counts as 1x1. This keeps
                // the ratio finite and never divides by zero.
                intrinsicWidth = 1;
            }
            if (intrinsicHeight <= 0) {
                intrinsicHeight = 1;
            }

            // A side may only be adjusted to the aspect ratio when the
            // parent mode for it is not explicit (EXACTLY).
            matchWidthToRatio = parentWidthMode != MeasureSpec.EXACTLY;
            matchHeightToRatio = parentHeightMode != MeasureSpec.EXACTLY;

            aspectRatio = (float) intrinsicWidth / intrinsicHeight;
        }

        // Determine the size of the scrollbars, and other padding
        // effects.
        final int paddingh = getPaddingLeft() + getPaddingRight();
        final int paddingv = getPaddingTop() + getPaddingBottom();

        // This branch is taken when there is no drawable or both sides are EXACTLY.
        if (!matchWidthToRatio && !matchHeightToRatio) {
            // Neither side can be adjusted: use the content size, at least the suggested
            // minimum, within the parent's requirements.
            int contentWidth = Math.max(paddingh + intrinsicWidth, getSuggestedMinimumWidth());
            int contentHeight = Math.max(paddingv + intrinsicHeight, getSuggestedMinimumHeight());
            finalWidth = combineMeasureSpec(contentWidth, widthMeasureSpec, 0);
            finalHeight = combineMeasureSpec(contentHeight, heightMeasureSpec, 0);
        } else {

            // Set the widthSize and heightSize from the parents requirements
            int widthSize = resolveMeasure(
                intrinsicWidth + paddingh,
                aspectMaxWidth,
                widthMeasureSpec);
            int heightSize = resolveMeasure(
                intrinsicHeight + paddingv,
                aspectMaxHeight,
                heightMeasureSpec);

            // aspectRatio is 0 only when there is no drawable, and then the resolved sizes are
            // kept.
            if (aspectRatio != 0) {
                float contentHeight = heightSize - paddingv;
                // If the padding equals heightSize, contentHeight is 0 and the ratio becomes
                // infinite or NaN. NaN fails the comparison below, so no adjustment is made.
                float actualAspect = (widthSize - paddingh) / contentHeight;

                // Only adjust when the resolved sizes don't already match the aspect ratio.
                if (Math.abs(actualAspect - aspectRatio) > 1e-07) {
                    boolean done = false;

                    // First try to scale the width to the resolved height.
                    if (matchWidthToRatio) {
                        // Width is derived from the content height. For example, height 200, ratio
                        // 1.5 and padding 10 give 310.
                        int scaledToWidth = (int) (contentHeight * aspectRatio) + paddingh;

                        // When only the width may change, it is resolved again against the derived
                        // width so it is not capped by the intrinsic width.
                        if (!matchHeightToRatio) {
                            widthSize = resolveMeasure(scaledToWidth, aspectMaxWidth, widthMeasureSpec);
                        }

                        // The derived width is accepted only if it fits. Otherwise the height is
                        // derived from the width instead.
                        if (scaledToWidth <= widthSize) {
                            widthSize = scaledToWidth;
                            done = true;
                        }
                    }

                    // Otherwise scale the height to the width.
                    if (!done && matchHeightToRatio) {
                        // For example, a content width of 300 and ratio 1.5 give a height of 200
                        // plus the padding.
                        int scaledToHeight = paddingv + (int) ((widthSize - paddingh) / aspectRatio);

                        if (!matchWidthToRatio) {
                            heightSize = resolveMeasure(scaledToHeight, aspectMaxHeight, heightMeasureSpec);
                        }

                        if (scaledToHeight <= heightSize) {
                            heightSize = scaledToHeight;
                        }
                    }
                }
            }

            finalWidth = widthSize;
            finalHeight = heightSize;
        }

        // Set the measured dimensions for this view.
        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        // The limits are stored here because ImageView keeps its own copies private, and onMeasure
        // needs them.
        aspectMaxHeight = maxHeight;
        super.setMaxHeight(maxHeight);
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        aspectMaxWidth = maxWidth;
        super.setMaxWidth(maxWidth);
    }
}
