package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;

/** What PayPal's payment screen hands back once the buyer has paid (its result intent). */
public class TestPayments {

    public static Intent paidResult(Intent paymentRequest) {
        // The request's payment is echoed back, so the confirmation matches what the payment
        // screen asked to pay.
        PayPalPayment payment = paymentRequest.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
        ProofOfPayment proof = new ProofOfPayment("approved", "PAY-TEST1", "2026-01-01T00:00:00Z", "sale", "TX-TEST1");
        return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION,
                new PaymentConfirmation(PayPalConfiguration.ENVIRONMENT_NO_NETWORK, payment, proof));
    }

    /**
     * The result code that, with the intent above, reads as an approved payment.
     */
    public static final int PAID = Activity.RESULT_OK;
}
