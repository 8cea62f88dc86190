/*
 * Dialog click listener that ignores which button was pressed and passes the captured
 * LoginActivity to its static method h on each click.
 */
package print.io;

import android.content.DialogInterface;

import com.paypal.android.sdk.payments.LoginActivity;

public final class LoginCancelListener implements DialogInterface.OnClickListener {
    public LoginActivity activity;
    
    public LoginCancelListener(final LoginActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        LoginActivity.h(this.activity);
    }
}
