/*
 * Describes one shipping choice read from a JSON object: its id, method type, name, carrier, logo
 * URL, price and estimated business days. Static lookups search a list of these choices.
 * findDefaultOption builds on findStandardOption, and toJson writes back the same keys the
 * constructor reads. Unlike its neighbours in this package, it is not Parcelable.
 */
package print.io.beans.productvariants;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShipOption {

	public int id;
	public String methodType;
	public String name;
	public String carrierName;
	public String carrierLogoUrl;
	public PriceInfo price;
	public int daysToDelivery;

	public static final String JSON_ID = "Id";
	public static final String JSON_METHOD_TYPE = "MethodType";
	public static final String JSON_NAME = "Name";
	public static final String JSON_CARRIER_NAME = "CarrierName";
	public static final String JSON_CARRIER_LOGO_URL = "CarrierLogoUrl";
	public static final String JSON_PRICE = "Price";
	public static final String JSON_EST_BUSINESS_DAYS_TIL_DELIVERY = "EstBusinessDaysTilDelivery";

	/**
	 * Missing numeric keys become 0 through optInt, and missing text keys become empty strings
	 * through optString.
	 */
	public ShipOption(JSONObject shipOptionJsonObj) {
		this.id = shipOptionJsonObj.optInt(JSON_ID);
		this.methodType = shipOptionJsonObj.optString(JSON_METHOD_TYPE);
		this.name = shipOptionJsonObj.optString(JSON_NAME);
		this.carrierName = shipOptionJsonObj.optString(JSON_CARRIER_NAME);
		this.carrierLogoUrl = shipOptionJsonObj.optString(JSON_CARRIER_LOGO_URL);
		// price stays null when the JSON has no Price object, because the one-argument fromJsonObj
		// falls back to null.
		this.price = PriceInfo.fromJsonObj(shipOptionJsonObj.optJSONObject(JSON_PRICE));
		this.daysToDelivery = shipOptionJsonObj.optInt(JSON_EST_BUSINESS_DAYS_TIL_DELIVERY);
	}

	/**
	 * Scans the list in order and returns the first option whose id equals the given one. Returns
	 * null for a null list or when nothing matches.
	 */
	public static ShipOption findById(List<ShipOption> shipOptions, int id) {
		if (shipOptions == null) {
			return null;
		}
		for (ShipOption shipOption : shipOptions) {
			if (id == shipOption.getId()) {
				return shipOption;
			}
		}
		return null;
	}

	/**
	 * Prefers an option named Standard in any letter case and otherwise takes the first element.
	 * For example, [Express, Economy] gives Express. A null or empty list gives null.
	 */
	public static ShipOption findDefaultOption(List<ShipOption> shipOptions) {
		ShipOption shipOption = findStandardOption(shipOptions);
		if (shipOption == null && shipOptions != null && shipOptions.size() >= 1) {
			shipOption = shipOptions.get(0);
		}
		return shipOption;
	}

	public static ShipOption findStandardOption(List<ShipOption> shipOptions) {
		if (shipOptions == null) {
			return null;
		}
		for (ShipOption shipOption : shipOptions) {
			// Calling equalsIgnoreCase on the literal keeps a null name from throwing.
			if ("Standard".equalsIgnoreCase(shipOption.getName())) {
				return shipOption;
			}
		}
		return null;
	}

	public String getCarrierLogoUrl()
	{
		return carrierLogoUrl;
	}

	public String getCarrierName()
	{
		return carrierName;
	}

	public int getDaysToDelivery()
	{
		return daysToDelivery;
	}

	public int getId()
	{
		return id;
	}

	public String getMethodType()
	{
		return methodType;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Shipping price of this ship option.
	 *
	 * @return the price
	 */
	public PriceInfo getPrice()
	{
		return price;
	}

	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.putOpt(JSON_ID, id);
			jsonObject.putOpt(JSON_METHOD_TYPE, methodType);
			jsonObject.putOpt(JSON_NAME, name);
			jsonObject.putOpt(JSON_CARRIER_NAME, carrierName);
			jsonObject.putOpt(JSON_CARRIER_LOGO_URL, carrierLogoUrl);
			jsonObject.putOpt(JSON_PRICE, price.toJson());
			jsonObject.putOpt(JSON_EST_BUSINESS_DAYS_TIL_DELIVERY, daysToDelivery);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
