/*
 * Forwards each click to the static LoginActivity.e, passing the activity given at construction
 * and the clicked view.
 */
package print.io;

import android.view.View;

import com.paypal.android.sdk.payments.LoginActivity;

public final class LoginClickListener2 implements View.OnClickListener {
    public LoginActivity activity;

    public LoginClickListener2(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }


    @Override
    public final void onClick(View view) {
        LoginActivity.e(activity, view);
    }
}
