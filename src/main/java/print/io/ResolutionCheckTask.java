package print.io;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import print.io.piopublic.Dimension;

/**
 * Low-resolution warning (a dialog despite its name): names the smallest photo size that prints well
 * and offers to ignore the warning or act on the photo (the label names the action: replace or delete).
 * Every way of closing it ends with onClosed; the flag says whether the warning still stands.
 */
public class ResolutionCheckTask extends StyledDialogFragment implements View.OnClickListener {

    public interface Listener {
        void onWarningDismissed(ResolutionCheckTask dialog);

        void onReplacePhoto(ResolutionCheckTask dialog);

        void onClosed(ResolutionCheckTask dialog, boolean warningShown);
    }

    public Listener listener;
    public String label;
    public Dimension minimum;

    /**
     * The no-argument constructor leaves listener, label and minimum null.
     */
    public ResolutionCheckTask() {
    }

    public ResolutionCheckTask(Listener listener, String label, Dimension minimum) {
        this.listener = listener;
        this.label = label;
        this.minimum = minimum;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root) {
        View view = inflater.inflate(R.layout.dialog_resolution_warning, root, false);
        ((TextView) view.findViewById(R.id.textview_dialog_message)).setText(
                getString(R.string.low_resolution_warning, minimum.getWidth(), minimum.getHeight()));
        Button actionButton = (Button) view.findViewById(R.id.button_replace_photo);
        actionButton.setText(label);
        actionButton.setOnClickListener(this);
        view.findViewById(R.id.button_dismiss_warning).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the listener runs, so the dialog is gone before any follow-up screen.
        dismiss();
        if (listener != null) {
            // Any view other than the action button counts as ignoring the warning.
            boolean replace = v.getId() == R.id.button_replace_photo;
            if (replace) {
                listener.onReplacePhoto(this);
            } else {
                listener.onWarningDismissed(this);
            }
            // The flag is true after the photo action and false after ignoring, so the warning
            // stands until the photo is dealt with.
            listener.onClosed(this, replace);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or outside touch chooses nothing: neither onReplacePhoto nor onWarningDismissed
        // runs, and the warning still stands.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onClosed(this, true);
        }
    }
}
