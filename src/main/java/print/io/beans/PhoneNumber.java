/*
 * Carries a single phone number string between Android components as a Parcelable; the Parcel
 * holds just that string.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone number of a picked contact.
 */
public class PhoneNumber implements Parcelable {
	public String number;

	public PhoneNumber() {}

	public PhoneNumber(Parcel src) {
		number = src.readString();
	}

	public static final Parcelable.Creator<PhoneNumber> CREATOR = new Parcelable.Creator<PhoneNumber>() {
		public PhoneNumber createFromParcel(Parcel src) {
			return new PhoneNumber(src);
		}

		public PhoneNumber[] newArray(int size) {
			return new PhoneNumber[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// Returns the field as it is, so this is null when no number was set.
		return number;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(number);
	}
}
