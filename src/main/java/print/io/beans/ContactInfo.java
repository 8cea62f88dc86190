/*
 * Carries a contact's name with lists of postal addresses, phone numbers and email addresses, and
 * can be passed between Android components as a Parcelable. toAddress flattens it into a single
 * Address by taking the first entry of each list.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ContactInfo implements Parcelable {
	public String firstName;
	public String lastName;
	public List<PostalAddress> postalAddresses;
	public List<PhoneNumber> phoneNumbers;
	public List<EmailAddress> emailAddresses;

	public ContactInfo() {}

	/**
	 * Reads the fields in the same order writeToParcel writes them; a list written as null comes
	 * back as null, otherwise as a new ArrayList.
	 */
	public ContactInfo(Parcel src) {
		firstName = src.readString();
		lastName = src.readString();
		postalAddresses = src.createTypedArrayList(PostalAddress.CREATOR);
		phoneNumbers = src.createTypedArrayList(PhoneNumber.CREATOR);
		emailAddresses = src.createTypedArrayList(EmailAddress.CREATOR);
	}

	public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
		public ContactInfo createFromParcel(Parcel src) {
			return new ContactInfo(src);
		}

		public ContactInfo[] newArray(int size) {
			return new ContactInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public boolean hasAddress() {
		return postalAddresses != null && postalAddresses.size() != 0;
	}

	/**
	 * True when any one of the three lists has two or more entries, e.g. one address and two phone
	 * numbers.
	 */
	public boolean hasMultipleInfo() {
		boolean result = (postalAddresses != null && postalAddresses.size() > 1) || (phoneNumbers != null && phoneNumbers.size() > 1);
		return result || (emailAddresses != null && emailAddresses.size() > 1);
	}

	/**
	 * Names are always copied; address, phone and email come from the first element of their list
	 * only when that list is non-empty, otherwise those Address fields stay null.
	 */
	public Address toAddress() {
		Address a = new Address();
		a.firstName = firstName;
		a.lastName = lastName;
		if (hasAddress()) {
			PostalAddress pA = postalAddresses.get(0);
			a.street = pA.street;
			a.postalCode = pA.postalCode;
			a.city = pA.city;
			a.state = pA.state;
			a.country = pA.country;
			a.formattedAddress = pA.formattedAddress;
		}

		if (phoneNumbers != null && phoneNumbers.size() > 0) {
			a.phoneNumber = phoneNumbers.get(0).number;
		}

		if (emailAddresses != null && emailAddresses.size() > 0) {
			a.emailAddress = emailAddresses.get(0).address;
		}

		return a;
	}

	@Override
	public String toString() {
		return firstName + ":" + lastName;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeTypedList(postalAddresses);
        dest.writeTypedList(phoneNumbers);
        dest.writeTypedList(emailAddresses);
    }
}
