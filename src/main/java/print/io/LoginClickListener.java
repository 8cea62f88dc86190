/*
 * View click listener that passes each click, with the clicked view, to LoginActivity.a for the
 * activity given at construction.
 */
package print.io;

import android.view.View;

import com.paypal.android.sdk.payments.LoginActivity;

public final class LoginClickListener implements View.OnClickListener {

    public LoginActivity loginActivity;

    public LoginClickListener(LoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public final void onClick(View view) {
        LoginActivity.a(loginActivity, view);
    }
}
