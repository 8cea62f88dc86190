/*
 * Builds an order either from its parts through createOrder or from JSON, and turns it back into
 * JSON with toJson, which in turn uses each line's, the address's and the payment's own toJson. A
 * payment is attached later with setPayment and travels inside the same JSON object. The
 * country-only createOrder gives an order whose address has just a country code, so it can be sent
 * before the buyer enters a full address.
 */
package print.io.beans.productvariants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order as the price-estimate and place-order calls take it: lines, coupons, shipping address,
 * currency, the test flag and, once paid, the payment.
 */
public class Order {
	public static final String JSON_ITEMS = "Items";
	public static final String JSON_COUPON_CODES = "CouponCodes";
	public static final String JSON_SHIP_TO_ADDRESS = "ShipToAddress";
	public static final String JSON_CURRENCY_CODE = "CurrencyCode";
	public static final String JSON_IS_TEST = "IsTest";
	public static final String JSON_PAYMENT = "Payment";

	public List<OrderItem> items;
	public List<String> couponCodes;
	public Address shipToAddress;
	public String currencyCode;
	public boolean isTest;
	public Payment payment;

	public Order(List<OrderItem> items, List<String> couponCodes, Address shipToAddress, String currencyCode, boolean isTest) {
		this.items = items;
		this.couponCodes = couponCodes;
		this.shipToAddress = shipToAddress;
		this.currencyCode = currencyCode;
		this.isTest = isTest;
	}

	public Order(JSONObject json) {
		items = new ArrayList<OrderItem>();
		JSONArray array = json.optJSONArray(JSON_ITEMS);
		// Items are always a non-null list after this constructor; array entries that are not JSON
		// objects are skipped rather than failing.
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				items.add(new OrderItem(array.optJSONObject(i)));
			}
		}
		// Unlike items, couponCodes stays null when the key is absent, and toJson then leaves the
		// key out again.
		array = json.optJSONArray(JSON_COUPON_CODES);
		if (array != null) {
			// Each coupon entry goes through optString, so a non-string entry such as the number 5
			// becomes the string "5".
			couponCodes = new ArrayList<String>(array.length());
			for (int i = 0; i < array.length(); i++) {
				couponCodes.add(array.optString(i));
			}
		}
		JSONObject address = json.optJSONObject(JSON_SHIP_TO_ADDRESS);
		if (address != null) {
			shipToAddress = new Address(address);
		}
		// A missing currency code becomes an empty string, and a missing IsTest becomes false.
		currencyCode = json.optString(JSON_CURRENCY_CODE);
		isTest = json.optBoolean(JSON_IS_TEST);
		JSONObject paymentJson = json.optJSONObject(JSON_PAYMENT);
		if (paymentJson != null) {
			payment = new Payment(paymentJson);
		}
	}

	public static Order createOrder(List<OrderItem> items, List<String> couponCodes, Address shipToAddress, String currencyCode, boolean isTest) {
		return new Order(items, couponCodes, shipToAddress, currencyCode, isTest);
	}

	/**
	 * For an estimate before an address is known: the address carries only the country code.
	 */
	public static Order createOrder(List<OrderItem> items, List<String> couponCodes, String countryCode, String currencyCode, boolean isTest) {
		// Every other address field stays null, so toJson on this address writes only CountryCode
		// and IsBusiness false.
		Address address = new Address();
		address.setCountryCode(countryCode);
		return new Order(items, couponCodes, address, currencyCode, isTest);
	}

	public List<String> getCouponCodes() {
		return couponCodes;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public List<OrderItem> getItems() {
		return items;
	}

	public Payment getPayment() {
		return payment;
	}

	public Address getShipToAddress() {
		return shipToAddress;
	}

	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// Each null part is left out of the JSON rather than written as null, which lets the
			// JSON constructor read the same nulls back.
			if (items != null) {
				JSONArray array = new JSONArray();
				for (OrderItem item : items) {
					array.put(item.toJson());
				}
				json.putOpt(JSON_ITEMS, array);
			}
			if (couponCodes != null) {
				// The string list is wrapped directly as a JSON array; coupon order is kept.
				json.putOpt(JSON_COUPON_CODES, new JSONArray(couponCodes));
			}
			if (shipToAddress != null) {
				json.putOpt(JSON_SHIP_TO_ADDRESS, shipToAddress.toJson());
			}
			json.putOpt(JSON_CURRENCY_CODE, currencyCode);
			json.putOpt(JSON_IS_TEST, isTest);
			if (payment != null) {
				json.putOpt(JSON_PAYMENT, payment.toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * How the order was paid: the method and the payment provider's confirmation, which is private
	 * and is removed before an order goes into a crash report.
	 */
	public static class Payment {
		public static final String JSON_METHOD = "Method";
		public static final String JSON_CONFIRMATION = "Confirmation";

		public String method;
		public JSONObject confirmation;

		public Payment(String method, JSONObject confirmation) {
			this.method = method;
			this.confirmation = confirmation;
		}

		public Payment(JSONObject json) {
			// optJSONObject gives null when Confirmation is absent or not an object, and a null
			// confirmation is then left out by toJson.
			this(json.optString(JSON_METHOD), json.optJSONObject(JSON_CONFIRMATION));
		}

		/**
		 * Only the confirmation is cleared; the method stays, so the cleared payment still
		 * serializes with its Method key.
		 */
		public void clearPrivateData() {
			confirmation = null;
		}

		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				json.putOpt(JSON_METHOD, method);
				json.putOpt(JSON_CONFIRMATION, confirmation);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
	}
}
