/*
 * Colour strip: the same eight stops feed both the drawn gradient and colorAt. The shader is
 * rebuilt whenever the size changes, and each touch maps its x position through colorAt, then
 * pushes the colour to the preview view and the listener, either of which may be null.
 */
package print.io.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import print.io.ColorChangeListener;

/**
 * A horizontal band running from black through the hues to white. Touching or dragging along it
 * picks the colour under the finger, shows it on the preview view and tells the listener.
 */
public class ColorPickerStripe extends View {
    /**
     * The stops are evenly spaced in both places: the gradient gets null positions and colorAt
     * divides by length minus one. Adding or reordering stops changes the drawing and the picking
     * together.
     */
    public static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE};

    public final Paint paint = new Paint();
    public ColorPreviewView colorPreviewView;
    public ColorChangeListener listener;
    public int color = Color.BLACK;

    public ColorPickerStripe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorPreviewView(ColorPreviewView colorPreviewView) {
        this.colorPreviewView = colorPreviewView;
    }

    public void setOnColorChangedListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return color;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans exactly the view's width, so it has to be rebuilt here; a shader made
        // for an older width would stop matching colorAt.
        paint.setShader(new LinearGradient(0, 0, w, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first layout the width is 0, and dividing by it would give no usable
        // fraction, so the touch is not consumed.
        if (getWidth() == 0) {
            return false;
        }
        // Down, move and up events all pick a colour, so dragging updates continuously; x outside
        // the view is clamped by colorAt.
        color = colorAt(event.getX() / getWidth());
        if (colorPreviewView != null) {
            colorPreviewView.setColor(color);
        }
        if (listener != null) {
            listener.onColorChanged(color);
        }
        return true;
    }

    /**
     * The colour at a fraction (0..1) of the band, blended between its two nearest stops.
     */
    public static int colorAt(float fraction) {
        // Example: fraction 0.5 gives position 3.5, index 3 and t 0.5, which blends GREEN into
        // CYAN to give rgb(0, 255, 128), where 127.5 rounds up.
        float position = Math.max(0, Math.min(1, fraction)) * (COLORS.length - 1);
        // At fraction 1 the position is 7; capping the index at 6 keeps index + 1 inside the
        // array, and t then becomes 1, which gives exactly WHITE.
        int index = Math.min((int) position, COLORS.length - 2);
        float t = position - index;
        int from = COLORS[index];
        int to = COLORS[index + 1];
        return Color.rgb(
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
