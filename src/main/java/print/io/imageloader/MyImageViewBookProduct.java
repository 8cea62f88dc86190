/*
 * An image view for a book product page that sizes itself from the Layer it shows and turns a
 * double tap into a preview request. onMeasure first lets ImageView measure, then, when a layer is
 * set, replaces the size with a width and a height at the layer's height-to-width ratio. Touches
 * go to a GestureDetector built by setGestureListener, and to normal ImageView handling when no
 * detector is set.
 */
package print.io.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import print.io.GestureListener;
import print.io.beans.producttemplate.Layer;

public class MyImageViewBookProduct extends MyImageView {

    public Layer layer;
    public GestureDetector gestureDetector;

    public MyImageViewBookProduct(Context context) {
        this(context, null);
    }

    public MyImageViewBookProduct(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyImageViewBookProduct(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    public Layer getLayer() {
        return layer;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (layer != null) {
            int layerHeight = layer.getHeight();
            float layerWidth = layer.getWidth();
            // layerWidth is a float, so this is float division; a 300-high, 200-wide layer gives
            // 1.5.
            float layerAspectRatio = layerHeight / layerWidth;
            int calculatedWidth = 0;
            if (layer.getType() == Layer.LayerType.DESIGN) {
                calculatedWidth = getMeasuredWidth();
            } else if (layer.getType() == Layer.LayerType.IMAGE) {
                // The layer's x1 inset, counted on both sides, is scaled from layer units to
                // pixels and subtracted: measured 400, layer width 200, x1 10 gives 400 - 40 = 360
                // wide, and 540 high at ratio 1.5.
                calculatedWidth =
                    getMeasuredWidth() - (int)(getMeasuredWidth() / layerWidth * 2.0f * layer.getX1());
            }
            // For a layer type other than DESIGN or IMAGE the width stays 0, so the view measures
            // 0 by 0.
            int calculatedHeight = (int)(layerAspectRatio * calculatedWidth);
            setMeasuredDimension(calculatedWidth, calculatedHeight);
        }
    }

    public void setGestureListener(GestureListener gestureListener) {
        if (gestureListener != null) {
            gestureDetector = new GestureDetector(getContext(), new DoubleTapGestureListener(gestureListener, this));
        } else {
            gestureDetector = null;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // When a detector is set its result replaces ImageView touch handling entirely.
            return gestureDetector.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    public static class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

        public GestureListener listener;
        public View view;

        public DoubleTapGestureListener(GestureListener gestureListener, View view) {
            listener = gestureListener;
            this.view = view;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on the down event makes onTouchEvent claim the gesture, so later
            // events reach the detector and it can see the second tap.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (listener != null) {
                listener.showPreview(view);
                return true;
            }
            return false;
        }
    }
}
