package print.io.beans.productvariants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.cart.CartItem;

/** Bean is the request object for a shipping prices call. */
public class ShippingPricesRequest
{

	/** the ship to postal code */
	public String shipToPostalCode;

	/** the ship to country */
	public String shipToCountry;

	/** the ship to state */
	public String shipToState;

	/** the currency code */
	public String currencyCode;

	/** the language code */
	public String languageCode;

	/** the SKU Quantity Pair list for making shipping prices call */
	public List<SkuQuantityPair> items;

	/**
	 * Constructor
	 * @param shipToPostalCode
	 * @param shipToCountry
	 * @param shipToState
	 * @param currencyCode
	 * @param languageCode
	 * @param items
	 */
	public ShippingPricesRequest(String shipToPostalCode, String shipToCountry, String shipToState, String currencyCode, String languageCode,
			List<SkuQuantityPair> items)
	{
		super();
		this.shipToPostalCode = shipToPostalCode;
		this.shipToCountry = shipToCountry;
		this.shipToState = shipToState;
		this.currencyCode = currencyCode;
		this.languageCode = languageCode;
		this.items = items;
	}

	/**
	 * Turns each cart item into a SKU and quantity pair, one pair per item in cart order.
	 * cartItems and address must be non-null, or this throws.
	 */
	public static ShippingPricesRequest create(List<CartItem> cartItems, Address address, String currencyCode, String languageCode) {
		ArrayList<SkuQuantityPair> skuQuantityPairs = new ArrayList<SkuQuantityPair>(cartItems.size());
		for (CartItem cartItem : cartItems) {
			skuQuantityPairs.add(new SkuQuantityPair(cartItem.getProductVariant().getSku(), cartItem.getQuantity()));
		}
		return new ShippingPricesRequest(address.getPostalCode(), address.getCountryCode(), address.getState(), currencyCode, languageCode, skuQuantityPairs);
	}

	/**
	 * @return the currencyCode
	 */
	public String getCurrencyCode()
	{
		return currencyCode;
	}

	/**
	 * @return the items
	 */
	public List<SkuQuantityPair> getItems()
	{
		return items;
	}

	/**
	 * @return the languageCode
	 */
	public String getLanguageCode()
	{
		return languageCode;
	}

	/**
	 * @return the shipToCountry
	 */
	public String getShipToCountry()
	{
		return shipToCountry;
	}

	/**
	 * @return the shipToPostalCode
	 */
	public String getShipToPostalCode()
	{
		return shipToPostalCode;
	}

	/**
	 * @return the shipToState
	 */
	public String getShipToState()
	{
		return shipToState;
	}

	/**
	 * @param currencyCode the currencyCode to set
	 */
	public void setCurrencyCode(String currencyCode)
	{
		this.currencyCode = currencyCode;
	}

	/**
	 * @param items the items to set
	 */
	public void setItems(List<SkuQuantityPair> items)
	{
		this.items = items;
	}

	/**
	 * @param languageCode the languageCode to set
	 */
	public void setLanguageCode(String languageCode)
	{
		this.languageCode = languageCode;
	}

	/**
	 * @param shipToCountry the shipToCountry to set
	 */
	public void setShipToCountry(String shipToCountry)
	{
		this.shipToCountry = shipToCountry;
	}

	/**
	 * @param shipToPostalCode the shipToPostalCode to set
	 */
	public void setShipToPostalCode(String shipToPostalCode)
	{
		this.shipToPostalCode = shipToPostalCode;
	}

	/**
	 * @param shipToState the shipToState to set
	 */
	public void setShipToState(String shipToState)
	{
		this.shipToState = shipToState;
	}

	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Unlike putOpt, put with a null value removes the key, so a null field is left out of
			// the request.
			jsonObject.put("ShipToPostalCode", shipToPostalCode);
			jsonObject.put("ShipToCountry", shipToCountry);
			jsonObject.put("ShipToState", shipToState);
			jsonObject.put("CurrencyCode", currencyCode);
			jsonObject.put("LanguageCode", languageCode);
			JSONArray itemsJsonArray = new JSONArray();
			// items must be non-null here; a NullPointerException is not caught by the
			// JSONException handler.
			for (SkuQuantityPair sqp : items) {
				itemsJsonArray.put(sqp.toJson());
			}
			jsonObject.put("Items", itemsJsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
