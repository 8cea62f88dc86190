/*
 * Dialog button listener that, on any button, calls PaymentConfirmActivity.j with the activity
 * given to its constructor; the dialog and button index are unused.
 */
package print.io;

import android.content.DialogInterface;

import com.paypal.android.sdk.payments.PaymentConfirmActivity;

public final class PaymentConfirmClickListener implements DialogInterface.OnClickListener {

    public PaymentConfirmActivity activity;

    public PaymentConfirmClickListener(PaymentConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        PaymentConfirmActivity.j(this.activity);
    }
}
