/*
 * Click listener that, on each click, passes its stored payment-method activity to
 * PaymentMethodActivity's static method b; the view is not used.
 */
package print.io;

import android.view.View;

import com.paypal.android.sdk.payments.PaymentMethodActivity;

public final class PaymentMethodClickListener2 implements android.view.View.OnClickListener {

    public PaymentMethodActivity activity;

    public PaymentMethodClickListener2(PaymentMethodActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        PaymentMethodActivity.b(activity);
    }
}
