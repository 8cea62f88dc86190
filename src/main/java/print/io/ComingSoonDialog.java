/*
 * Dialog with an email field, a close icon that dismisses it, and a send button that hands the
 * typed text to the listener given through setListener. Send does nothing without a listener, and
 * it neither checks the text nor closes the dialog.
 */
package print.io;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class ComingSoonDialog extends StyledDialogFragment implements View.OnClickListener {

    public OnEmailSubmitListener listener;

    public EditText emailField;

    public void setListener(OnEmailSubmitListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.imageview_close) {
            dismiss();
        } else if (id == R.id.button_send) {
            if (listener != null) {
                listener.submit(emailField.getText().toString());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_coming_soon, container);
        // emailField is bound only here, so a click cannot be handled before onCreateView has run.
        emailField = (EditText) rootView.findViewById(R.id.edittext_enter_your_email);
        rootView.findViewById(R.id.imageview_close).setOnClickListener(this);
        rootView.findViewById(R.id.button_send).setOnClickListener(this);
        return rootView;
    }

    public interface OnEmailSubmitListener {
        void submit(String email);
    }
}
