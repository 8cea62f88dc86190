/*
 * Passes a dialog button press on to the held PaymentMethodActivity; the dialog and which button
 * was pressed are not used, so every button acts the same.
 */
package print.io;

import android.content.DialogInterface;

import com.paypal.android.sdk.payments.PaymentMethodActivity;

public final class PaymentMethodClickListener implements DialogInterface.OnClickListener {
  public PaymentMethodActivity activity;

  public PaymentMethodClickListener(PaymentMethodActivity paymentMethodActivity) {
    this.activity = paymentMethodActivity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    PaymentMethodActivity.g(activity).t();
    PaymentMethodActivity.h(activity);
  }
}
