/*
 * Handles a dialog click by calling PaymentConfirmActivity's static method j on the activity given
 * at construction; the dialog and the button pressed are ignored.
 */
package print.io;

import android.content.DialogInterface;

import com.paypal.android.sdk.payments.PaymentConfirmActivity;

public final class PaymentConfirmClickListener2
    implements android.content.DialogInterface.OnClickListener
{

    public PaymentConfirmActivity activity;

    public PaymentConfirmClickListener2(PaymentConfirmActivity paymentconfirmactivity)
    {
        activity = paymentconfirmactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        PaymentConfirmActivity.j(activity);
    }
}
