/*
 * Result callback bound to one LoginActivity. Success calls LoginActivity.c, and an error calls d
 * when it is generic, otherwise a with the error's details.
 */
package print.io;

import com.paypal.android.sdk.payments.LoginActivity;

public final class LoginCallback implements ResultCallback {

    public LoginActivity activity;


    public LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        LoginActivity.c(this.activity);
    }

    @Override
    public final void onError(ErrorResponse error) {
        if(error.isGenericError()) {
            LoginActivity.d(this.activity);
        } else {
            LoginActivity.a(this.activity, error.details);
        }
    }
}
