/*
 * Click listener that, on every click, forwards the login activity and the clicked view to
 * LoginActivity's static method d.
 */
package print.io;

import android.view.View;

import com.paypal.android.sdk.payments.LoginActivity;

public final class LoginClickListener4 implements android.view.View.OnClickListener {

    public LoginActivity activity;

    public LoginClickListener4(LoginActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        LoginActivity.d(activity, view);
    }
}
