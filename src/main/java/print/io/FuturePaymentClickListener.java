/*
 * Handles a dialog click for the PayPalFuturePaymentActivity given at construction, ignoring the
 * dialog and the button pressed, and delegates to that activity's static helpers b and a with the
 * flag true.
 */
package print.io;

import android.content.DialogInterface;

import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;

public final class FuturePaymentClickListener
    implements android.content.DialogInterface.OnClickListener
{

    public PayPalFuturePaymentActivity activity;

    public FuturePaymentClickListener(PayPalFuturePaymentActivity paypalfuturepaymentactivity)
    {
        activity = paypalfuturepaymentactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        PayPalFuturePaymentActivity.b(activity).a(PayPalFuturePaymentActivity.a(activity), true);
    }
}
