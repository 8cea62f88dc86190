/*
 * Thread that refreshes the prices of the stored cart. run goes on only when the cart has items
 * and the saved refresh time is more than REFRESH_INTERVAL_MILLIS old. It then fetches the
 * variants of each distinct product once, synchronously on this thread. It updates each item's
 * price by SKU, removes items without a matching variant, and saves the cart and time only when no
 * request failed. Afterwards it marks the run done, hands the three flags to the registered
 * callbacks and finally tells onFinished. The callbacks lock joins registration and the switch to
 * done into one step.
 */
package print.io;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;
import print.io.beans.productvariants.ProductVariant;
import print.io.beans.response.ProductVariantsResponse;

/**
 * Background refresh of the cart prices (a price task despite its name): fetches the variants of every
 * product in the cart, takes each item's price from its variant, drops items whose variant is gone,
 * saves the cart and tells the callbacks. A refresh within the last ten minutes is not repeated.
 */
public class SideMenuListener extends Thread {

    public interface Callback {
        void onResult(boolean connectionError, boolean pricesError, boolean itemsRemoved);
    }

    /**
     * 10 minutes in milliseconds, i.e. 600000.
     */
    public static final long REFRESH_INTERVAL_MILLIS = 10 * 60 * 1000;

    public final Context context;
    public final ResultCallback2 onFinished;
    public final List<Callback> callbacks = new ArrayList<Callback>();
    /**
     * volatile so isDone on another thread sees the switch. The flags are written before done is
     * set under the lock, so a late addCallback reads their final values.
     */
    public volatile boolean done;
    public boolean connectionError, pricesError, itemsRemoved;

    public SideMenuListener(Context context, ResultCallback2 onFinished) {
        this.context = context.getApplicationContext();
        this.onFinished = onFinished;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * A callback added after the refresh has finished hears its result at once.
     */
    public void addCallback(Callback callback) {
        // A null callback is ignored.
        if (callback != null) {
            synchronized (callbacks) {
                // Checking done and adding under the lock run uses for its switch means each
                // callback is told exactly once: either it is in run's copy or it sees done.
                if (!done) {
                    callbacks.add(callback);
                    return;
                }
            }
            // A late callback runs on the caller's thread, outside the lock.
            callback.onResult(connectionError, pricesError, itemsRemoved);
        }
    }

    @Override
    public void run() {
        SharedPreferences preferences = ViewUtils.getPreferences(context);
        ShoppingCart cart = CartStore.getCart(context);
        // The default of 0 makes a cart that was never refreshed count as stale.
        long lastUpdate = preferences.getLong("LAST_SHOPPING_CART_PRICES_UPDATE_TIME", 0);
        if (!cart.getItems().isEmpty() && System.currentTimeMillis() - lastUpdate > REFRESH_INTERVAL_MILLIS) {
            PIOConfig config = PIO.getRestoredPIOConfig(context);
            String language = preferences.getString("LANGUAGE", Locale.getDefault().getLanguage());
            Map<Integer, List<ProductVariant>> variants = new HashMap<Integer, List<ProductVariant>>();
            // Iterates over a copy because removeItem changes the cart's item list inside the
            // loop.
            for (CartItem item : new ArrayList<CartItem>(cart.getItems())) {
                // An interrupt ends the run without saving, without the callbacks and without
                // onFinished.
                if (isInterrupted()) {
                    return;
                }
                // The map caches variants per product id, so two items of one product cost one
                // request.
                if (!variants.containsKey(item.getProductId())) {
                    VariantsRequest request = new VariantsRequest();
                    RequestFactory.productVariantsRequest(item.getProductId(), config.getRecipeID(), PrintApi.getApiKey(config),
                            language, config.isAllProductsAndVariants(), request).run();
                    // connected separates a failed connection from a failed answer, so exactly one
                    // of the two error flags is set. break leaves the remaining items unpriced.
                    if (!request.success) {
                        connectionError = !request.connected;
                        pricesError = request.connected;
                        break;
                    }
                    variants.put(item.getProductId(), request.result.getProductVariants());
                }
                // The item's stored variant SKU is looked up in its product's fresh variant list;
                // no match means the variant is gone.
                ProductVariant variant = ProductVariant.findBySku(variants.get(item.getProductId()), item.getProductVariant().getSku());
                if (variant == null) {
                    cart.removeItem(item);
                    itemsRemoved = true;
                } else {
                    item.setPrice(variant.getPriceInfo().getPrice());
                }
            }
            // The time is written only after a full success, so a failed refresh is tried again on
            // the next run regardless of the interval.
            if (!connectionError && !pricesError) {
                CartStore.saveCart(context, cart);
                preferences.edit().putLong("LAST_SHOPPING_CART_PRICES_UPDATE_TIME", System.currentTimeMillis()).commit();
            }
        }
        // Interrupted after the work, the cart may already be saved, but nobody is told.
        if (isInterrupted()) {
            return;
        }
        List<Callback> toNotify;
        // Callbacks are copied under the lock and called outside it, so a slow callback cannot
        // block addCallback.
        synchronized (callbacks) {
            done = true;
            toNotify = new ArrayList<Callback>(callbacks);
        }
        for (Callback callback : toNotify) {
            callback.onResult(connectionError, pricesError, itemsRemoved);
        }
        // onFinished also gets true when the refresh was skipped, because the cart was empty or
        // refreshed recently.
        onFinished.onComplete(!connectionError && !pricesError);
    }

    /**
     * One variants request, run on the refresh thread.
     */
    public static class VariantsRequest extends RequestHandler<ProductVariantsResponse> {

        /**
         * The lifecycle hooks stay empty because run reads success, connected and result directly
         * once run() returns.
         */
        public VariantsRequest() {
            setDeserializer(ResponseParsers.productVariantsParser);
            setTag("getProductVariants");
        }

        @Override
        public void onPrepare() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onLoaded() {
        }
    }
}
