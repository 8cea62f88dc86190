/*
 * Two things must both be done before an order is placed: PayPal's confirmation, which
 * onActivityResult keeps in confirmation, and the photo upload task shared through Dialogs.
 * placeOrderWhenUploaded is where they meet: it runs when the confirmation arrives, and if the
 * upload is still going it shows the progress and leaves onFinished to call it again. Placing then
 * chains two server calls, placing the order and then validating its payment, and only a valid
 * payment leads on to the completed screen. Upload progress reaches the screen through the
 * UploadListener callbacks, which are detached in onDestroy.
 */
package print.io;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.List;

import print.io.beans.ShipInfo;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.response.ConvertedCurrencyResponse;
import print.io.beans.response.PaymentValidationResponse;
import print.io.beans.response.PlaceOrderResponse;
import print.io.piopublic.PaymentOptionType;

/**
 * Payment screen - {@link print.io.piopublic.Screen#PAYMENT}, step 4 of 5. Opened by the shipment
 * review with SHIP_INFO; the order items are in Dialogs.cartItems and their photos are uploaded by
 * the review's ImageUploadTask (Dialogs.getPendingTask(), started here when there is none). The
 * configured payment options go through PayPal's PaymentActivity; once PayPal confirms and the
 * upload has finished, the order is placed, its payment validated, and ActivityOrderCompleted
 * opens with ORDER_ID and SHIP_INFO.
 */
public class ActivityPaymentMethod extends ActivitySideMenu implements ImageUploadTask.UploadListener {

    public static final Logger logger = new Logger(ActivityPaymentMethod.class);

    /**
     * Request code matched in onActivityResult to pick out PayPal's result.
     */
    private static final int PAYPAL_RQ = 49159;

    public ShipInfo shipInfo;
    /**
     * Taken from Dialogs.cartItems, shared with the review screen; a new upload gets it along with
     * the cart's items.
     */
    public List<OrderItem> orderItems;
    public ImageUploadTask uploadTask;
    public PayPalConfiguration payPalConfiguration;
    /**
     * Null until PayPal reports success; onFinished moves on to the order only once it is set.
     */
    public PaymentConfirmation confirmation;
    /**
     * Recorded at the tap, then sent by name with the order's payment.
     */
    public PaymentOptionType paymentOption;
    public TextView uploadProgressText;

    @Override
    public String getScreenName() {
        return "Payment Method";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);
        if (getPioConfig().isShownCheckoutProgress()) {
            ViewUtils.setupCheckoutProgress(this, R.id.view_dummy_title_separator, 4, 5);
        }
        shipInfo = getIntent().getParcelableExtra("SHIP_INFO");
        orderItems = Dialogs.cartItems;
        uploadProgressText = (TextView) findViewById(R.id.textview_upload_progress);
        ((TextView) findViewById(R.id.textview_order_total_price)).setText(
                FormatUtils.formatCurrency(getSelectedCurrency(), shipInfo.getTotal()));

        List<PaymentOptionType> options = getPioConfig().getPaymentOptions();
        // A payment option missing from the config hides its button.
        ViewUtils.setVisible(options.contains(PaymentOptionType.PAY_PAL), findViewById(R.id.button_pay_pal));
        ViewUtils.setVisible(options.contains(PaymentOptionType.CREDIT_CARD), findViewById(R.id.button_credit_card));

        // Orders in test mode pay in PayPal's no-network environment.
        String environment = getPioConfig().isOrderTesting() ? PayPalConfiguration.ENVIRONMENT_NO_NETWORK
                : getPioConfig().isLiveEnvironment() ? PayPalConfiguration.ENVIRONMENT_PRODUCTION
                : PayPalConfiguration.ENVIRONMENT_SANDBOX;
        // Credit cards are accepted inside PayPal's screen only when that option is configured.
        payPalConfiguration = new PayPalConfiguration()
                .environment(environment)
                .clientId(getPioConfig().getPayPalClientId())
                .acceptCreditCards(options.contains(PaymentOptionType.CREDIT_CARD));
        Intent service = new Intent(this, PayPalService.class);
        service.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfiguration);
        // The service is started here and stopped in onDestroy; PaymentActivity also gets the same
        // configuration in its intent.
        startService(service);

        // The upload starts before any payment, so photos can be sending while the user pays.
        startUpload();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackScreen();
    }

    @Override
    public void onDestroy() {
        if (uploadTask != null) {
            // Detaching the listener keeps a still-running upload from calling into this destroyed
            // screen; the task itself is not cancelled here.
            uploadTask.setListener(null);
        }
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    /** Joins the review's upload, or starts one when there is none or it was cancelled. */
    private void startUpload() {
        uploadTask = Dialogs.getPendingTask();
        // A cancelled task is replaced, since it will never finish with the uploaded items.
        if (uploadTask == null || uploadTask.isCancelled()) {
            uploadTask = new ImageUploadTask(getApplicationContext(), getShoppingCart().getItems(), orderItems);
            Dialogs.executeTask(uploadTask);
        }
        uploadTask.setListener(this);
        // The counts are shown at once, since a joined task may already be partly or wholly done.
        onProgress(uploadTask.getCompletedCount(), uploadTask.getTotalImageCount());
    }

    /** The PayPal and credit card buttons: both pay through PayPal's payment screen. */
    public void onClickPay(View view) {
        // Repeated taps are ignored while ViewUtils reports the click as blocked.
        if (ViewUtils.isClickBlocked(view)) {
            return;
        }
        // Any button other than the credit card one counts as PayPal.
        paymentOption = view.getId() == R.id.button_credit_card ? PaymentOptionType.CREDIT_CARD : PaymentOptionType.PAY_PAL;
        trackEvent(paymentOption == PaymentOptionType.CREDIT_CARD ? "Pay with credit card" : "Pay with PayPal");
        final String currency = getSelectedCurrency().getCode();
        PayPalPayment payment = createPayment(shipInfo.getTotal(), currency);
        // Only a payment that PayPal rejects takes the conversion path below.
        if (payment.isProcessable()) {
            startPayment(payment);
            return;
        }
        // PayPal does not take this currency: the amount is converted to US dollars first.
        PrintApi.convertCurrency(currency, "USD", String.valueOf(shipInfo.getTotal()), this,
                new ResponseCallback<ConvertedCurrencyResponse>() {
                    @Override
                    public void onResponse(ConvertedCurrencyResponse response) {
                        // The amount and currency code from the server's answer replace the
                        // originals.
                        startPayment(createPayment(response.getPrice(), response.getCurrencyCode()));
                    }
                });
    }

    private PayPalPayment createPayment(double amount, String currency) {
        // The double is rounded half up to two decimals, as money: 10.125 becomes 10.13.
        return new PayPalPayment(new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP), currency,
                getString(R.string.payment_description), PayPalPayment.PAYMENT_INTENT_SALE);
    }

    private void startPayment(PayPalPayment payment) {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfiguration);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        // The result comes back to onActivityResult under PAYPAL_RQ.
        startActivityForResult(intent, PAYPAL_RQ);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PAYPAL_RQ) {
            // Other request codes are left to the base class, which was already called above.
            return;
        }
        if (resultCode == RESULT_OK) {
            confirmation = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
            placeOrderWhenUploaded();
        } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
            DialogUtils.showErrorDialog(this, getString(R.string.payment_failed));
        }
    }

    /** The order is placed once the upload has finished; until then the progress stays shown. */
    private void placeOrderWhenUploaded() {
        // Called after PayPal's confirmation and again from onFinished; whichever comes second
        // finds the task FINISHED and goes on.
        if (uploadTask.getStatus() != AsyncTask.Status.FINISHED) {
            showProgress();
            return;
        }
        List<OrderItem> uploadedItems = null;
        try {
            // get() on a finished task returns at once; a failure or cancellation is logged and
            // treated like a null result.
            uploadedItems = uploadTask.get();
        } catch (Exception e) {
            logger.error("Upload result unavailable", e);
        }
        if (uploadedItems == null) {
            // The payment is kept: retrying the upload places the order afterwards.
            DialogUtils.showErrorDialog(this, getString(R.string.upload_failed), new CartRefreshCallback.Listener() {
                @Override
                public void onRetry() {
                    // The retry drops the failed task, joins or starts a fresh upload and calls
                    // back in here, which then waits for the new task's onFinished, since
                    // confirmation is already set.
                    Dialogs.cancelPendingUpload();
                    startUpload();
                    placeOrderWhenUploaded();
                }

                @Override
                public void onCancel() {
                }
            });
            return;
        }
        placeOrder(uploadedItems);
    }

    private void placeOrder(List<OrderItem> uploadedItems) {
        Order order = Order.createOrder(uploadedItems, shipInfo.getCouponCodes(), shipInfo.getShipToAddress(),
                getSelectedCurrency().getCode(), getPioConfig().isOrderTesting());
        // The order carries the confirmation's JSON as its payment proof, under the option's enum
        // name.
        order.setPayment(new Order.Payment(paymentOption.name(), confirmation.toJSONObject()));
        PrintApi.placeOrder(order, this, new ResponseCallback<PlaceOrderResponse>() {
            @Override
            public void onResponse(final PlaceOrderResponse placed) {
                if (placed.isHadError()) {
                    // The server's first error message is shown, or a generic one when the list is
                    // missing or empty.
                    String message = placed.getErrors() != null && !placed.getErrors().isEmpty()
                            ? placed.getErrors().get(0).getErrorMessage() : getString(R.string.order_failed);
                    DialogUtils.showErrorDialog(ActivityPaymentMethod.this, message);
                    return;
                }
                // The order is completed only after the server confirms the payment for the placed
                // order id; an invalid payment shows the payment-failed dialog.
                PrintApi.getPaymentValidation(getClientId(), placed.getId(), ActivityPaymentMethod.this,
                        new ResponseCallback<PaymentValidationResponse>() {
                            @Override
                            public void onResponse(PaymentValidationResponse validation) {
                                if (validation.isValid()) {
                                    openOrderCompleted(placed.getId());
                                } else {
                                    DialogUtils.showErrorDialog(ActivityPaymentMethod.this, getString(R.string.payment_failed));
                                }
                            }
                        });
            }
        });
    }

    private void openOrderCompleted(String orderId) {
        Intent intent = new Intent(this, ActivityOrderCompleted.class);
        intent.putExtra("ORDER_ID", orderId);
        intent.putExtra("SHIP_INFO", shipInfo);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // The payment screen finishes, so back does not return to an order already paid.
        finish();
    }

    /**
     * Nothing is done per image; onProgress carries the counts.
     */
    @Override
    public void onImageUploaded() {
    }

    @Override
    public void onProgress(int completedCount, int totalImageCount) {
        uploadProgressText.setText(getString(R.string.uploading_photos, completedCount, totalImageCount));
    }

    @Override
    public void onFinished() {
        uploadProgressText.setText(R.string.photos_uploaded);
        // Without a confirmation the user has not paid yet, so only the text changes and the order
        // waits for onActivityResult.
        if (confirmation != null) {
            hideProgress();
            // Posted: the task reports FINISHED only after onPostExecute has returned.
            uploadProgressText.post(new Runnable() {
                @Override
                public void run() {
                    placeOrderWhenUploaded();
                }
            });
        }
    }
}
