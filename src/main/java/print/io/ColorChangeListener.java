package print.io;

/**
 * Told the colour chosen on a colour picker, as an ARGB int.
 */
public interface ColorChangeListener {
    /**
     * color carries alpha in its top byte, as in android.graphics.Color.
     */
    void onColorChanged(int color);
}
