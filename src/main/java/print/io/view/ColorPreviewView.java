/*
 * Swatch that keeps the last colour it was given and paints its background with it;
 * ColorPickerStripe calls setColor on every touch.
 */
package print.io.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the colour currently picked on a ColorPickerStripe.
 */
public class ColorPreviewView extends View {
    public int color;

    public ColorPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        setBackgroundColor(color);
    }
}
