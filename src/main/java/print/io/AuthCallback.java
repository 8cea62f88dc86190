/*
 * Routes the outcome of an authentication request back to AuthActivity. An AuthResult is handed
 * on, any other success payload is reported as unexpected, and errors close the progress dialog
 * and show a message.
 */
package print.io;

public final class AuthCallback implements ResultCallback {
	public AuthActivity activity;

	public AuthCallback(AuthActivity authActivity) {
		activity = authActivity;
	}

	@Override
	public final void onSuccess(Object object) {
		if (object instanceof AuthResult) {
			AuthActivity.onAuthResult(activity, (AuthResult) object);
			return;
		} else {
			AuthActivity.onUnexpectedResult(activity);
			return;
		}
	}

	@Override
	public final void onError(ErrorResponse errorResponse) {
		activity.dismissDialog(2);
		// An invalid_nonce error leaves submit disabled and shows the expired-session message. Any
		// other code re-enables submit so the user can retry, with a message looked up from that
		// error code.
		if (errorResponse.errorCode.equals("invalid_nonce")) {
			activity.layout.submitButton.setEnabled(false);
			PaymentRouter.showMessageDialog(activity, StringResolver.getMessage(TextKey.SESSION_EXPIRED_MESSAGE), 4);
			return;
		} else {
			activity.layout.submitButton.setEnabled(true);
			PaymentRouter.showMessageDialog(activity, StringResolver.getErrorMessage(errorResponse.errorCode), 1);
			return;
		}
	}
}
