/*
 * Dialog click handler that calls onBackPressed on the stored LoginActivity, whichever button was
 * clicked and whatever dialog sent it.
 */
package print.io;

import android.content.DialogInterface;

import com.paypal.android.sdk.payments.LoginActivity;

public final class BackPressClickListener implements android.content.DialogInterface.OnClickListener {
	public LoginActivity activity;

	public BackPressClickListener(LoginActivity loginActivity) {
		activity = loginActivity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		activity.onBackPressed();
	}
}
