package print.io;

import android.view.View;

import com.paypal.android.sdk.payments.PaymentConfirmActivity;

/**
 * Disables the clicked view and hands the click on to PaymentConfirmActivity.
 */
public final class PayConfirmClickListener implements
		android.view.View.OnClickListener {

	public PaymentConfirmActivity activity;

	public PayConfirmClickListener(PaymentConfirmActivity paymentConfirmActivity) {
		this.activity = paymentConfirmActivity;
	}

	@Override
    public final void onClick(View view) {
		// Disabled before the handoff, so further taps on this view are ignored until it is
		// re-enabled.
		view.setEnabled(false);
		PaymentConfirmActivity.a(this.activity);
	}

}
