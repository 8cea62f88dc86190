package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An e-mail address of a picked contact.
 */
public class EmailAddress implements Parcelable {
	public String address;

	public EmailAddress() {}

	public EmailAddress(Parcel src) {
		// Reads the one string writeToParcel writes. A null address comes back as null.
		address = src.readString();
	}

	public static final Parcelable.Creator<EmailAddress> CREATOR = new Parcelable.Creator<EmailAddress>() {
		public EmailAddress createFromParcel(Parcel src) {
			return new EmailAddress(src);
		}

		public EmailAddress[] newArray(int size) {
			return new EmailAddress[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		// Null when no address was set.
		return address;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(address);
	}
}
