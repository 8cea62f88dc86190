/*
 * Forwards a click to the static LoginActivity.f with the held activity and the clicked view, so
 * the activity handles the press.
 */
package print.io;

import android.view.View;

import com.paypal.android.sdk.payments.LoginActivity;

public final class LoginClickListener3 implements View.OnClickListener {
  public LoginActivity activity;

  public LoginClickListener3(LoginActivity loginActivity) {
    this.activity = loginActivity;
  }

  @Override
  public final void onClick(View v) {
    LoginActivity.f(activity, v);
  }
}
