/*
 * Turns one order record of JSON into public fields and writes it back under the same keys with
 * toJson, so a record that is read and then written keeps its values. ShipItem and Address parse
 * and serialize the shipment groups and the address. After the JSON constructor, items is always a
 * list, while couponCodes and shipToAddress stay null when their keys are missing. The setters may
 * replace any field, and toJson skips the ones that are null.
 */
package print.io.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.ShipItem;

/**
 * A placed order as the order history keeps it: id, time, formatted total, shipment groups,
 * address, coupons and discount.
 */
public class OrderInfo {
	public static final String JSON_ORDER_ID = "OrderId";
	public static final String JSON_ORDERED_TIME = "OrderedTime";
	public static final String JSON_TOTAL_PRICE = "TotalPrice";
	public static final String JSON_ITEMS = "Items";
	public static final String JSON_SHIP_TO_ADDRESS = "ShipToAddress";
	public static final String JSON_COUPON_CODES = "CouponCodes";
	public static final String JSON_DISCOUNT_AMOUNT = "DiscountAmount";

	public String orderId;
	public long orderedTime;
	public String totalPrice;
	public List<ShipItem> items;
	public Address shipToAddress;
	public List<String> couponCodes;
	public double discountAmount;

	public OrderInfo() {
	}

	public OrderInfo(JSONObject json) {
		// Missing keys give defaults rather than errors: an empty string for text and 0 for the
		// time.
		orderId = json.optString(JSON_ORDER_ID);
		orderedTime = json.optLong(JSON_ORDERED_TIME);
		totalPrice = json.optString(JSON_TOTAL_PRICE);
		items = new ArrayList<ShipItem>();
		JSONArray array = json.optJSONArray(JSON_ITEMS);
		// The null test sits in the loop condition, so a missing Items key leaves an empty list;
		// entries that are not objects are skipped.
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				items.add(new ShipItem(array.optJSONObject(i)));
			}
		}
		JSONObject address = json.optJSONObject(JSON_SHIP_TO_ADDRESS);
		if (address != null) {
			shipToAddress = new Address(address);
		}
		// Unlike items, couponCodes stays null when the key is missing, and toJson then leaves the
		// key out.
		array = json.optJSONArray(JSON_COUPON_CODES);
		if (array != null) {
			couponCodes = new ArrayList<String>(array.length());
			for (int i = 0; i < array.length(); i++) {
				// optString turns a non-string entry into its text form, so a number 5 becomes
				// "5".
				couponCodes.add(array.optString(i));
			}
		}
		// A missing or non-numeric discount reads as 0.
		discountAmount = json.optDouble(JSON_DISCOUNT_AMOUNT, 0);
	}

	public List<String> getCouponCodes() {
		return couponCodes;
	}

	public double getDiscountAmount() {
		return discountAmount;
	}

	public List<ShipItem> getItems() {
		return items;
	}

	public long getOrderedTime() {
		return orderedTime;
	}

	public String getOrderId() {
		return orderId;
	}

	public Address getShipToAddress() {
		return shipToAddress;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setCouponCodes(List<String> couponCodes) {
		this.couponCodes = couponCodes;
	}

	public void setDiscountAmount(double discountAmount) {
		this.discountAmount = discountAmount;
	}

	public void setItems(List<ShipItem> items) {
		this.items = items;
	}

	public void setOrderedTime(long orderedTime) {
		this.orderedTime = orderedTime;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setShipToAddress(Address shipToAddress) {
		this.shipToAddress = shipToAddress;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt(JSON_ORDER_ID, orderId);
			json.putOpt(JSON_ORDERED_TIME, orderedTime);
			json.putOpt(JSON_TOTAL_PRICE, totalPrice);
			if (items != null) {
				JSONArray array = new JSONArray();
				for (ShipItem item : items) {
					array.put(item.toJson());
				}
				json.putOpt(JSON_ITEMS, array);
			}
			if (shipToAddress != null) {
				json.putOpt(JSON_SHIP_TO_ADDRESS, shipToAddress.toJson());
			}
			if (couponCodes != null) {
				json.putOpt(JSON_COUPON_CODES, new JSONArray(couponCodes));
			}
			json.putOpt(JSON_DISCOUNT_AMOUNT, discountAmount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
