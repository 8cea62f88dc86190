package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.TestPayments;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import print.io.beans.productvariants.Address;

@RunWith(RobolectricTestRunner.class)
public class CheckoutFlowTest {

    private CheckoutFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new CheckoutFixture();
        fixture.storeCart(fixture.item(43, "CanvasWraps-8x10-075in", 1), fixture.item(186, "AccentMugs-Black", 2));
        AddressStore.saveShippingAddresses(fixture.context, Arrays.asList(new Address("Ada", "Lovelace",
                "1 Market St", "", "San Francisco", "CA", "US", "94103", false, "4155550100", "ada@example.com")));
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /** The screen the activity starts next (other started intents are passed over), created and shown. */
    private static <T extends Activity> T open(final Activity from, Class<T> screen) throws Exception {
        final Intent[] next = new Intent[1];
        CheckoutFixture.waitFor(() -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null && screen.getName().equals(next[0].getComponent().getClassName());
        });
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** Cart -> address chosen -> shipment review -> payment screen, as the user goes. */
    private ActivityPaymentMethod reachPayment() throws Exception {
        final ActivityShoppingCart cart = Robolectric.buildActivity(ActivityShoppingCart.class).setup().get();
        CheckoutFixture.waitFor(() -> cart.adapter != null);
        cart.onClickCheckout(null);
        final ActivityChooseShippingAddress choose = open(cart, ActivityChooseShippingAddress.class);
        CheckoutFixture.waitFor(() -> choose.adapter != null && choose.adapter.getCount() == 1);
        choose.onContentClick(choose.addresses.get(0));
        final ActivityShipmentReview review = open(choose, ActivityShipmentReview.class);
        CheckoutFixture.waitFor(() -> review.shipmentGroups != null && review.priceEstimateResponse != null);
        // the server ships each product on its own: two groups, their shipping and the CA tax in the total
        assertEquals(2, review.shipmentGroups.size());
        assertEquals("$10.98", review.shippingPriceView.getText().toString());
        assertEquals("$5.10", review.taxPriceView.getText().toString());
        assertEquals("$76.05", review.orderTotalView.getText().toString());
        Thread.sleep(1000); // a tap within a second of the last one is ignored
        review.onClickPlaceOrder(new android.view.View(review));
        return open(review, ActivityPaymentMethod.class);
    }

    /** The PayPal payment screen the payment screen started for its result. */
    private static Intent payPalScreen(Activity payment) {
        Intent started;
        do {
            started = shadowOf(payment).getNextStartedActivityForResult().intent;
        } while (!PaymentActivity.class.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    @Test
    public void paidOrderIsPlacedAndListedInPastOrders() throws Exception {
        final ActivityPaymentMethod payment = reachPayment();
        Thread.sleep(1000); // a tap within a second of the last one is ignored
        payment.onClickPay(payment.findViewById(R.id.button_pay_pal));
        Intent payPal = payPalScreen(payment);
        shadowOf(payment).receiveResult(payPal, TestPayments.PAID, TestPayments.paidResult(payPal));
        ActivityOrderCompleted completed = open(payment, ActivityOrderCompleted.class);
        String orderId = completed.getIntent().getStringExtra("ORDER_ID");
        JSONObject order = fixture.server.getOrder(orderId);
        assertEquals(76.05, order.getJSONObject("Total").getDouble("Price"), 0.001);
        assertEquals(2, order.getJSONArray("Items").getJSONObject(1).getInt("Quantity"));
        assertEquals(1, OrderStore.getOrders(fixture.context).size());

        ActivityPastOrders past = Robolectric.buildActivity(ActivityPastOrders.class).setup().get();
        assertTrue(textOf(past.findViewById(R.id.order_items_container)).contains(orderId));

        // the order looked up by its id: its items and statuses from the server
        ActivityOrderStatus status = Robolectric.buildActivity(ActivityOrderStatus.class).setup().get();
        ((EditText) status.findViewById(R.id.edittext_order_id)).setText(orderId);
        status.onClickViewOrderStatus(null);
        final ActivityOrderDetails details = open(status, ActivityOrderDetails.class);
        CheckoutFixture.waitFor(() -> details.dataFetched);
        assertEquals(order.getJSONArray("Items").length(), details.orderItemsContainer.getChildCount());
        String shown = textOf(details.orderItemsContainer);
        assertTrue(shown.contains(order.getJSONArray("Items").getJSONObject(0).getString("ProductName")));
        assertTrue(shown.contains("Received"));
    }

    @Test
    public void cancelledPaymentLeavesTheCartAsItWas() throws Exception {
        String before = CartStore.loadCart(fixture.context).toJson();
        final ActivityPaymentMethod payment = reachPayment();
        Thread.sleep(1000); // a tap within a second of the last one is ignored
        payment.onClickPay(payment.findViewById(R.id.button_pay_pal));
        shadowOf(payment).receiveResult(payPalScreen(payment), Activity.RESULT_CANCELED, null);
        CheckoutFixture.waitFor(() -> Dialogs.getPendingTask().getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertFalse(startedScreens(payment).contains(ActivityOrderCompleted.class.getName()));
        assertEquals(before, CartStore.loadCart(fixture.context).toJson());
        assertTrue(OrderStore.getOrders(fixture.context).isEmpty());
        assertEquals(null, fixture.server.getOrder("PIO-1001"));
    }

    @Test
    public void unknownOrderIdIsReported() throws Exception {
        ActivityOrderStatus status = Robolectric.buildActivity(ActivityOrderStatus.class).setup().get();
        ((EditText) status.findViewById(R.id.edittext_order_id)).setText("PIO-9999");
        status.onClickViewOrderStatus(null);
        CheckoutFixture.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(status.getString(R.string.no_orders_with_entered_order_id), ShadowToast.getTextOfLatestToast());
        assertFalse(startedScreens(status).contains(ActivityOrderDetails.class.getName()));
    }

    private static List<String> startedScreens(Activity activity) {
        List<String> screens = new ArrayList<>();
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            screens.add(started.getComponent().getClassName());
        }
        return screens;
    }

    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
