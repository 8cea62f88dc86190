/*
 * Click listener that makes the clicked view act as a back button by calling onBackPressed on the
 * payment-confirm activity it was given.
 */
package print.io;

import android.view.View;

import com.paypal.android.sdk.payments.PaymentConfirmActivity;

public final class BackPressListener implements android.view.View.OnClickListener {

    public PaymentConfirmActivity activity;

    public BackPressListener(PaymentConfirmActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        activity.onBackPressed();
    }
}
