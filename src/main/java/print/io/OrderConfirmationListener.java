/*
 * Builds the dialog body from the not-enough-photos layout, fills its message with photoCount and
 * maxImages, and routes taps on its two buttons to a Listener set by the caller. The dialog itself
 * is the click handler for both buttons.
 */
package print.io;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import print.io.piopublic.ProductType;

/**
 * A dialog despite its name: fewer photos than the product holds; the user duplicates the photos to
 * fill it or adds more. Cancelling makes no choice.
 */
public class OrderConfirmationListener extends StyledDialogFragment implements View.OnClickListener {

    public interface Listener {
        void onDuplicateImages();

        void onAddMoreImages();
    }

    public ProductType productType;
    public int photoCount;
    public int maxImages;
    public Listener listener;

    /**
     * Android re-creates fragments through a public no-argument constructor, which leaves these
     * fields at their defaults.
     */
    public OrderConfirmationListener() {
    }

    public OrderConfirmationListener(ProductType productType, int photoCount, int maxImages) {
        this.productType = productType;
        this.photoCount = photoCount;
        this.maxImages = maxImages;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root) {
        View view = inflater.inflate(R.layout.dialog_not_enough_photos, root, false);
        ((TextView) view.findViewById(R.id.textview_dialog_message)).setText(
                getString(R.string.not_enough_photos, photoCount, maxImages));
        view.findViewById(R.id.button_duplicate_images).setOnClickListener(this);
        view.findViewById(R.id.button_add_more_images).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes on either tap, even when no listener is set.
        dismiss();
        if (listener != null) {
            if (v.getId() == R.id.button_duplicate_images) {
                listener.onDuplicateImages();
            } else {
                listener.onAddMoreImages();
            }
        }
    }
}
