package print.io.beans.productvariants;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one price with its currency details; it can be built from JSON, written back to JSON, or
 * passed through a Parcel.
 */
public class PriceInfo implements Parcelable
{
	// the actual price
	public double price;


	// ISO 4217 currency code
	public String currencyCode;

	// Localized with currency symbol, i.e. $5.00.
	public String formattedPrice;

	// Currency format in string literal form, i.e. "${1}"
	public String currencyFormat;

	// The number of digits to display after decimal point.
	public int currencyDigits;

	public static final String JSON_PRICE = "Price";
	public static final String JSON_CURRENCY_CODE = "CurrencyCode";
	public static final String JSON_FORMATTED_PRICE = "FormattedPrice";
	public static final String JSON_CURRENCY_FORMAT = "CurrencyFormat";
	public static final String JSON_CURRENCY_DIGITS = "CurrencyDigits";

	public PriceInfo(double price, String currencyCode, String formattedPrice, String currencyFormat, int currencyDigits) {
		this.price = price;
		this.currencyCode = currencyCode;
		this.formattedPrice = formattedPrice;
		this.currencyFormat = currencyFormat;
		this.currencyDigits = currencyDigits;
	}

	/**
	 * Convenient fromJsonObj method without a default value.
	 *
	 * @param priceJsonObj
	 * 			Expected to be valid JSON Object representation of PriceInfo object. May be {@code null}.
	 *
	 * @return	{@code null} if {@code priceJsonObj == null}.
	 */
	public static PriceInfo fromJsonObj(JSONObject priceJsonObj) {
		return fromJsonObj(priceJsonObj, null);
	}

	/**
	 * @param priceJsonObj
	 *            	Expected to be valid JSON Object representation of PriceInfo object. May be {@code null}
	 * @param defaultPrice
	 *            object to be returned if {@code priceJsonObj == null}. May also be {@code null}, in which case call will return {@code null}.
	 * @return
	 * 			PriceInfo object with values read from {@code priceJsonObj}, or {@code defaultPrice} object in cases where {@code priceJsonObj == null}.
	 */
	public static PriceInfo fromJsonObj(JSONObject priceJsonObj, PriceInfo defaultPrice) {
		// A null JSON object gives the caller's fallback rather than an object with empty fields.
		if (priceJsonObj != null) {
			return new PriceInfo(priceJsonObj);
		} else {
			return defaultPrice;
		}
	}

	public static PriceInfo zeroDollarPrice() {
		// A fixed zero price in US dollars with two decimal digits; every call returns a new
		// instance, so changing one through its setters leaves the others alone.
		return new PriceInfo(0, "USD", "$0", "${1}", 2);
	}

	public PriceInfo(JSONObject priceInfoJsonObj) {
		// Missing keys do not throw: optDouble gives NaN, optString gives "" and optInt gives 0,
		// so an absent price reads as NaN, not zero.
		this.price = priceInfoJsonObj.optDouble(JSON_PRICE);
		this.currencyCode = priceInfoJsonObj.optString(JSON_CURRENCY_CODE);
		this.formattedPrice = priceInfoJsonObj.optString(JSON_FORMATTED_PRICE);
		this.currencyFormat = priceInfoJsonObj.optString(JSON_CURRENCY_FORMAT);
		this.currencyDigits = priceInfoJsonObj.optInt(JSON_CURRENCY_DIGITS);
	}


	@Override
	public int describeContents() {
		return 0;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public int getCurrencyDigits() {
		return currencyDigits;
	}

	public String getCurrencyFormat() {
		return currencyFormat;
	}

	public String getFormattedPrice() {
		return formattedPrice;
	}

	public double getPrice() {
		return price;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setCurrencyDigits(int currencyDigits) {
		this.currencyDigits = currencyDigits;
	}

	public void setCurrencyFormat(String currencyFormat) {
		this.currencyFormat = currencyFormat;
	}

	public void setFormattedPrice(String formattedPrice) {
		this.formattedPrice = formattedPrice;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			// putOpt skips null values, so a null string field leaves its key out of the output,
			// and the JSON constructor then reads that key back as "".
			jsonObject.putOpt(JSON_PRICE, price);
			jsonObject.putOpt(JSON_CURRENCY_CODE, currencyCode);
			jsonObject.putOpt(JSON_FORMATTED_PRICE, formattedPrice);
			jsonObject.putOpt(JSON_CURRENCY_FORMAT, currencyFormat);
			jsonObject.putOpt(JSON_CURRENCY_DIGITS, currencyDigits);
		} catch (JSONException e) {
			// On failure the stack trace is printed and the object built so far is still returned.
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * The read order must match writeToParcel field for field: double, three strings, then int.
	 */
	public PriceInfo(Parcel in) {
		price = in.readDouble();
		currencyCode = in.readString();
		formattedPrice = in.readString();
		currencyFormat = in.readString();
		currencyDigits = in.readInt();
	}

	public static final Creator<PriceInfo> CREATOR = new Creator<PriceInfo>() {
		@Override
		public PriceInfo createFromParcel(Parcel in) {
			return new PriceInfo(in);
		}

		@Override
		public PriceInfo[] newArray(int size) {
			return new PriceInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this order in step with the Parcel constructor; reordering or adding a field on one
		// side only corrupts every field read after it.
		dest.writeDouble(price);
		dest.writeString(currencyCode);
		dest.writeString(formattedPrice);
		dest.writeString(currencyFormat);
		dest.writeInt(currencyDigits);
	}

}
