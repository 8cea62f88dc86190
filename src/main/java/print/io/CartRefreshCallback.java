/*
 * Shows a message with Retry and Close buttons and reports the choice to the listener. Both
 * buttons dismiss the dialog first. Close, and cancelling with back or a touch outside, both call
 * onCancel.
 */
package print.io;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The Retry/Close error dialog (despite its name). Cancelling counts as Close.
 */
public class CartRefreshCallback extends StyledDialogFragment implements View.OnClickListener {

    public interface Listener {
        void onRetry();

        void onCancel();
    }

    public String message;
    public Listener listener;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root) {
        View view = inflater.inflate(R.layout.dialog_retry, root, false);
        ((TextView) view.findViewById(R.id.textview_dialog_message)).setText(message);
        view.findViewById(R.id.button_dialog_retry).setOnClickListener(this);
        view.findViewById(R.id.button_dialog_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // dismiss does not call onCancel, so the listener hears a button click only once.
        dismiss();
        if (listener != null) {
            // Any clicked view other than Retry counts as Close.
            if (v.getId() == R.id.button_dialog_retry) {
                listener.onRetry();
            } else {
                listener.onCancel();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled, not when a button dismisses it.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
