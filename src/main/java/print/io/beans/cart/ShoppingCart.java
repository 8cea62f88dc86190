/*
 * Keeps a list of CartItem lines plus coupon codes and a discount amount, and converts them to and
 * from a JSON string. fromJson and the String constructor parse stored carts, and toJson writes
 * them back. getTotal sums each item's price times its quantity, and getTotalWithDiscount
 * subtracts the discount from that sum. Item edits address the list by index, so positions must be
 * valid for getItems().
 */
package print.io.beans.cart;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.JsonArrayUtils;
import print.io.FormatUtils;
import print.io.StringUtils;

public class ShoppingCart {

	public static final String JSON_COUPON_CODES = "couponCodes";
	public static final String JSON_DISCOUNT_AMOUNT = "discountAmount";

	public List<CartItem> items;
	public List<String> couponCodes;
	public double discountAmount;

	public static final String JSON_ITEMS = "items";

	/**
	 * Returns null for a null or empty string, and also when parsing throws anything, since the
	 * exception is swallowed.
	 */
	public static ShoppingCart fromJson(String shoppingCart) {
		ShoppingCart ret = null;
		try {
			if (StringUtils.isNotEmpty(shoppingCart)) {
				ret = new ShoppingCart(shoppingCart);
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Compares the two carts as multisets of "sku quantity" keys and ignores order, because
	 * remove(Object) drops only the first equal key. For a=[X 2, Y 1] and b=[Y 1, X 2], every key
	 * is removed and the result is true. For b=[X 2, X 2], the second remove finds nothing and [Y
	 * 1] remains, so the result is false. If either cart is null, the result is false.
	 */
	public static boolean haveSameContent(ShoppingCart a, ShoppingCart b) {
		boolean ret = false;
		if (a != null && b != null && a.items.size() == b.items.size()) {
			ret = true;
			List<String> itemsA = new ArrayList<String>(a.items.size());
			for (CartItem item : a.items) {
				itemsA.add(item.getProductVariant().getSku() + " " + item.getQuantity());
			}
			for (CartItem item : b.items) {
				itemsA.remove(item.getProductVariant().getSku() + " " + item.getQuantity());
			}
			if (!itemsA.isEmpty()) {
				ret = false;
			}
		}
		return ret;
	}

	public ShoppingCart() {
		items = new ArrayList<CartItem>();
	}

	public ShoppingCart(String shoppingCartString) throws JSONException {
		this();
		JSONObject json = new JSONObject(shoppingCartString);
		this.discountAmount = json.optDouble(JSON_DISCOUNT_AMOUNT, 0d);
		couponCodes = JsonArrayUtils.toStringList(json.optJSONArray(JSON_COUPON_CODES));
		// A separate single couponCode key is appended after any couponCodes array, and the list
		// is created when the array was absent.
		String coupon = json.optString("couponCode");
		if (StringUtils.isNotEmpty(coupon)) {
			if (couponCodes == null) {
				couponCodes = new ArrayList<String>(1);
			}
			couponCodes.add(coupon);
		}
		JSONArray items = json.optJSONArray(JSON_ITEMS);
		if (items != null) {
			for (int i = 0, len = items.length(); i < len; i++) {
				CartItem item = new CartItem(items.getJSONObject(i));
				// Drops items whose JSON lacked a product, variant or customization; CartItem's
				// constructor swallows that parse error and leaves those fields null.
				if (item.getCustomizeProduct() != null && item.getProductVariant() != null && item.getProduct() != null) {
					this.items.add(item);
				}
			}
		}
	}

	public void addItem(CartItem item) {
		items.add(item);
	}

	public void addItem(CartItem item, int location) {
		items.add(location, item);
	}

	public void clear() {
		removeAllItems();
		removeCoupons();
	}

	/**
	 * Lowers the quantity by one except at 1, where it stays 1: 3 becomes 2, and 1 stays 1. An
	 * out-of-range position throws IndexOutOfBoundsException.
	 */
	public void decrementItem(int position) {
		int quantity = items.get(position).getQuantity();
		if (quantity != 1) {
			items.get(position).setQuantity(quantity - 1);
		} else {
			items.get(position).setQuantity(1);
		}
	}

	public List<String> getCouponCodes() {
		return couponCodes;
	}

	public double getDiscountAmount() {
		return discountAmount;
	}

	public List<CartItem> getItems() {
		return items;
	}

	/**
	 * Sums price times quantity, for example 2.5×3 + 1.25×2 = 10.0. The sum is then formatted by
	 * FormatUtils.formatDecimal and reparsed with the default-locale NumberFormat. If that throws,
	 * the unformatted sum is returned.
	 */
	public double getTotal() {
		double total = 0.0d;
		for (CartItem item : items) {
			total += item.getPrice() * item.getQuantity();
		}
		try {
			total = NumberFormat.getInstance().parse(FormatUtils.formatDecimal(total)).doubleValue();
		} catch (Exception e) {
		}
		return total;
	}

	/**
	 * Clamped at zero: a total of 10 with a discount of 15 returns 0, not -5.
	 */
	public double getTotalWithDiscount() {
		double ret = getTotal() - getDiscountAmount();
		if (ret < 0d) {
			ret = 0d;
		}
		return ret;
	}

	public void incrementItem(int position) {
		items.get(position).setQuantity(items.get(position).getQuantity() + 1);
	}

	public void removeAllItems() {
		items.clear();
	}

	/**
	 * Sets couponCodes to null rather than to an empty list, so callers of getCouponCodes must
	 * handle null.
	 */
	public void removeCoupons() {
		discountAmount = 0.0d;
		couponCodes = null;
	}

	public CartItem removeItem(int position) {
		return items.remove(position);
	}

	/**
	 * CartItem does not override equals, so indexOf matches only this same instance. An item not
	 * in the list is ignored.
	 */
	public void removeItem(CartItem item) {
		int itemLocation = items.indexOf(item);

		if (itemLocation != -1) {
			items.remove(itemLocation);
		}
	}

	public void setCouponCodes(List<String> couponCodes) {
		this.couponCodes = couponCodes;
	}

	public void setDiscountAmount(double discountAmount) {
		this.discountAmount = discountAmount;
	}

	/**
	 * discountAmount is always written. putOpt leaves out the coupon key whenever toJsonArray
	 * returns null.
	 */
	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt(JSON_DISCOUNT_AMOUNT, this.discountAmount);
			json.putOpt(JSON_COUPON_CODES, JsonArrayUtils.toJsonArray(this.couponCodes));
			if (items != null) {
				JSONArray itemsJson = new JSONArray();
				for (CartItem item : items) {
					itemsJson.put(item.toJson());
				}
				json.putOpt(JSON_ITEMS, itemsJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
