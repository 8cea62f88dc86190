/*
 * Sets up and tears down the environment the checkout tests share. A local print API server is
 * handed to the SDK, static SDK state is reset to empty, and the store is opened from the host
 * app's main screen. Tests then build cart items from the server's own catalog with item, persist
 * them with storeCart, and poll the main looper with waitFor while background work finishes. stop
 * must run after every test, since the static fields it resets outlive the test instance.
 */
package print.io;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import app.sharing.ShareUtils;
import de.vellalia.deeparteffects.app.MainActivity;
import localserver.PrintApiServer;
import print.io.beans.CustomizeProduct;
import print.io.beans.GenericPhoto;
import print.io.beans.Product;
import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.producttemplate.Layer;
import print.io.beans.producttemplate.LayerImageContainer;
import print.io.beans.producttemplate.Space;
import print.io.beans.productvariants.ProductVariant;

/** The local print API server, the host app's store start (config) and a cart of catalog products. */
class CheckoutFixture {

    final Context context = RuntimeEnvironment.getApplication();
    final PrintApiServer server;
    /**
     * Captured by the field initializer, before the constructor opens the store, so stop can
     * restore whatever default uncaught-exception handler was installed before any SDK screen ran.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();

    CheckoutFixture() throws Exception {
        this(new PrintApiServer(0));
    }

    CheckoutFixture(PrintApiServer server) throws Exception {
        this.server = server;
        // The server is handed to the SDK first. The cart, config, dialog tasks and cached API
        // answers are cleared before the store opens, so nothing from a previous test is loaded.
        server.useForSdk();
        CartStore.cart = null;
        PIO.config = null;
        Dialogs.updateTask = null;
        Dialogs.pendingTask = null;
        PrintApi.clearCache();
        // the host app opens the store from its launcher, as its "Print" does
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null first argument opens the store without a passed-in picture; SelectPhotosTest
        // passes a content URI string in that place.
        ShareUtils.openStore(null, host, FirebaseAnalytics.getInstance(host));
    }

    /** Stops the server; the screens left open leave no crash handler, cached
     * answers, chosen photos or cart behind for later tests. */
    void stop() {
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        CrashReporter.activityCount = 0;
        CrashReporter.currentActivity = null;
        PrintApi.clearCache();
        // The update task is cancelled before its field is cleared; only dropping the reference
        // would leave the task running.
        ViewUtils.cancelTask(Dialogs.updateTask);
        Dialogs.updateTask = null;
        Dialogs.cancelPendingUpload();
        // Selected photos are cleared by context, as they are held apart from the screens.
        ViewUtils.clearSelectedPhotos(context);
        CartStore.cart = null;
    }

    JSONObject get(String path) throws Exception {
        // The path is appended to the server's API URL as given. The whole body is read into
        // memory, decoded as UTF-8 and parsed as one JSON object.
        try (InputStream in = new URL(server.getApiUrl() + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(out.toString(StandardCharsets.UTF_8.name()));
        }
    }

    /** A cart item of the catalog's product and sku, its image layers holding a local photo. */
    CartItem item(int productId, String sku, int quantity) throws Exception {
        // Both lookups scan the whole array and keep the last match. When no entry matches,
        // product or variant stays null and is passed on as null.
        JSONArray products = get("products?languageCode=en").getJSONArray("Products");
        JSONObject product = null;
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getInt("Id") == productId) {
                product = products.getJSONObject(i);
            }
        }
        JSONArray variants = get("productvariants?productId=" + productId).getJSONArray("ProductVariants");
        JSONObject variant = null;
        for (int i = 0; i < variants.length(); i++) {
            if (variants.getJSONObject(i).getString("Sku").equals(sku)) {
                variant = variants.getJSONObject(i);
            }
        }
        // The first build option of the sku's build info becomes the layout that the item
        // customizes.
        CustomizeProduct customizeProduct = new CustomizeProduct(ResponseParsers.productBuildInfoParser
                .parse(get("productbuildinfo?sku=" + sku).toString()).getOptions().get(0));
        // One file per sku in the cache directory, holding a short text; the layers only use its
        // path.
        File photo = new File(context.getCacheDir(), "photo-" + sku + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(("jpeg of " + sku).getBytes(StandardCharsets.UTF_8));
        }
        for (Space space : customizeProduct.getSpaces()) {
            for (Layer layer : space.getLayers()) {
                // Only image layers get a container with the photo; other layer types keep what
                // the build info gave them.
                if (layer.getType() == Layer.LayerType.IMAGE) {
                    LayerImageContainer container = new LayerImageContainer();
                    container.photoData = new GenericPhoto(photo.getPath(), photo.getPath(), 1000, 800, false, 0, 0);
                    layer.setContainer(container);
                }
            }
        }
        ProductVariant productVariant = new ProductVariant(variant);
        // The item carries the variant's current price from the server, so a price check against
        // the catalog matches it.
        return new CartItem(Product.fromJsonObj(product), productVariant, customizeProduct, "", quantity,
                productVariant.getPriceInfo().getPrice(), 1);
    }

    void storeCart(CartItem... items) {
        // A new cart holding only the given items, added in argument order, is saved for the SDK
        // to load.
        ShoppingCart cart = new ShoppingCart();
        for (CartItem item : items) {
            cart.addItem(item);
        }
        CartStore.saveCart(context, cart);
    }

    /** Runs the main looper until the condition holds (at most ten seconds). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10000 ms. Each pass idles the main looper, then sleeps 10 ms so
        // background threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // An AssertionError rather than a silent return, so a test never goes on with its
                // condition unmet.
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds runs the tasks posted in that same pass, such as
        // a screen's reaction to a result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
