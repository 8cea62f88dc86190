/*
 * Builds a colour-picking dialog in which the stripe drives the preview and writes each new colour
 * into the public color field, so the field holds the colour the preview shows. The OK button
 * hands that field to the listener's onColorPicked, and every dismissal ends in onDone through
 * onDismiss. Both callbacks are skipped while no listener is set.
 */
package print.io;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import print.io.view.ColorPickerStripe;
import print.io.view.ColorPreviewView;

/**
 * Custom colour dialog: the user drags along the colour band and confirms the colour shown in
 * the preview. Confirming reports onColorPicked; closing the dialog in any way reports onDone.
 */
public class ColorPickerDialog extends StyledDialogFragment {

    public interface PickerListener {
        void onColorPicked(int color);

        void onDone();
    }

    public PickerListener listener;
    public int color;

    /**
     * Leaves listener null and color at 0, so the preview starts at 0 and neither callback fires
     * until listener is assigned.
     */
    public ColorPickerDialog() {
    }

    public ColorPickerDialog(PickerListener listener, int initialColor) {
        this.listener = listener;
        this.color = initialColor;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root) {
        View view = inflater.inflate(R.layout.dialog_color_picker, root, false);
        final ColorPreviewView preview = (ColorPreviewView) view.findViewById(R.id.color_preview);
        final ColorPickerStripe stripe = (ColorPickerStripe) view.findViewById(R.id.color_picker);
        preview.setColor(color);
        stripe.setColorPreviewView(preview);
        stripe.setOnColorChangedListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int newColor) {
                // Written on every stripe change, so OK reports the last colour dragged to, or the
                // initial colour if the stripe never moved.
                color = newColor;
            }
        });
        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onColorPicked(color);
                }
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment's own dismissal handling runs before onDone reaches the listener.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDone();
        }
    }
}
