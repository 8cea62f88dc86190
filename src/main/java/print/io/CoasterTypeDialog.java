/*
 * Dialog with two choices that dismisses itself and then reports a code to the listener: 4 for the
 * "different" view and 1 for the "duplicate" view. onCreateView inflates the layout, puts the slot
 * count for productType into the "different" text, and routes both views' clicks to onClick.
 */
package print.io;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import print.io.piopublic.ProductType;

public class CoasterTypeDialog extends StyledDialogFragment implements View.OnClickListener {
    public OnTypeSelectedListener listener;
    public ProductType productType;

    /**
     * Leaves productType null, and onCreateView passes that value to CartUtils.getSlotCount.
     */
    public CoasterTypeDialog() {
    }

    public CoasterTypeDialog(ProductType productType) {
        this.productType = productType;
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(int coasterType);
    }

    private void notifySelected(int coasterType) {
        // Dismisses before notifying, and with no listener set the choice is simply dropped.
        dismiss();

        if (listener != null) {
            listener.onTypeSelected(coasterType);
        }
    }

    public void setListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textview_different) {
            notifySelected(4);
        } else if (id == R.id.textview_1_duplicate) {
            notifySelected(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.dialog_coasters_type, container);
        TextView different = (TextView) dialogView.findViewById(R.id.textview_different);
        // The slot count for productType is formatted into the coaster_x_different string.
        different.setText(getString(R.string.coaster_x_different, CartUtils.getSlotCount(productType)));
        different.setOnClickListener(this);
        dialogView.findViewById(R.id.textview_1_duplicate).setOnClickListener(this);
        return dialogView;
    }
}
