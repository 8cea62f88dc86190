/*
 * Tests the country and currency pickers against the local print API server. Each test starts from
 * a US/USD config with the cart, update task and API cache cleared. Choosing a currency must store
 * it in the config and reprice the stored cart through the background update task. Choosing a
 * country must store the country with its currency, which a newly opened currency screen then
 * reports. Both lists fill asynchronously, so the tests poll the main looper until the adapters
 * hold data.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import localserver.PrintApiServer;
import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.beans.CustomizeProduct;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.productvariants.ProductVariant;

@RunWith(RobolectricTestRunner.class)
public class CountryCurrencyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PrintApiServer server;

    @Before
    public void start() throws Exception {
        server = new PrintApiServer(0);
        server.useForSdk();
        CartStore.cart = null;
        Dialogs.updateTask = null;
        PrintApi.clearCache();
        PIOConfig config = new PIOConfig();
        config.setRecipeID("recipe");
        config.setCountryCode("US");
        config.setCurrencyCode("USD");
        PIO.setConfig(app, config);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject get(String path) throws Exception {
        try (InputStream in = new URL(server.getApiUrl() + path).openStream()) {
            // Reads the whole body with readAllBytes and parses it as one UTF-8 JSON object.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Fails through assertTrue once 10000 ms have passed, polling every 10 ms. Unlike
     * CheckoutFixture.waitFor, it does not idle again after the condition holds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("condition not reached", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void choosingAnotherCurrencyStoresItAndRepricesTheCart() throws Exception {
        // a mug in the cart at an old price
        JSONObject product = get("products?languageCode=en").getJSONArray("Products").getJSONObject(2);
        ProductVariant variant = new ProductVariant(get("productvariants?productId=186").getJSONArray("ProductVariants").getJSONObject(0));
        CustomizeProduct customizeProduct = new CustomizeProduct(ResponseParsers.productBuildInfoParser
                .parse(get("productbuildinfo?sku=" + variant.getSku()).toString()).getOptions().get(0));
        ShoppingCart cart = new ShoppingCart();
        // Priced at 1.0 rather than the variant's price, so the final assertion can tell a
        // repriced item from the original.
        cart.addItem(new CartItem(Product.fromJsonObj(product), variant, customizeProduct, "", 1, 1.0, 1));
        CartStore.saveCart(app, cart);

        final ActivityCurrency screen = Robolectric.buildActivity(ActivityCurrency.class).setup().get();
        final ListView list = screen.listView;
        // The test waits until all four currencies are listed before searching among them.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        int euro = 0;
        // Walks the adapter up to the EUR entry; that position is then clicked.
        while (!"EUR".equals(((Currency) list.getAdapter().getItem(euro)).getCode())) {
            euro++;
        }
        // a price refresh already running (the screen's start) would take in the change of currency
        waitFor(() -> Dialogs.updateTask == null || Dialogs.updateTask.isDone());
        // Position and id are both the EUR index.
        list.performItemClick(null, euro, euro);
        waitFor(screen::isFinishing);
        // The choice starts a new refresh; the stored cart is read only after that refresh has
        // ended.
        waitFor(() -> Dialogs.updateTask == null || Dialogs.updateTask.isDone());

        assertEquals("EUR", screen.getSelectedCurrency().getCode());
        assertEquals("EUR", PIO.getRestoredPIOConfig(app).getCurrencyCode());
        // The expected price is the server's quote for the same first variant of product 186 in
        // EUR, compared within 0.001.
        ProductVariant inEuro = new ProductVariant(get("productvariants?productId=186&currencyCode=EUR")
                .getJSONArray("ProductVariants").getJSONObject(0));
        assertEquals(inEuro.getPriceInfo().getPrice(), CartStore.loadCart(app).getItems().get(0).getPrice(), 0.001);
    }

    @Test
    public void choosingACountryStoresItWithItsCurrency() throws Exception {
        final ActivityCountry screen = Robolectric.buildActivity(ActivityCountry.class).setup().get();
        final ListView list = screen.listView;
        // At least two entries are needed, because the order check below compares entries 0 and 1.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        int germany = 0;
        while (!"DE".equals(((Country) list.getAdapter().getItem(germany)).getCode())) {
            germany++;
        }
        // sorted by name
        assertTrue(((Country) list.getAdapter().getItem(0)).getName()
                .compareTo(((Country) list.getAdapter().getItem(1)).getName()) < 0);
        // Clicking Germany both stores the country and closes the screen.
        list.performItemClick(null, germany, germany);
        waitFor(screen::isFinishing);

        // A new currency screen reads the stored choice, so its selections show what the country
        // click persisted.
        ActivityCurrency next = Robolectric.buildActivity(ActivityCurrency.class).setup().get();
        assertEquals("DE", next.getSelectedCountry().getCode());
        assertEquals("EUR", next.getSelectedCountry().getCurrency().getCode());
        assertEquals("EUR", next.getSelectedCurrency().getCode());
    }
}
