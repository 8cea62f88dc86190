/*
 * Models one product option as a name plus a list of Option values, built from a JSON object, from
 * explicit fields or from a Parcel. The JSON constructor reorders the values with
 * Option.sortBySortValue, and getId takes the option id from the first value, so findById matches
 * on that id while ignoring case. writeToParcel and the Parcel constructor must keep the same
 * order: name first, then the typed list.
 */
package print.io.beans.productvariants;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductOption implements Parcelable
{
	/** The name of this ProductOption. */
	public String name;

	/** The possible values for this ProductOption. */
	public List<Option> values;

	public static final String JSON_NAME = "Name";
	public static final String JSON_VALUES = "Values";

	public ProductOption(Parcel in)
	{
		name = in.readString();
		values = in.createTypedArrayList(Option.CREATOR);
	}

	public ProductOption(String name, List<Option> values) {
		this.name  = name;
		this.values = values;
	}

	public ProductOption(JSONObject productOptionJsonObj) {
		this.name = productOptionJsonObj.optString(JSON_NAME);

		JSONArray valuesJsonArray = productOptionJsonObj.optJSONArray(JSON_VALUES);
		// When the Values key is absent or is not an array, this constructor stores an empty list,
		// so getId and getValues do not get a null list from this path.
		if (valuesJsonArray != null) {
			this.values = new ArrayList<Option>(valuesJsonArray.length());
			for (int i = 0; i < valuesJsonArray.length(); i++) {
				Option value = new Option(valuesJsonArray.optJSONObject(i));
				this.values.add(value);
			}
			Option.sortBySortValue(this.values);
		} else {
			this.values = new ArrayList<Option>(0);
		}
	}

	/**
	 * Returns null for a null list or id, or when no option matches.
	 */
	public static ProductOption findById(List<ProductOption> productOptions, String id) {
		if (productOptions == null || id == null) {
			return null;
		}
		for (ProductOption productOption : productOptions) {
			if (id.equalsIgnoreCase(productOption.getId())) {
				return productOption;
			}
		}
		return null;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	public String getId()
	{
		// An option with no values has no id, so findById skips it.
		if (values.isEmpty()) {
			return null;
		}
		return values.get(0).getOptionId();
	}

	/**
	 * @return name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * A list of possible values for this option.
	 */
	public List<Option> getValues()
	{
		return values;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(name);
		dest.writeTypedList(values);
	}

	public static final Creator<ProductOption> CREATOR = new Creator<ProductOption>() {
		@Override
		public ProductOption createFromParcel(Parcel in) {
			return new ProductOption(in);
		}

		@Override
		public ProductOption[] newArray(int size) {
			return new ProductOption[size];
		}
	};
}
