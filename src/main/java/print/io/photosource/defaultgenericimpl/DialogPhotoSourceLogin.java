/*
 * Collects a username and password for the photo source named in the title and hands them to a
 * callback for a login attempt. The login button checks that both fields are filled, shows the
 * host activity's progress indicator and runs the attempt on a worker thread. When the attempt
 * returns, the thread hides the progress and reports the result, then dismisses the dialog on
 * success. The cancel button and dialog cancellation both set a flag that stops a running attempt
 * from reporting anything.
 */
package print.io.photosource.defaultgenericimpl;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import print.io.ActivitySideMenu;
import print.io.StyledDialogFragment;
import print.io.R;

/**
 * Automatically dismisses the dialog when the user successfully logs in.
 */
public class DialogPhotoSourceLogin extends StyledDialogFragment implements View.OnClickListener {
    /**
     * Formatted into the title when the view is created, so it must be set before the dialog is
     * shown.
     */
    public String photoSourceName;
    public EditText editTextUsername;
    public EditText editTextPassword;
    public DialogPhotoSourceLoginCallback loginCallback;
    /**
     * True from the start of a login attempt until the worker has its result; onDismiss reads it
     * to hide progress that is still showing.
     */
    public boolean isProgressDialogShown;
    /**
     * Read by the worker only after attemptLogin returns, so a cancel during the attempt stops the
     * completion callback and the automatic dismiss.
     */
    public boolean cancelled;

    public static interface DialogPhotoSourceLoginCallback {
        /**
         * Called on a worker thread and may block; its return value is the login's success.
         */
        boolean attemptLogin(String username, String password);

        /**
         * On success the message is null; on failure it is a string resource, either wrong
         * credentials or, without any attempt, missing fields.
         */
        void onLoginComplete(boolean success, String errorMessage);
        void onCancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.dialog_photo_source_login, container);

        TextView textViewTitle = (TextView) contentView.findViewById(R.id.textview_dialog_title);
        textViewTitle.setText(getActivity().getString(R.string.log_in_to, photoSourceName));

        editTextUsername = (EditText) contentView.findViewById(R.id.edittext_username);
        editTextPassword = (EditText) contentView.findViewById(R.id.edittext_password);

        contentView.findViewById(R.id.button_login).setOnClickListener(this);
        contentView.findViewById(R.id.button_cancel).setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_login) {
            onClickLogin();
        } else if (id == R.id.button_cancel) {
            onClickCancel();
        }
    }

    private void onClickCancel() {
        cancelled = true;
        loginCallback.onCancel();
        dismiss();
    }

    private void onClickLogin() {
        final String username = editTextUsername.getText().toString();
        final String password = editTextPassword.getText().toString();

        // If either field is empty, no thread starts and failure is reported at once.
        if (!username.isEmpty() && !password.isEmpty()) {
            showProgressDialog();
            isProgressDialogShown = true;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    final boolean result = loginCallback.attemptLogin(username, password);
                    isProgressDialogShown = false;
                    dismissProgressDialog();

                    // A successful login reports success and then dismisses the dialog; a failure
                    // leaves it open so the user can try again.
                    if (!cancelled) {
                        String errorMessage = result ? null : getString(R.string.wrong_username_or_password);
                        loginCallback.onLoginComplete(result, errorMessage);
                        if (result) {
                            dismiss();
                        }
                    }
                }
            };
            thread.start();
        } else {
            loginCallback.onLoginComplete(false, getString(R.string.enter_username_and_password));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or outside-touch cancellation works like the cancel button, so a login attempt still
        // running reports nothing afterwards.
        cancelled = true;
        loginCallback.onCancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing while an attempt is still running would otherwise leave the activity's
        // progress indicator showing.
        if (isProgressDialogShown) {
            dismissProgressDialog();
        }
        super.onDismiss(dialog);
    }

    public String getPhotoSourceName() {
        return photoSourceName;
    }

    public void setPhotoSourceName(String photoSourceName) {
        this.photoSourceName = photoSourceName;
    }

    public DialogPhotoSourceLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(DialogPhotoSourceLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void showProgressDialog() {
        FragmentActivity activity = getActivity();
        // Progress is only shown when the host is an ActivitySideMenu; with any other host, or
        // after detaching, this does nothing.
        if (activity != null && activity instanceof ActivitySideMenu) {
            ((ActivitySideMenu) activity).showProgress();
        }
    }

    public void dismissProgressDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ActivitySideMenu) {
            ((ActivitySideMenu) activity).hideProgress();
        }
    }
}
