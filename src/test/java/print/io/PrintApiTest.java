package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Collections;

import localserver.PrintApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import print.io.beans.Product;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.response.OrderDetailsResponse;
import print.io.beans.response.PlaceOrderResponse;
import print.io.beans.response.PriceEstimateResponse;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ValidateAddressResponse;

/** PrintApi's calls from a real SDK screen, against the local print API server. */
@RunWith(RobolectricTestRunner.class)
public class PrintApiTest {

    private PrintApiServer server;
    private TaskOwner owner;

    /** Records what reaches the caller. */
    static class Result<T> extends ResponseCallback<T> {
        T response;
        boolean failed;

        @Override
        public void onResponse(T response) {
            this.response = response;
        }

        @Override
        public void onError() {
            failed = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new PrintApiServer(0);
        server.useForSdk();
        PrintApi.clearCache();
        PIOConfig config = new PIOConfig();
        config.setRecipeID("test-recipe");
        PIO.setConfig(RuntimeEnvironment.getApplication(), config);
        owner = Robolectric.buildActivity(ActivityAbout.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the UI thread until the callback has its answer (10 s at most). */
    private static <T> Result<T> await(Result<T> result) throws InterruptedException {
        for (int i = 0; i < 1000 && result.response == null && !result.failed; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    private Order order(int quantity) {
        Address address = new Address("Ann", "Lee", "1 Main St", "", "San Francisco", "CA", "US", "94103", false,
                "5550100", "ann@example.com");
        return Order.createOrder(Collections.singletonList(new OrderItem("CanvasWraps-8x10-075in", quantity,
                "Canvas Wraps", "Single", 29.99)), Collections.<String>emptyList(), address, "USD", true);
    }

    @Test
    public void productsComeWithTheirCategories() throws Exception {
        Result<ProductsResponse> products = new Result<>();
        PrintApi.getAllProducts(owner, products);
        await(products);

        Product canvas = Product.findById(products.response.getProducts(), 43);
        assertEquals("Canvas Wraps", canvas.getName());
        assertEquals("Home Decor", canvas.getCategories().get(0).getName());
    }

    @Test
    public void aSecondProductsCallIsServedFromTheCache() throws Exception {
        Result<ProductsResponse> first = new Result<>();
        PrintApi.getAllProducts(owner, first);
        await(first);
        server.stop();

        Result<ProductsResponse> second = new Result<>();
        PrintApi.getAllProducts(owner, second);

        assertEquals(first.response.getProducts().size(), await(second).response.getProducts().size());
    }

    @Test
    public void variantsAndBuildInfoOfAProduct() throws Exception {
        Result<ProductVariantsResponse> variants = new Result<>();
        PrintApi.getProductVariants(43, owner, variants);
        String sku = await(variants).response.getProductVariants().get(0).getSku();
        Result<ProductBuildInfoResponse> buildInfo = new Result<>();
        PrintApi.getProductBuildInfo(sku, owner, buildInfo);

        assertEquals("CanvasWraps-8x10-075in", sku);
        assertEquals(2, variants.response.getProductOptions().size());
        assertEquals(3, await(buildInfo).response.getOptions().get(0).spaceResponses.get(0).layerResponses.size());
    }

    @Test
    public void thePriceEstimateFollowsTheQuantity() throws Exception {
        Result<PriceEstimateResponse> one = new Result<>();
        Result<PriceEstimateResponse> three = new Result<>();
        final boolean[] batchDone = {false};
        ApiBatch batch = new ApiBatch(owner) {
            @Override
            public void onFinish() {
                batchDone[0] = true;
            }

            @Override
            public void onCancel() {
            }
        };
        PrintApi.getPriceEstimateWithInterceptor(order(1), batch, owner, one);
        PrintApi.getPriceEstimateWithInterceptor(order(3), batch, owner, three);
        batch.start();

        assertEquals(29.99, await(one).response.getItems().getPrice(), 0.001);
        assertEquals(89.97, await(three).response.getItems().getPrice(), 0.001);
        assertTrue(batchDone[0]);
    }

    @Test
    public void anAddressWithAnUnknownPostalCodeFailsValidation() throws Exception {
        Result<ValidateAddressResponse> validation = new Result<>();
        PrintApi.validateAddress(new Address("Ann", "Lee", "1 Main St", "", "San Francisco", "CA", "US", "941",
                false, "", ""), owner, validation);

        assertFalse(await(validation).response.isValid());
        assertEquals("The postal code does not exist", validation.response.getReason());
    }

    @Test
    public void aPlacedOrderIsReadBack() throws Exception {
        Result<PlaceOrderResponse> placed = new Result<>();
        PrintApi.placeOrder(order(2), owner, placed);
        String id = await(placed).response.getId();
        Result<OrderDetailsResponse> details = new Result<>();
        PrintApi.getOrderDetails(id, owner, details);

        assertFalse(placed.response.isHadError());
        assertTrue(await(details).response.isValidOrderId());
        assertEquals(id, details.response.getId());
        assertEquals(2, details.response.getItems().get(0).getQuantity());
        assertEquals("Canvas Wraps", details.response.getItems().get(0).getProductName());
    }

    @Test
    public void aFailedResponseReachesOnError() throws Exception {
        Result<ProductVariantsResponse> variants = new Result<>();
        PrintApi.getProductVariants(999, owner, variants);

        assertTrue(await(variants).failed);
        assertEquals(404, variants.responseCode);
    }
}
