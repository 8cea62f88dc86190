/*
 * Holds the parts of a postal address and passes them through a Parcel as six strings. The Parcel
 * constructor reads them back in the same order that writeToParcel writes them.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A postal address of a picked contact; formattedAddress is the whole address as the contact
 * holds it.
 */
public class PostalAddress implements Parcelable {
	public String street;
	public String postalCode;
	public String city;
	public String state;
	public String country;
	public String formattedAddress;

	public PostalAddress() {}

	public PostalAddress(Parcel src) {
		street = src.readString();
		postalCode = src.readString();
		city = src.readString();
		state = src.readString();
		country = src.readString();
		formattedAddress = src.readString();
	}

	public static final Parcelable.Creator<PostalAddress> CREATOR = new Parcelable.Creator<PostalAddress>() {
		public PostalAddress createFromParcel(Parcel src) {
			return new PostalAddress(src);
		}

		public PostalAddress[] newArray(int size) {
			return new PostalAddress[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// Without a formatted address the parts are joined: street "12 Elm Rd", city
		// "Springfield", state "IL", postal code "62701" and country "US" give "12 Elm Rd,
		// Springfield, IL 62701, US".
		return formattedAddress != null ? formattedAddress : street + ", " + city + ", " + state + " " + postalCode + ", " + country;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(street);
		dest.writeString(postalCode);
		dest.writeString(city);
		dest.writeString(state);
		dest.writeString(country);
		dest.writeString(formattedAddress);
	}
}
