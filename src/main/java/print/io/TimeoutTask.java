/*
 * A TimerTask that, when run, passes the owning PaymentTimer's activity to a static
 * PaymentActivity method.
 */
package print.io;

import com.paypal.android.sdk.payments.PaymentActivity;

import java.util.TimerTask;

public final class TimeoutTask extends TimerTask {

	public PaymentTimer owner;

	public TimeoutTask(PaymentTimer paymentTimer) {
		this.owner = paymentTimer;
	}

	@Override
    public final void run() {
		PaymentActivity.e(owner.activity);
	}
}
