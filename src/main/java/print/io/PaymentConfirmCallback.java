/*
 * Handles confirm outcomes for a PaymentConfirmActivity by calling its static helpers with the
 * held activity.
 */
package print.io;

import com.paypal.android.sdk.payments.PaymentConfirmActivity;

public final class PaymentConfirmCallback implements ConfirmCallback2 {
  public PaymentConfirmActivity activity;

  public PaymentConfirmCallback(PaymentConfirmActivity paymentConfirmActivity) {
    this.activity = paymentConfirmActivity;
  }

  @Override
  public final void onDismiss() {
    PaymentConfirmActivity.a();
    PaymentConfirmActivity.k(activity);
  }

  @Override
  public final void onConfirmError(ErrorResponse error) {
    PaymentConfirmActivity.f(activity);
    PaymentRouter
        .showError(activity, StringResolver.getMessage(error.errorCode), 1);

    if (PaymentConfirmActivity.g(activity) != FundingSource2.PayPal) {
      PaymentConfirmActivity.i(activity).b(true);
    }
  }
}
