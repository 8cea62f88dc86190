/*
 * A dialog click listener that makes the given payment confirmation activity act as if back were
 * pressed, whichever button was clicked.
 */
package print.io;

import android.content.DialogInterface;

import com.paypal.android.sdk.payments.PaymentConfirmActivity;

public final class BackOnClickListener implements DialogInterface.OnClickListener {
    public PaymentConfirmActivity activity;

    public BackOnClickListener(PaymentConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.onBackPressed();
    }
}
