/*
 * Shows a message dialog built from the stored fields when the fragment creates its view, so the
 * setters must be called before it is shown. The OK button dismisses it and reports false.
 * Cancelling reports true. The optional video button opens the how-it-works screen and leaves the
 * dialog open, without telling the listener anything.
 */
package print.io;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * The plain message dialog (despite its name): a message, an OK button whose label may be replaced,
 * and an optional button opening the "how it works" screen. The listener is told whether the
 * dialog was cancelled rather than confirmed.
 */
public class ColorPickerCallbacks extends StyledDialogFragment implements View.OnClickListener {

    public interface Listener {
        void onResult(boolean cancelled);
    }

    /**
     * CharSequence, so a Spanned message keeps its styling when set on the TextView.
     */
    public CharSequence message;
    public String confirmText;
    public boolean watchVideoEnabled;
    public Listener listener;

    /**
     * A public no-argument constructor lets the platform recreate the fragment. The setters then
     * supply the contents.
     */
    public ColorPickerCallbacks() {
    }

    public ColorPickerCallbacks(Spanned message, Listener listener) {
        this.message = message;
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSpannedMessage(Spanned message) {
        this.message = message;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setWatchVideoEnabled(boolean watchVideoEnabled) {
        this.watchVideoEnabled = watchVideoEnabled;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup root) {
        View view = inflater.inflate(R.layout.dialog_message, root, false);
        ((TextView) view.findViewById(R.id.textview_dialog_message)).setText(message);
        Button okButton = (Button) view.findViewById(R.id.button_dialog_ok);
        // With null the button keeps the label from the layout.
        if (confirmText != null) {
            okButton.setText(confirmText);
        }
        okButton.setOnClickListener(this);
        View videoButton = view.findViewById(R.id.button_dialog_watch_video);
        // GONE also frees the button's space when the video option is off.
        videoButton.setVisibility(watchVideoEnabled ? View.VISIBLE : View.GONE);
        videoButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Returns before dismiss, so the dialog stays open and the listener is not told.
        if (v.getId() == R.id.button_dialog_watch_video) {
            startActivity(new Intent(getActivity(), ActivityHowItWorks.class));
            return;
        }
        dismiss();
        if (listener != null) {
            listener.onResult(false);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or a touch outside reports cancelled = true, unlike OK.
        super.onCancel(dialog);
        if (listener != null) {
            listener.onResult(true);
        }
    }
}
