/*
 * Confirm callback bound to a PayPal future-payment activity. finishWithDelay compares the date
 * from the activity's d accessor with now: if it is not later, it calls e at once. Otherwise it
 * stores a new Timer on the activity and schedules a FuturePaymentTask after the remaining
 * milliseconds. Error results are handed to PaymentRouter.route.
 */
package print.io;

import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

public final class PaymentFinishHandler implements ConfirmCallback2 {
    public final PayPalFuturePaymentActivity activity;

    public PaymentFinishHandler(PayPalFuturePaymentActivity paypalfuturepaymentactivity) {
        activity = paypalfuturepaymentactivity;
    }

    @Override
    public final void finishWithDelay() {
        Date now = Calendar.getInstance().getTime();
        if (PayPalFuturePaymentActivity.d(activity).compareTo(now) <= 0) {
            PayPalFuturePaymentActivity.e(activity);
        } else {
            // Example: a date 300 ms after now gives timeDelay 300, so the task runs about 300 ms
            // later.
            long timeDelay = PayPalFuturePaymentActivity.d(activity).getTime() - now.getTime();
            PayPalFuturePaymentActivity.a();
            new StringBuilder("Delaying ").append(timeDelay).append(" milliseconds so user doesn't see flicker.");
            PayPalFuturePaymentActivity.a(activity, new Timer());
            PayPalFuturePaymentActivity.f(activity).schedule(new FuturePaymentTask(this), timeDelay);
        }
    }

    @Override
    public final void handleResult(ErrorResponse errorresponse) {
        PaymentRouter.route(activity, errorresponse, 1, 2, 3);
    }
}
