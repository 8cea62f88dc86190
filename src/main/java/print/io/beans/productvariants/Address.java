package print.io.beans.productvariants;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shipping address as the API takes it (ShipToAddress); it is saved as JSON, sent in orders and
 * passed through a Parcel.
 */
public class Address implements Parcelable {
	public static final String JSON_FIRST_NAME = "FirstName";
	public static final String JSON_LAST_NAME = "LastName";
	public static final String JSON_LINE1 = "Line1";
	public static final String JSON_LINE2 = "Line2";
	public static final String JSON_CITY = "City";
	public static final String JSON_STATE = "State";
	public static final String JSON_POSTAL_CODE = "PostalCode";
	public static final String JSON_COUNTRY_CODE = "CountryCode";
	public static final String JSON_IS_BUSINESS = "IsBusiness";
	public static final String JSON_PHONE = "Phone";
	public static final String JSON_EMAIL = "Email";

	public String firstName;
	public String lastName;
	public String line1;
	public String line2;
	public String city;
	public String state;
	public String countryCode;
	public String postalCode;
	public boolean isBusiness;
	public String phone;
	public String email;

	public Address() {
	}

	public Address(String firstName, String lastName, String line1, String line2, String city, String state,
			String countryCode, String postalCode, boolean isBusiness, String phone, String email) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.line1 = line1;
		this.line2 = line2;
		this.city = city;
		this.state = state;
		this.countryCode = countryCode;
		this.postalCode = postalCode;
		this.isBusiness = isBusiness;
		this.phone = phone;
		this.email = email;
	}

	/**
	 * Missing keys read as empty strings and false, so a null field that goes through toJson comes
	 * back as an empty string.
	 */
	public Address(JSONObject json) {
		firstName = json.optString(JSON_FIRST_NAME);
		lastName = json.optString(JSON_LAST_NAME);
		line1 = json.optString(JSON_LINE1);
		line2 = json.optString(JSON_LINE2);
		city = json.optString(JSON_CITY);
		state = json.optString(JSON_STATE);
		countryCode = json.optString(JSON_COUNTRY_CODE);
		postalCode = json.optString(JSON_POSTAL_CODE);
		isBusiness = json.optBoolean(JSON_IS_BUSINESS);
		phone = json.optString(JSON_PHONE);
		email = json.optString(JSON_EMAIL);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * a field has to change both, or every later field is read from the wrong bytes.
	 */
	public Address(Parcel in) {
		firstName = in.readString();
		lastName = in.readString();
		line1 = in.readString();
		line2 = in.readString();
		city = in.readString();
		state = in.readString();
		countryCode = in.readString();
		postalCode = in.readString();
		// The flag travels as one byte, 1 for true and 0 for false.
		isBusiness = in.readByte() == 1;
		phone = in.readString();
		email = in.readString();
	}

	public static final Creator<Address> CREATOR = new Creator<Address>() {
		@Override
		public Address createFromParcel(Parcel in) {
			return new Address(in);
		}

		@Override
		public Address[] newArray(int size) {
			return new Address[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(line1);
		dest.writeString(line2);
		dest.writeString(city);
		dest.writeString(state);
		dest.writeString(countryCode);
		dest.writeString(postalCode);
		dest.writeByte((byte) (isBusiness ? 1 : 0));
		dest.writeString(phone);
		dest.writeString(email);
	}

	public String getCity() {
		return city;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getLine1() {
		return line1;
	}

	public String getLine2() {
		return line2;
	}

	public String getPhone() {
		return phone;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public String getState() {
		return state;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * putOpt skips null values, so unset fields are left out rather than written as null. A
	 * country-only address yields just CountryCode and IsBusiness.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt(JSON_FIRST_NAME, firstName);
			json.putOpt(JSON_LAST_NAME, lastName);
			json.putOpt(JSON_LINE1, line1);
			json.putOpt(JSON_LINE2, line2);
			json.putOpt(JSON_CITY, city);
			json.putOpt(JSON_STATE, state);
			json.putOpt(JSON_POSTAL_CODE, postalCode);
			json.putOpt(JSON_COUNTRY_CODE, countryCode);
			json.putOpt(JSON_IS_BUSINESS, isBusiness);
			json.putOpt(JSON_PHONE, phone);
			json.putOpt(JSON_EMAIL, email);
		} catch (JSONException e) {
			// On a JSONException the partly filled object is still returned.
			e.printStackTrace();
		}
		return json;
	}
}
