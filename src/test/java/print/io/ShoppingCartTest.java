package print.io;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import print.io.view.deletablelist.ShoppingCartItemView;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

    private CheckoutFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new CheckoutFixture();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void quantityChangeOfOneOfTwoItemsMovesTheEstimate() throws Exception {
        fixture.storeCart(fixture.item(43, "CanvasWraps-8x10-075in", 1), fixture.item(186, "AccentMugs-Black", 1));
        final ActivityShoppingCart cart = Robolectric.buildActivity(ActivityShoppingCart.class).setup().get();
        CheckoutFixture.waitFor(() -> cart.adapter != null);
        assertEquals(2, cart.adapter.getCount());
        assertEquals("$44.98", cart.textPrice.getText().toString());

        // a coupon: the server's estimate gives the discount
        cart.onClickPromoCode(null);
        ((EditText) cart.findViewById(R.id.edittext_coupon)).setText("SAVE10");
        cart.onClickApplyCoupon(null);
        CheckoutFixture.waitFor(() -> cart.priceEstimate != null);
        assertEquals("-$4.50", cart.textDiscount.getText().toString());
        assertEquals("$40.48", cart.textPrice.getText().toString());
        cart.onClickPromoCodeCancel(null);

        // three mugs: the estimate moves
        cart.priceEstimate = null;
        ShoppingCartItemView mugRow = (ShoppingCartItemView) cart.adapter.getView(1, null, cart.listView);
        mugRow.quantityView.performClick();
        mugRow.quantitySpinner.setSelection(3);
        CheckoutFixture.waitFor(() -> cart.priceEstimate != null);
        assertEquals(3, CartStore.loadCart(fixture.context).getItems().get(1).getQuantity());
        assertEquals("-$7.50", cart.textDiscount.getText().toString());
        assertEquals("$67.46", cart.textPrice.getText().toString());
    }

    @Test
    public void failedEstimateLeavesTheCouponUnappliedAndEndsTheProgress() throws Exception {
        fixture.storeCart(fixture.item(43, "CanvasWraps-8x10-075in", 1), fixture.item(186, "AccentMugs-Black", 1));
        final ActivityShoppingCart cart = Robolectric.buildActivity(ActivityShoppingCart.class).setup().get();
        CheckoutFixture.waitFor(() -> cart.adapter != null && cart.progressCount.get() == 0);
        fixture.stop();

        cart.onClickPromoCode(null);
        ((EditText) cart.findViewById(R.id.edittext_coupon)).setText("SAVE10");
        cart.onClickApplyCoupon(null);
        CheckoutFixture.waitFor(() -> cart.progressCount.get() == 0);
        assertEquals(null, cart.priceEstimate);
        assertEquals(0.0, CartStore.getCart(fixture.context).getDiscountAmount(), 0);
        assertEquals("$44.98", cart.textPrice.getText().toString());
    }
}
