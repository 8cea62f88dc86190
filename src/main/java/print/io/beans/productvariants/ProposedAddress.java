/*
 * Holds an address as street lines, city, state or province code, postal code and country code,
 * read from a JSON object or a Parcel. The JSON constructor turns missing string keys into empty
 * strings through optString and always leaves streetLines non-null. Parcel writing and reading use
 * the order city, country code, postal code, state code, street lines. This differs from the field
 * order, but it must stay identical in both methods.
 */
package print.io.beans.productvariants;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProposedAddress implements Parcelable
{
	public String[] streetLines;
	public String city;
	public String stateOrProvinceCode;
	public String postalCode;
	public String countryCode;

	private static final String JSON_STREET_LINES = "StreetLines";
	private static final String JSON_CITY = "City";
	private static final String JSON_STATE_OR_PROV_CODE = "StateOrProvinceCode";
	private static final String JSON_POSTAL_CODE = "PostalCode";
	private static final String JSON_COUNTRY_CODE = "CountryCode";

	public ProposedAddress(JSONObject jsonObject) {
		this.city = jsonObject.optString(JSON_CITY);
		this.countryCode = jsonObject.optString(JSON_COUNTRY_CODE);
		this.stateOrProvinceCode = jsonObject.optString(JSON_STATE_OR_PROV_CODE);
		this.postalCode = jsonObject.optString(JSON_POSTAL_CODE);

		JSONArray streetLineJsonArray = jsonObject.optJSONArray(JSON_STREET_LINES);
		if (streetLineJsonArray != null) {
			this.streetLines = new String[streetLineJsonArray.length()];
			for (int i = 0; i < streetLineJsonArray.length(); i++) {
				// If one element can't be read as a string, its slot stays null while the rest of
				// the array is still filled.
				try {
					this.streetLines[i] = streetLineJsonArray.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached with null when StreetLines is absent or is not an array. For example, no key at
		// all yields a zero-length array rather than null.
		if (this.streetLines == null) {
			// avoid potential null pointer exceptions
			this.streetLines = new String[] {};
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getCity()
	{
		return city;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public String getPostalCode()
	{
		return postalCode;
	}

	public String getStateOrProvinceCode()
	{
		return stateOrProvinceCode;
	}

	public String[] getStreetLines()
	{
		return streetLines;
	}

	@Override
	public String toString()
	{
		// Street lines are left out of this text.
		return "[City: " + city + ", countryCode: " + countryCode + ", postalCode: " + postalCode + ", stateOrProvinceCode: " + stateOrProvinceCode + "]";
	}

	public ProposedAddress(Parcel in) {
		city = in.readString();
		countryCode = in.readString();
		postalCode = in.readString();
		stateOrProvinceCode = in.readString();
		streetLines = in.createStringArray();
	}

	public static final Creator<ProposedAddress> CREATOR = new Creator<ProposedAddress>() {
		@Override
		public ProposedAddress createFromParcel(Parcel in) {
			return new ProposedAddress(in);
		}

		@Override
		public ProposedAddress[] newArray(int size) {
			return new ProposedAddress[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(city);
		dest.writeString(countryCode);
		dest.writeString(postalCode);
		dest.writeString(stateOrProvinceCode);
		dest.writeStringArray(streetLines);
	}
}
