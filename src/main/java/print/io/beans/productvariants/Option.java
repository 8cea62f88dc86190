/*
 * Models a single option value read from JSON or a Parcel, written back out through toJson or
 * writeToParcel. Variants are matched against a user's choices through matches, and a list of
 * values is ordered for display through sortBySortValue. The Parcel form and the JSON form carry
 * the same four fields.
 */
package print.io.beans.productvariants;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One value of a product option: the option's id (shared by all its values), the value shown, its
 * metric form where one exists, and its place in the sort order.
 */
public class Option implements Parcelable {
	public static final String JSON_OPTION_ID = "OptionId";
	public static final String JSON_VALUE = "Value";
	public static final String JSON_CM_VALUE = "CmValue";
	public static final String JSON_SORT_VALUE = "SortValue";

	public String optionId;
	public String value;
	public String cmValue;
	public int sortValue;

	public Option(JSONObject json) {
		optionId = json.optString(JSON_OPTION_ID);
		value = json.optString(JSON_VALUE);
		cmValue = json.optString(JSON_CM_VALUE);
		// A missing SortValue becomes 0, so such values sort together ahead of any positive sort
		// value.
		sortValue = json.optInt(JSON_SORT_VALUE);
	}

	/**
	 * Reads must follow the exact order of writeToParcel: three strings, then one int.
	 */
	public Option(Parcel in) {
		optionId = in.readString();
		value = in.readString();
		cmValue = in.readString();
		sortValue = in.readInt();
	}

	public static final Creator<Option> CREATOR = new Creator<Option>() {
		@Override
		public Option createFromParcel(Parcel in) {
			return new Option(in);
		}

		@Override
		public Option[] newArray(int size) {
			return new Option[size];
		}
	};

	/**
	 * Sorts in place by ascending sort value.
	 */
	public static void sortBySortValue(List<Option> options) {
		// Collections.sort is stable, so options with equal sort values keep their original
		// relative order.
		Collections.sort(options, new Comparator<Option>() {
			@Override
			public int compare(Option a, Option b) {
				// A three-way comparison rather than a subtraction, so large or negative sort
				// values cannot overflow. For example, 3 against 7 gives -1 and 7 against 7 gives
				// 0.
				return a.sortValue < b.sortValue ? -1 : (a.sortValue == b.sortValue ? 0 : 1);
			}
		});
	}

	/**
	 * Same option id and same value, both compared ignoring case.
	 */
	public boolean matches(Option other) {
		return optionId.equalsIgnoreCase(other.optionId) && value.equalsIgnoreCase(other.value);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCmValue() {
		return cmValue;
	}

	public String getOptionId() {
		return optionId;
	}

	public String getValue() {
		return value;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt(JSON_OPTION_ID, optionId);
			json.putOpt(JSON_VALUE, value);
			json.putOpt(JSON_CM_VALUE, cmValue);
			// sortValue is always written; a null cmValue is left out, and the JSON constructor
			// later reads that absence back as an empty string.
			json.putOpt(JSON_SORT_VALUE, sortValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(optionId);
		dest.writeString(value);
		dest.writeString(cmValue);
		dest.writeInt(sortValue);
	}
}
