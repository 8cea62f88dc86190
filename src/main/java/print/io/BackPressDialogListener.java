/*
 * Dialog click handler that passes the stored activity to the static LoginActivity.g, ignoring the
 * dialog and which button was pressed.
 */
package print.io;

import android.content.DialogInterface;

import com.paypal.android.sdk.payments.LoginActivity;

public final class BackPressDialogListener implements android.content.DialogInterface.OnClickListener {
	public LoginActivity activity;

	public BackPressDialogListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		LoginActivity.g(activity);
	}
}
