/*
 * Runnable that calls PaymentMethodActivity.f with the host's activity field. That field is read
 * at run time, so later changes to it are seen.
 */
package print.io;

import com.paypal.android.sdk.payments.PaymentMethodActivity;

public final class PaymentMethodRunnable implements Runnable {
    public PaymentMethodHost activity;
    
    public PaymentMethodRunnable(final PaymentMethodHost paymentMethodHost) {
        this.activity = paymentMethodHost;
    }
    
    @Override
    public final void run() {
        PaymentMethodActivity.f(this.activity.activity);
    }
}
