/*
 * Timer task that removes dialog 3 from the payment-method activity, then calls
 * PaymentConfirmActivity.a with it, 2, the first funding source, null and g(activity).d().
 */
package print.io;

import com.paypal.android.sdk.payments.PaymentConfirmActivity;
import com.paypal.android.sdk.payments.PaymentMethodActivity;

import java.util.TimerTask;

public final class PaymentMethodTimerTask extends TimerTask {

    public PaymentMethodActivity activity;

    public PaymentMethodTimerTask(PaymentMethodActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        PaymentConfirmActivity.a(activity, 2, FundingSource2.PayPal, null, PaymentMethodActivity.g(activity).d());
    }
}
