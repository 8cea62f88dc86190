/*
 * Two-button dialog that offers an automatic or a manual choice. onCreateView inflates the layout
 * and points both buttons at this fragment's onClick. onClick dismisses the dialog, then tells the
 * optional listener which button was pressed, followed by onDialogClosed. A cancel, such as back
 * or a tap outside, reaches the listener only through onDialogClosed.
 */
package print.io;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AutoPopulateDialog extends StyledDialogFragment implements View.OnClickListener {

    public interface Listener {
        // the "auto" button was pressed
        void onAutoPopulate();

        // the "manual" button was pressed
        void onManualSelect();

        // called after either button and when the dialog is cancelled
        void onDialogClosed();

    }

    public Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // The listener is optional, so a dialog shown without setListener can still be cancelled
        // without a NullPointerException.
        if (listener != null) {
            listener.onDialogClosed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_auto) {
            // Dismissing comes before the callbacks, so the dialog is already closing when the
            // listener reacts; clicks from any other view id are ignored.
            dismiss();
            if (listener != null) {
                listener.onAutoPopulate();
                listener.onDialogClosed();
            }
        } else if (id == R.id.button_manual) {
            dismiss();
            if (listener != null) {
                listener.onManualSelect();
                listener.onDialogClosed();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_auto_populate, container);

        // Both buttons share one handler, and onClick tells them apart by view id.
        view.findViewById(R.id.button_auto).setOnClickListener(this);
        view.findViewById(R.id.button_manual).setOnClickListener(this);

        return view;
    }
}
