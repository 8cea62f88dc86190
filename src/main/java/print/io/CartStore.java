/*
 * Keeps one process-wide shopping cart. The cart is loaded lazily from PIOCart.json, and each save
 * writes it back and records a change timestamp in preferences. getCart and saveCart synchronize
 * on the class. loadCart throws away a cart whose timestamp is more than 30 days old before it
 * reads the file.
 */
package print.io;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import java.util.Calendar;

import print.io.beans.cart.ShoppingCart;

/**
 * Store for shopping cart instance. Used to load shopping cart
 * from a file and persist the instance.
 */
public class CartStore {
	public final static Logger logger = new Logger(new Class[]{CartStore.class});
	/**
	 * 30 days is 2,592,000,000 ms; the long suffixes keep this product from overflowing int.
	 */
	private final static long MONTH_IN_MILLIS = 30L * 24L * 60L * 60L * 1000L;

	public static ShoppingCart cart;

	public synchronized static ShoppingCart getCart(Context context) {
		if (cart == null){
			cart = loadCart(context);
		}
		return cart;
	}

	public synchronized static void saveCart(Context context, ShoppingCart cart) {
		CartStore.cart = cart;
		// A null cart is written as an empty file, which loadCart later treats as no saved cart.
		String json = (cart == null ? "" : cart.toJson());
		boolean saved = FileUtils.writeFile(context, "PIOCart.json", json);
		logger.info("Shopping cart saved to disk " + (saved ? "successfully." : "unsuccessfully."));

		Editor preferences = null;
		// The timestamp is kept only for a cart that has items, so an empty or null cart never
		// expires.
		if (CartStore.cart != null && ViewUtils.isNotEmpty(CartStore.cart.getItems())){
			preferences = ViewUtils.getPreferences(context).edit().putLong("SHOPPING_CART_CHANGE_DATE", Calendar.getInstance().getTimeInMillis());
		}
		else{
			preferences = ViewUtils.getPreferences(context).edit().remove("SHOPPING_CART_CHANGE_DATE");
		}
		preferences.commit();
	}

	public static ShoppingCart loadCart(Context context) {
		long now = Calendar.getInstance().getTimeInMillis();
		// With no stored timestamp the default is now, so the expiry test below cannot pass.
		long lastModifiedTime = ViewUtils.getPreferences(context).getLong("SHOPPING_CART_CHANGE_DATE",
				now);
		if (now > (lastModifiedTime + MONTH_IN_MILLIS)) {
			// Overwrites both the file and the cached cart with an empty cart, so the read below
			// loads that empty cart.
			saveCart(context, new ShoppingCart());
			logger.info("Shopping cart cleared as it has not been modified for long time.");
		}

		String json = FileUtils.readFile(context, "PIOCart.json");
		if (StringUtils.isNotBlank(json)) {
			ShoppingCart cart = ShoppingCart.fromJson(json);

			if (cart != null) {
				logger.info("Shopping cart loaded and deserialized successfully.");
			} else {
				cart = new ShoppingCart();
			}
			return cart;
		}

		logger.info("No shopping cart instance has not been saved previously. Creating new shopping cart.");
		return new ShoppingCart();
	}

	/**
	 * Persists the current cart to the device.
	 */
	public static void persistCurrentCart(Context context) {
		CartStore.saveCart(context, getCart(context));
	}
}
