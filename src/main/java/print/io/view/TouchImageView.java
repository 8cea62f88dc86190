/*
 * Lets the user pan, pinch-zoom and quarter-turn a layer's bitmap behind a centred crop rectangle,
 * then writes the visible crop back into the layer's container. setLayerImage stores the layer,
 * bitmap and zoom, then fitToView builds the shared matrix from the container's saved matrix,
 * scaled to the view and centred on the crop rectangle. onSizeChanged reruns that fit when the
 * measured size changes. The touch listener, ScaleListener and rotate all edit the same matrix
 * and, unless isFixed, keep displayRect (baseRect mapped through the matrix) covering the crop
 * rectangle. getCroppedContainer copies the on-screen crop and the matrix, with the view scaling
 * undone, into the container.
 */
package print.io.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicInteger;

import print.io.CrashReporter;
import print.io.Logger;
import print.io.MatrixUtils;
import print.io.R;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.imageloader.MyImageView;

@SuppressLint("ClickableViewAccessibility")
public class TouchImageView extends MyImageView {

    public static Handler handler = new Handler();
    public Layer layer;
    public Bitmap bitmap;
    public int imageScale;
    public LayerImageContainer container;
    public LayerImageContainer containerCopy;
    public int viewWidth;
    public int viewHeight;
    public int oldWidth;
    public int oldHeight;
    public int imageWidth;
    public int imageHeight;
    public double scaledWidth;
    public double scaledHeight;
    public double offsetX;
    public double offsetY;
    public double zoom;
    public boolean isFixed;
    /**
     * 0 while idle, TRANSLATE during a one-finger drag, ZOOM once a pinch has begun.
     */
    public int touchMode = 0;
    /**
     * last is the previous touch point, used for per-move deltas; start is where the gesture
     * began, used to tell a tap from a drag.
     */
    public PointF last = new PointF();
    public PointF start = new PointF();
    public Matrix matrix;
    /**
     * Starts as the scale read from the container's saved matrix, or fitScale if none is found;
     * each accepted pinch factor multiplies it.
     */
    public double currentScale = 1;
    /**
     * Converts layer units (times zoom) to view pixels so the crop rectangle fills 75% of the
     * tighter view dimension.
     */
    public double fitScale = 1;
    public double minScale = 1;
    public ScaleGestureDetector scaleDetector;
    public float[] matrixValues;
    public boolean touchHandled;
    public double focusX;
    public double focusY;
    /**
     * baseRect is the drawable's own bounds and displayRect is where it lands on screen; both stay
     * null when isFixed.
     */
    public RectF displayRect = null;
    public RectF baseRect = null;
    public Paint paint;
    public boolean editable = false;
    public boolean busy = false;

    public Runnable updateRunnable;
    public AtomicInteger pendingUpdates = new AtomicInteger(0);

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrixValues = new float[9];

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAlpha(128);
        paint.setStyle(Paint.Style.FILL);

        setOnTouchListener(new OnTouchListener() {
            public PointF curr = new PointF();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false passes the event on and leaves the matrix untouched while
                // editing is off or the view is busy.
                if(!editable || busy) {
                    return false;
                }

                // The detector sees every event first; panning runs only when no pinch is in
                // progress, so the two gestures never move the matrix in the same event.
                scaleDetector.onTouchEvent(event);
                if(!scaleDetector.isInProgress()) {
                    curr.set(event.getX(), event.getY());
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            last.set(curr);
                            start.set(last);
                            touchMode = TRANSLATE;
                            touchHandled = true;
                            break;
                        // Lifting one finger of a pinch stops translation until a fresh
                        // ACTION_DOWN.
                        case MotionEvent.ACTION_POINTER_UP:
                            touchMode = 0;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (touchMode == TRANSLATE) {
                                // Deltas are taken from the previous point, so each move adds only
                                // the step since the last event.
                                double deltaX = (curr.x - last.x);
                                double deltaY = (curr.y - last.y);
                                last.set(curr.x, curr.y);

                                // keep the image covering the crop rectangle
                                if(!isFixed) {
                                    // Example: image left edge at 40, crop left at offsetX 50,
                                    // finger moves 20 right; 40 + 20 = 60 > 50, so deltaX becomes
                                    // 10 and the edge stops exactly on the crop edge.
                                    if((displayRect.left + deltaX) > offsetX) {
                                        deltaX = offsetX - displayRect.left;
                                    } else if((displayRect.right + deltaX) < (offsetX + scaledWidth)) {
                                        deltaX = (offsetX + scaledWidth) - displayRect.right;
                                    }
                                    if((displayRect.top + deltaY) > offsetY) {
                                        deltaY = offsetY - displayRect.top;
                                    } else if((displayRect.bottom + deltaY) < (offsetY + scaledHeight)) {
                                        deltaY = (offsetY + scaledHeight) - displayRect.bottom;
                                    }
                                }
                                matrix.postTranslate((float) deltaX, (float) deltaY);

                                if(!isFixed) {
                                    // Refreshed so the next move's clamp sees the new position.
                                    matrix.mapRect(displayRect, baseRect);
                                }
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            touchMode = 0;
                            int xDiff = (int) Math.abs(curr.x - start.x);
                            int yDiff = (int) Math.abs(curr.y - start.y);
                            // Under 3 px of travel in both axes counts as a tap.
                            if (xDiff < 3 && yDiff < 3) {
                                performClick();
                            }
                            touchHandled = true;
                            break;
                    }
                }

                // Applied after every handled event, which also picks up matrix changes made by
                // ScaleListener.
                setImageMatrix(matrix);
                invalidate();
                return true;
            }
        });

        // Reapplies the current matrix and lowers pendingUpdates by one per run.
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                setImageMatrix(matrix);
                pendingUpdates.decrementAndGet();
            }
        };
    }

    /**
     * containerCopy keeps a snapshot of the container as it was here, since cropping later
     * replaces container.bitmap and container.matrix. setImageBitmap must come before fitToView,
     * which reads getDrawable.
     */
    public void setLayerImage(Layer layer, Bitmap bitmap, int imageScale, double zoom, boolean isFixed) {
        this.layer = layer;
        this.bitmap = bitmap;
        this.imageScale = imageScale;
        this.container = layer.getContainer();
        this.containerCopy = new LayerImageContainer();
        this.containerCopy.copyFrom(this.container);
        this.zoom = zoom;
        this.setImageBitmap(bitmap);
        this.isFixed = isFixed;
        fitToView();
    }

    private void fitToView() {
        final Drawable drawable = getDrawable();
        // Before a drawable is set there is nothing to fit; onSizeChanged may call this first.
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return;
        }

        imageWidth = drawable.getIntrinsicWidth();
        imageHeight = drawable.getIntrinsicHeight();

        scaledWidth = layer.getWidth() * zoom;
        scaledHeight = layer.getHeight() * zoom;

        // Example: view 1000x800, layer 400x400, zoom 1: min(2.5, 2) × 0.75 = 1.5, so the crop
        // rectangle is 600x600 at offsetX 200, offsetY 100.
        fitScale = Math.min((double) viewWidth / scaledWidth, (double) viewHeight / scaledHeight) * .75;
        scaledWidth *= fitScale;
        scaledHeight *= fitScale;

        currentScale = MatrixUtils.getScale(container.matrix);
        if(currentScale == -1) {
            currentScale = fitScale;
        }
        offsetX = (viewWidth - scaledWidth) / 2;
        offsetY = (viewHeight - scaledHeight) / 2;

        matrix = new Matrix(container.matrix);
        // preScale acts in bitmap space before the saved matrix, postScale and postTranslate in
        // screen space after it; cropBitmap undoes these three steps in reverse.
        matrix.preScale((float) imageScale / (float) layer.getContainer().bitmapManagerScale, (float) imageScale / (float) layer.getContainer().bitmapManagerScale);
        matrix.postScale((float) fitScale, (float) fitScale);
        matrix.postTranslate((float) offsetX, (float) offsetY);

        if(!isFixed) {
            baseRect = new RectF(0, 0, imageWidth, imageHeight);
            displayRect = new RectF();
            matrix.mapRect(displayRect, baseRect);
        }

        setImageMatrix(matrix);

        // Needs the finished matrix and, when not fixed, displayRect.
        minScale = computeMinScale();
    }

    // smallest scale at which the image still covers the crop rectangle
    private double computeMinScale() {
        // A fixed view keeps whatever minScale already holds.
        if (isFixed) {
            return minScale;
        }
        matrix.mapRect(displayRect, baseRect);

        if (!isFixed) {
            double origWidth = displayRect.width();
            double origHeight = displayRect.height();

            matrix.mapRect(displayRect, baseRect);
        }

        // Example: crop 600 wide, image shown 1200 wide, currentScale 1.5 gives 0.5 × 1.5 = 0.75,
        // the scale at which width just matches; the larger of the width and height ratios wins.
        return Math.max(scaledWidth / (double) displayRect.width(), scaledHeight / (double) displayRect.height()) * currentScale;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Uses the measured size rather than the w and h arguments.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // Refits only when the size really changes to something non-zero; the old size is stored
        // first.
        if ((oldWidth != viewWidth || oldHeight != viewHeight) && viewWidth != 0 && viewHeight != 0) {
            oldWidth = viewWidth;
            oldHeight = viewHeight;
            fitToView();
        }
    }

    static final int TRANSLATE = 1;
    static final int ZOOM = 2;

    /**
     * Builds a fresh runnable on each call that does the same as updateRunnable.
     */
    public Runnable createUpdateTask() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                setImageMatrix(matrix);
                pendingUpdates.decrementAndGet();
            }
        };
        return task;
    }

    /**
     * Turns the image a quarter turn around the centre of the crop rectangle. Unless the view is
     * fixed, a turn that would leave part of the crop rectangle uncovered is undone and refused.
     */
    public boolean rotate() {
        // The crop rectangle is centred, so this is the view's centre.
        float centerX = (float) (offsetX + scaledWidth / 2);
        float centerY = (float) (offsetY + scaledHeight / 2);
        matrix.postRotate(90, centerX, centerY);
        if (!isFixed) {
            matrix.mapRect(displayRect, baseRect);
            // A rejected turn is rotated back and displayRect remapped, and the matrix is not
            // reapplied, so the screen stays unchanged.
            if (!displayRect.contains((float) offsetX, (float) offsetY,
                    (float) (offsetX + scaledWidth), (float) (offsetY + scaledHeight))) {
                matrix.postRotate(-90, centerX, centerY);
                matrix.mapRect(displayRect, baseRect);
                return false;
            }
        }
        setImageMatrix(matrix);
        invalidate();
        return true;
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            double scaleFactor = detector.getScaleFactor();

            // unless fixed, refuse to shrink the image below the crop rectangle
            if(isFixed || !(currentScale * scaleFactor <= minScale)) {
                currentScale *= scaleFactor;

                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
                matrix.postScale((float) scaleFactor, (float) scaleFactor, detector.getFocusX(), detector.getFocusY());

                if (!isFixed) {
                    matrix.mapRect(displayRect, baseRect);
                    double deltaX = 0, deltaY = 0;
                    // Scaling about the finger focus can pull an edge inside the crop rectangle;
                    // these deltas push it back.
                    if (displayRect.left > offsetX) {
                        deltaX = offsetX - displayRect.left;
                    } else if (displayRect.right < (offsetX + scaledWidth)) {
                        deltaX = (offsetX + scaledWidth) - displayRect.right;
                    }

                    if (displayRect.top >offsetY) {
                        deltaY = offsetY - displayRect.top;
                    } else if (displayRect.bottom < (offsetY + scaledHeight)) {
                        deltaY = (offsetY + scaledHeight) - displayRect.bottom;
                    }
                    if (deltaX != 0 || deltaY != 0) {
                        matrix.postTranslate((float) deltaX, (float) deltaY);
                        matrix.mapRect(displayRect, baseRect);
                    }
                }
            }

            // Returning true tells the detector the event was handled, so the next factor is
            // relative to this one.
            return true;
        }

    }

    @SuppressLint("ShowToast")
    public LayerImageContainer getCroppedContainer() {
        try {
            cropBitmap();
        } catch (Exception e) {
            Toast.makeText(this.getContext(), R.string.toast_error_while_croppin_image, Toast.LENGTH_SHORT).show();
            CrashReporter.reportException(getContext(), e);
            return null;
        }

        return container;
    }

    private Bitmap cropBitmap() {
        // Works on a copy so the undo steps below leave the view's own matrix alone.
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.getValues(matrixValues);

        double transX = matrixValues[Matrix.MTRANS_X];
        double transY = matrixValues[Matrix.MTRANS_Y];

        if(bitmap != null) {
            int bitWidth = bitmap.getWidth();
            int bitHeight = bitmap.getHeight();
            Logger.log(TouchImageView.class, "Bitmap: W:" + bitWidth + " H:" + bitHeight);
        }
        // cropX, cropY, cropWidth and cropHeight are only logged.
        int cropX = (int) ((offsetX - transX) / currentScale);
        int cropY = (int) ((offsetY - transY) / currentScale);
        Logger.log(TouchImageView.class, "Crop:   X1:" + cropX + " Y1:" + cropY);

        int cropWidth = (int) (scaledWidth / currentScale);
        int cropHeight = (int) (scaledHeight / currentScale);
        Logger.log(TouchImageView.class, "        X2:" + cropWidth + " Y2:" + cropHeight);

        setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        buildDrawingCache();
        // Cuts the crop rectangle out of the rendered view; the dimming from onDraw lies outside
        // it.
        Bitmap tempBitmap = Bitmap.createBitmap(getDrawingCache(), (int) offsetX, (int) offsetY,
                (int) scaledWidth, (int) scaledHeight );

        // Dividing by fitScale returns to layer units times zoom: a 600x600 crop at fitScale 1.5
        // becomes 400x400, rounded up.
        tempBitmap = Bitmap.createScaledBitmap(tempBitmap,
                (int) Math.ceil(((double) tempBitmap.getWidth()) / fitScale),
                (int) Math.ceil(((double) tempBitmap.getHeight()) / fitScale),
                true);

        container.bitmap = tempBitmap;
        Logger.log(TouchImageView.class, "cropped... " + "cropRectOffsetX:" + offsetX + " cropRectOffsetY:" + offsetY);
        Logger.log(TouchImageView.class, "cropped... " + "transX:" + transX + " transY:" + transY);
        // Undoes fitToView in reverse order: the crop offset, then fitScale, then the
        // imageScale/bitmapManagerScale prescale, leaving the user's pan, zoom and turns in the
        // container's coordinates.
        matrix.postTranslate((float) -offsetX, (float) -offsetY);
        matrix.postScale((float) (1 / fitScale), (float) (1 / fitScale));
        matrix.preScale((float) layer.getContainer().bitmapManagerScale / (float) imageScale,
                (float) layer.getContainer().bitmapManagerScale / (float) imageScale);

        container.matrix = new Matrix(matrix);
        destroyDrawingCache();
        return tempBitmap;
    }

    // dims everything outside the crop rectangle
    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Top band, right strip, left strip and bottom band in half-transparent black leave only
        // the crop rectangle unshaded.
        canvas.drawRect(0, 0, viewWidth, (float) offsetY, paint);
        canvas.drawRect((float) (offsetX + scaledWidth), (float) offsetY, viewWidth, (float) (offsetY + scaledHeight), paint);
        canvas.drawRect(0, (float) offsetY, (float) offsetX, (float) (offsetY + scaledHeight), paint);
        canvas.drawRect(0, (float) (offsetY + scaledHeight), viewWidth, viewHeight, paint);
    }

    /**
     * While false, the touch listener returns false at once.
     */
    public void setEnabledForEditing(boolean editable) {
        this.editable = editable;
    }
}
