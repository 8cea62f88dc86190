/*
 * Exercises the shopping cart screen under Robolectric. CheckoutFixture supplies the stored cart
 * and is created in setUp and stopped in tearDown. Each test stores product 43 and product 186,
 * one of each, builds ActivityShoppingCart and waits on its fields, because list and estimate work
 * finishes later. The tests cover a coupon followed by a quantity change, a coupon request made
 * after the fixture is stopped, and the remove-item mode that reveals a Delete button at each
 * row's start.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
        // The two rows total $44.98. Combined with the three-mug figures below, this gives $14.99
        // per mug and $29.99 for the canvas, since $67.46 + $7.50 = $74.96 = $29.99 + 3 × $14.99.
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
        // $44.98 − $4.50 = $40.48, so the shown discount is subtracted from the cart total.
        assertEquals("$40.48", cart.textPrice.getText().toString());
        cart.onClickPromoCodeCancel(null);

        // three mugs: the estimate moves
        cart.priceEstimate = null;
        ShoppingCartItemView mugRow = (ShoppingCartItemView) cart.adapter.getView(1, null, cart.listView);
        mugRow.quantityView.performClick();
        // Spinner position 3 must end up as quantity 3 in the stored cart, which is checked on the
        // second item through CartStore.loadCart.
        mugRow.quantitySpinner.setSelection(3);
        CheckoutFixture.waitFor(() -> cart.priceEstimate != null);
        assertEquals(3, CartStore.loadCart(fixture.context).getItems().get(1).getQuantity());
        assertEquals("-$7.50", cart.textDiscount.getText().toString());
        // $74.96 − $7.50 = $67.46: the coupon stays applied and its discount grows with the total.
        assertEquals("$67.46", cart.textPrice.getText().toString());
    }

    @Test
    public void failedEstimateLeavesTheCouponUnappliedAndEndsTheProgress() throws Exception {
        fixture.storeCart(fixture.item(43, "CanvasWraps-8x10-075in", 1), fixture.item(186, "AccentMugs-Black", 1));
        final ActivityShoppingCart cart = Robolectric.buildActivity(ActivityShoppingCart.class).setup().get();
        // Waiting for progressCount to reach zero lets the initial loading finish before the
        // server goes down, so only the coupon request fails.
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

    @Test
    public void removeItemModeShowsDeleteAtTheRowStartAndDeletesTheItem() throws Exception {
        fixture.storeCart(fixture.item(43, "CanvasWraps-8x10-075in", 1), fixture.item(186, "AccentMugs-Black", 1));
        final ActivityShoppingCart cart = Robolectric.buildActivity(ActivityShoppingCart.class).setup().get();
        CheckoutFixture.waitFor(() -> cart.listView.getChildCount() > 0);
        ShoppingCartItemView row = (ShoppingCartItemView) cart.listView.getChildAt(0);
        Rect shown = new Rect(), content = new Rect(), delete = new Rect();
        row.getGlobalVisibleRect(shown);

        // normal mode: the whole content fills the row and covers the Delete
        row.contentView.getGlobalVisibleRect(content);
        row.deleteButton.getGlobalVisibleRect(delete);
        // In normal mode the content's visible rectangle equals the row's, and the Delete lies
        // inside it, covered by the content.
        assertEquals(shown, content);
        assertEquals(shown.width(), row.contentView.getWidth());
        assertTrue(content.contains(delete));

        // "Remove item": the Delete shows at the row's start, beside the content
        cart.buttonRemoveItem.performClick();
        CheckoutFixture.waitFor(() -> true);
        row.contentView.getGlobalVisibleRect(content);
        row.deleteButton.getGlobalVisibleRect(delete);
        // After the mode switch the Delete starts at the row's left edge, and the content begins
        // exactly where the Delete ends.
        assertEquals(shown.left, delete.left);
        assertEquals(delete.right, content.left);

        // tapping it and confirming removes the item
        View screen = cart.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Touch events at the Delete's centre go through hit testing on the decor view, so the tap
        // only reaches the button if it really sits at that spot; performClick would bypass that
        // check.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, delete.centerX(), delete.centerY(), 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, delete.centerX(), delete.centerY(), 0));
        CheckoutFixture.waitFor(() -> cart.getSupportFragmentManager().getFragments().size() > 0);
        ((ConfirmDialogFragment) cart.getSupportFragmentManager().getFragments().get(0)).upgradeButton.performClick();
        CheckoutFixture.waitFor(() -> cart.adapter.getCount() == 1);
        // The remaining item is product 186, so the deleted row was product 43.
        assertEquals(186, CartStore.loadCart(fixture.context).getItems().get(0).getProductId());
    }
}
