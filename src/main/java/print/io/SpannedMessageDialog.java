package print.io;

import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Yes/no dialog whose message is styled text and whose yes button may carry its own label.
 */
public class SpannedMessageDialog extends ConfirmDialogFragment {

    public String confirmText;

    public void setSpannedMessage(Spanned message) {
        setMessageText(message);
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root) {
        // The parent builds the view and its buttons first, so the label must be set after this
        // call; a null confirmText keeps the parent's label.
        View view = super.createView(inflater, root);
        if (confirmText != null) {
            upgradeButton.setText(confirmText);
        }
        return view;
    }
}
