/*
 * End-to-end checkout tests against a local print API server that serves an edited copy of the
 * stub catalog from a temporary folder, with one saved shipping address. Each test drives the real
 * screens: open and openScreen wait for the next started activity of a given class and build it
 * from that intent, reachPayment walks from the cart to the payment screen checking the review
 * totals, and payPalScreen finds the PayPal intent to answer with a paid or cancelled result. The
 * checks then read the server's stored order, the local order and cart stores, and the text the
 * order screens show.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.TestPayments;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import localserver.PrintApiServer;
import print.io.beans.Currency;
import print.io.beans.producttemplate.Layer;
import print.io.beans.productvariants.Address;

@RunWith(RobolectricTestRunner.class)
public class CheckoutFlowTest {

    /**
     * Gives each test the app context, the running server and cart-building helpers; tearDown
     * stops it.
     */
    private CheckoutFixture fixture;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // the local catalog, the mug holding two pictures
        JSONObject catalog = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/localserver/catalog.json")), "UTF-8"));
        JSONArray products = catalog.getJSONArray("Products");
        for (int i = 0; i < products.length(); i++) {
            // Only product 186 is changed: its first build option's first space gets one more
            // layer than the stub file gives it.
            if (products.getJSONObject(i).getInt("Id") == 186) {
                JSONArray layers = products.getJSONObject(i).getJSONArray("BuildOptions").getJSONObject(0)
                        .getJSONArray("Spaces").getJSONObject(0).getJSONArray("Layers");
                // The layer at index 1 is copied through toString so the appended layer is a
                // separate object; putting the same JSONObject would share it, and setting the new
                // Id would rename the original layer too.
                layers.put(new JSONObject(layers.getJSONObject(1).toString()).put("Id", "0D141"));
            }
        }
        // The edited catalog goes into the temporary folder, whose root is handed to the server,
        // so the stub file on disk is left as it was.
        Files.write(tmp.newFile("catalog.json").toPath(), catalog.toString().getBytes("UTF-8"));
        fixture = new CheckoutFixture(new PrintApiServer(0, tmp.getRoot()));
        // Exactly one saved address; reachPayment waits for the address list to count one and
        // picks entry 0.
        AddressStore.saveShippingAddresses(fixture.context, Arrays.asList(new Address("Ada", "Lovelace",
                "1 Market St", "", "San Francisco", "CA", "US", "94103", false, "4155550100", "ada@example.com")));
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    /** The screen the activity starts next (other started intents are passed over), created and shown. */
    private static <T extends Activity> T open(final Activity from, Class<T> screen) throws Exception {
        return openScreen(from, screen).get();
    }

    /**
     * Polls until a started intent names the wanted class; each getNextStartedActivity call
     * removes an intent from the queue, so screens started earlier for other classes are dropped
     * along the way. The matching intent is built into the activity and taken through setup
     * (create, start, resume), and the controller is returned so callers can pause and resume it
     * later.
     */
    private static <T extends Activity> ActivityController<T> openScreen(final Activity from, Class<T> screen) throws Exception {
        final Intent[] next = new Intent[1];
        CheckoutFixture.waitFor(() -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null && screen.getName().equals(next[0].getComponent().getClassName());
        });
        return Robolectric.buildActivity(screen, next[0]).setup();
    }

    /** Cart -> address chosen -> shipment review (its groups, shipping, tax and total) -> payment screen, as the user goes. */
    private ActivityPaymentMethod reachPayment(int groups, String shipping, String tax, String total) throws Exception {
        // A fresh cart screen loads the stored cart; checkout is pressed only once its adapter
        // exists.
        final ActivityShoppingCart cart = Robolectric.buildActivity(ActivityShoppingCart.class).setup().get();
        CheckoutFixture.waitFor(() -> cart.adapter != null);
        cart.onClickCheckout(null);
        final ActivityChooseShippingAddress choose = open(cart, ActivityChooseShippingAddress.class);
        // A count of one means the saved address has loaded, so entry 0 is that address.
        CheckoutFixture.waitFor(() -> choose.adapter != null && choose.adapter.getCount() == 1);
        choose.onContentClick(choose.addresses.get(0));
        final ActivityShipmentReview review = open(choose, ActivityShipmentReview.class);
        // Both the shipment groups and the price estimate must have arrived before the shown
        // totals can be compared.
        CheckoutFixture.waitFor(() -> review.shipmentGroups != null && review.priceEstimateResponse != null);
        // the server ships each product on its own: a group each, their shipping and the CA tax in the total
        assertEquals(groups, review.shipmentGroups.size());
        assertEquals(shipping, review.shippingPriceView.getText().toString());
        assertEquals(tax, review.taxPriceView.getText().toString());
        assertEquals(total, review.orderTotalView.getText().toString());
        Thread.sleep(1000); // a tap within a second of the last one is ignored
        review.onClickPlaceOrder(new android.view.View(review));
        return open(review, ActivityPaymentMethod.class);
    }

    /** The PayPal payment screen the payment screen started for its result. */
    private static Intent payPalScreen(Activity payment) {
        // Drains the for-result queue until it reaches the PayPal activity's intent, passing over
        // any other screen the payment screen started for a result.
        Intent started;
        do {
            started = shadowOf(payment).getNextStartedActivityForResult().intent;
        } while (!PaymentActivity.class.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    @Test
    public void printedPictureAndAPhonePhotoAreUploadedWithThePaidOrderAndListedInPastOrders() throws Exception {
        // from the launcher's Print with the host's picture: a mug, that picture and a phone photo on it
        File picture = new File(fixture.context.getFilesDir(), "picture.png");
        // The host's picture is a 1700 by 1700 PNG in the app's files directory, handed over below
        // as a URI made from its path.
        ImageIO.write(new BufferedImage(1700, 1700, BufferedImage.TYPE_INT_RGB), "png", picture);
        // Registers the fake media provider first so the phone photo inserted next can be found
        // through MediaStore.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        Uri phonePhoto = SelectPhotosTest.insertPicture("7", "phone.png", 1600, 1600);
        ActivityProductsV2 products = StartTest.loadedProducts(StartTest.printPicture(Uri.parse(picture.getPath())));
        // Position and id 2 tap the third cell of the products grid.
        products.productsGridView.performItemClick(null, 2, 2);
        final ActivityProductDetails product = open(products, ActivityProductDetails.class);
        CheckoutFixture.waitFor(() -> product.dataFetched);
        product.createItButton.performClick();
        final ActivitySelectPhotos select = open(product, ActivitySelectPhotos.class);
        // The second cell is clicked only once the grid counts two, because clicking position 1
        // earlier would reach past the last cell.
        CheckoutFixture.waitFor(() -> SelectPhotosTest.gridCount(select) == 1);
        GridView grid = (GridView) select.findViewById(R.id.gridview_photos);
        SelectPhotosTest.click(grid, 0);
        CheckoutFixture.waitFor(() -> SelectPhotosTest.gridCount(select) == 2);
        SelectPhotosTest.click(grid, 1);
        select.onClickNext(null);
        final ActivityCustomizeProduct customize = open(select, ActivityCustomizeProduct.class);
        CheckoutFixture.waitFor(() -> customize.layoutPopulator != null && customize.layoutPopulator.getView() != null);
        // The random button places the chosen photos; the wait ends when every image layer has a
        // bitmap, including the layer copied in setUp.
        customize.layoutPopulator.getView().findViewById(R.id.button_random).performClick();
        CheckoutFixture.waitFor(() -> customize.getCustomizeProductView().getSpace().getLayers().stream()
                .allMatch(layer -> layer.getType() != Layer.LayerType.IMAGE || CustomizeProductTest.placed(layer)));
        customize.onClickOrder(customize.findViewById(R.id.relativelayout_shopping_cart));
        CheckoutFixture.waitFor(customize::isFinishing);

        // One shipment group; the total $21.25 less $4.99 shipping and $1.27 tax leaves $14.99 for
        // the items.
        final ActivityPaymentMethod payment = reachPayment(1, "$4.99", "$1.27", "$21.25");
        Thread.sleep(1000); // a tap within a second of the last one is ignored
        payment.onClickPay(payment.findViewById(R.id.button_pay_pal));
        Intent payPal = payPalScreen(payment);
        // Answering the PayPal intent with PAID and its paid data is what takes the payment screen
        // on to the order-completed screen.
        shadowOf(payment).receiveResult(payPal, TestPayments.PAID, TestPayments.paidResult(payPal));
        final ActivityOrderCompleted completed = open(payment, ActivityOrderCompleted.class);
        CheckoutFixture.waitFor(() -> completed.dataFetched);
        // The ORDER_ID extra keys the server lookup here and the order-status search further down.
        String orderId = completed.getIntent().getStringExtra("ORDER_ID");
        JSONObject order = fixture.server.getOrder(orderId);
        // Exactly one order is recorded on the device.
        assertEquals(1, OrderStore.getOrders(fixture.context).size());

        // the order the server stored: the mug's uploaded preview, and the storage's copies of both photos
        JSONObject image = order.getJSONArray("Items").getJSONObject(0).getJSONArray("Images").getJSONObject(0);
        // The item's image URL must point at the local server, so the preview was uploaded there.
        assertTrue(image.getString("Url").startsWith(fixture.server.getBaseUrl()));
        Set<ByteBuffer> uploaded = new HashSet<>();
        // Only commands whose args url is on the server count; optString gives "" for a command
        // without a url, which fails startsWith and is skipped. Bytes are wrapped in ByteBuffer
        // because ByteBuffer equality compares contents, while two byte arrays are equal only if
        // they are the same array.
        JSONArray commands = new JSONObject(image.getString("ImgManip")).getJSONArray("commands");
        for (int i = 0; i < commands.length(); i++) {
            String url = commands.getJSONObject(i).getJSONObject("args").optString("url");
            if (url.startsWith(fixture.server.getBaseUrl())) {
                uploaded.add(ByteBuffer.wrap(new URL(url).openStream().readAllBytes()));
            }
        }
        // The uploaded set must match the bytes of exactly the two source photos: a missing
        // upload, an extra one or an altered file makes the sets differ.
        assertEquals(new HashSet<>(Arrays.asList(ByteBuffer.wrap(Files.readAllBytes(picture.toPath())),
                ByteBuffer.wrap(fixture.context.getContentResolver().openInputStream(phonePhoto).readAllBytes()))), uploaded);

        ActivityPastOrders past = Robolectric.buildActivity(ActivityPastOrders.class).setup().get();
        // textOf gathers every TextView's text under the past-orders container, and the new order
        // id must be among it.
        assertTrue(textOf(past.findViewById(R.id.order_items_container)).contains(orderId));

        // the order looked up by its id: its items and statuses from the server
        ActivityOrderStatus status = Robolectric.buildActivity(ActivityOrderStatus.class).setup().get();
        ((EditText) status.findViewById(R.id.edittext_order_id)).setText(orderId);
        // openScreen is used instead of open so the details controller is kept for the pause and
        // resume around the currency change.
        status.onClickViewOrderStatus(null);
        ActivityController<ActivityOrderDetails> detailsScreen = openScreen(status, ActivityOrderDetails.class);
        final ActivityOrderDetails details = detailsScreen.get();
        CheckoutFixture.waitFor(() -> details.dataFetched);
        // One child view per item of the stored order.
        assertEquals(order.getJSONArray("Items").length(), details.orderItemsContainer.getChildCount());
        String shown = textOf(details.orderItemsContainer);
        assertTrue(shown.contains(order.getJSONArray("Items").getJSONObject(0).getString("ProductName")));
        assertTrue(shown.contains("Received"));

        // euros chosen on the currency screen: back on the details, the refetched items are listed once
        detailsScreen.pause();
        // Details was paused first, so the resume below runs it as if returning from the currency
        // screen.
        final ActivityCurrency currency = Robolectric.buildActivity(ActivityCurrency.class).setup().get();
        CheckoutFixture.waitFor(() -> currency.listView.getAdapter() != null && currency.listView.getAdapter().getCount() > 1);
        int euro = 0;
        // Linear search for the position of the EUR entry; the adapter's items are Currency
        // objects.
        while (!"EUR".equals(((Currency) currency.listView.getAdapter().getItem(euro)).getCode())) {
            euro++;
        }
        // The tap is made only once Dialogs.updateTask is absent or done.
        CheckoutFixture.waitFor(() -> Dialogs.updateTask == null || Dialogs.updateTask.isDone());
        currency.listView.performItemClick(null, euro, euro);
        CheckoutFixture.waitFor(currency::isFinishing);
        detailsScreen.resume();
        // Right after resume, dataFetched is false, showing that the currency change started a new
        // fetch. After it ends the child count still equals the item count, so the refetched rows
        // replaced the old ones instead of being added to them.
        assertFalse(details.dataFetched);
        CheckoutFixture.waitFor(() -> details.dataFetched);
        assertEquals(order.getJSONArray("Items").length(), details.orderItemsContainer.getChildCount());
    }

    @Test
    public void cancelledPaymentLeavesTheCartAsItWas() throws Exception {
        // Canvas with quantity 1 and mugs with quantity 2 are stored straight into the cart,
        // without the customize screens.
        fixture.storeCart(fixture.item(43, "CanvasWraps-8x10-075in", 1), fixture.item(186, "AccentMugs-Black", 2));
        // The cart's JSON before paying is the baseline compared at the end.
        String before = CartStore.loadCart(fixture.context).toJson();
        // Two products give two groups; $76.05 less $10.98 shipping and $5.10 tax leaves $59.97
        // for the items.
        final ActivityPaymentMethod payment = reachPayment(2, "$10.98", "$5.10", "$76.05");
        Thread.sleep(1000); // a tap within a second of the last one is ignored
        payment.onClickPay(payment.findViewById(R.id.button_pay_pal));
        shadowOf(payment).receiveResult(payPalScreen(payment), Activity.RESULT_CANCELED, null);
        // Waits for Dialogs' pending task to finish, so the checks below see the state after the
        // cancellation was handled.
        CheckoutFixture.waitFor(() -> Dialogs.getPendingTask().getStatus() == android.os.AsyncTask.Status.FINISHED);
        // startedScreens drains what the payment screen started; the order-completed screen must
        // not be among it.
        assertFalse(startedScreens(payment).contains(ActivityOrderCompleted.class.getName()));
        assertEquals(before, CartStore.loadCart(fixture.context).toJson());
        assertTrue(OrderStore.getOrders(fixture.context).isEmpty());
        // The server holds no order under this id.
        assertEquals(null, fixture.server.getOrder("PIO-1001"));
    }

    @Test
    public void unknownOrderIdIsReported() throws Exception {
        ActivityOrderStatus status = Robolectric.buildActivity(ActivityOrderStatus.class).setup().get();
        ((EditText) status.findViewById(R.id.edittext_order_id)).setText("PIO-9999");
        status.onClickViewOrderStatus(null);
        // A toast is the only feedback, so the test waits until one appears before reading it.
        CheckoutFixture.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(status.getString(R.string.no_orders_with_entered_order_id), ShadowToast.getTextOfLatestToast());
        assertFalse(startedScreens(status).contains(ActivityOrderDetails.class.getName()));
    }

    /**
     * Empties the activity's queue of started intents and returns their class names in start
     * order; intents already taken from the queue are not seen again.
     */
    private static List<String> startedScreens(Activity activity) {
        List<String> screens = new ArrayList<>();
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            screens.add(started.getComponent().getClassName());
        }
        return screens;
    }

    /**
     * Joins the text of every TextView under view, depth first in child order, each followed by a
     * newline; other leaf views add nothing. For example, a layout holding TextViews "A" and "B"
     * gives "A\nB\n".
     */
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
