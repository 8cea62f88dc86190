/*
 * Shows a yes/no question and reports the answer as one onResult call, with the dialog itself
 * passed so one listener can tell dialogs apart. Only the yes button (upgradeButton) gives true.
 * The no button (keepButton) and cancelling give false.
 */
package print.io;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Yes/no dialog with a message. The listener hears which button closed it; cancelling counts as no.
 */
public class ConfirmDialogFragment extends StyledDialogFragment implements View.OnClickListener {

    public interface Listener {
        void onResult(StyledDialogFragment dialog, boolean confirmed);
    }

    public Listener listener;
    public CharSequence message;
    public TextView messageView;
    public Button keepButton, upgradeButton;

    public void setMessage(String message) {
        setMessageText(message);
    }

    /**
     * Stored for createView, and also pushed straight to the view when it already exists, so the
     * text can change while the dialog is showing.
     */
    public void setMessageText(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root) {
        View view = inflater.inflate(R.layout.dialog_confirm, root, false);
        // The views are kept in fields so setMessageText and onClick can use them later.
        messageView = (TextView) view.findViewById(R.id.textview_dialog_message);
        keepButton = (Button) view.findViewById(R.id.button_dialog_no);
        upgradeButton = (Button) view.findViewById(R.id.button_dialog_yes);
        keepButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        messageView.setText(message);
        return view;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            // Compares the clicked view with upgradeButton, so any other clicked view means false.
            listener.onResult(this, v == upgradeButton);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Called only on a cancel, not after a button's dismiss, so the listener is told once.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onResult(this, false);
        }
    }
}
