/*
 * Click listener that passes the clicked view, together with the LoginActivity captured at
 * construction, to LoginActivity's static method c.
 */
package print.io;

import android.view.View;

import com.paypal.android.sdk.payments.LoginActivity;

public final class LoginButtonListener implements View.OnClickListener {
    public LoginActivity activity;
    
    public LoginButtonListener(final LoginActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        LoginActivity.c(this.activity, view);
    }
}
