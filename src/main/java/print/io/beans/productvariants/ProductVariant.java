/*
 * Holds one variant read from the product-variants JSON and moves it between JSON and a Parcel.
 * The static helpers work on a list of variants: findBySku picks one by SKU, filterProductVariants
 * keeps those whose options include every option the user selected (using Option.matches), and
 * haveSamePrice checks whether a set of matching variants shares one price. The price is delegated
 * to PriceInfo and the options to Option for both serializations.
 */
package print.io.beans.productvariants;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One orderable variant of a product: its SKU, price, how many images it takes and the option
 * values that pick it.
 */
public class ProductVariant implements Parcelable {
	public static final String JSON_SKU = "Sku";
	public static final String JSON_PRICE = "Price";
	public static final String JSON_MAX_IMAGES = "MaxImages";
	public static final String JSON_OPTIONS = "Options";

	public String sku;
	public PriceInfo priceInfo;
	public int maxImages;
	public List<Option> options;

	public ProductVariant(JSONObject json) {
		sku = json.optString(JSON_SKU);
		priceInfo = PriceInfo.fromJsonObj(json.optJSONObject(JSON_PRICE));
		maxImages = json.optInt(JSON_MAX_IMAGES);
		// options is always a non-null list after this constructor, which the filter relies on
		// when it loops over getOptions; entries that are not JSON objects are skipped.
		options = new ArrayList<Option>();
		JSONArray array = json.optJSONArray(JSON_OPTIONS);
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				options.add(new Option(array.optJSONObject(i)));
			}
		}
	}

	/**
	 * Reads must follow writeToParcel's order: SKU, price, max images, then the typed option list.
	 */
	public ProductVariant(Parcel in) {
		sku = in.readString();
		priceInfo = in.readParcelable(PriceInfo.class.getClassLoader());
		maxImages = in.readInt();
		options = in.createTypedArrayList(Option.CREATOR);
	}

	public static final Creator<ProductVariant> CREATOR = new Creator<ProductVariant>() {
		@Override
		public ProductVariant createFromParcel(Parcel in) {
			return new ProductVariant(in);
		}

		@Override
		public ProductVariant[] newArray(int size) {
			return new ProductVariant[size];
		}
	};

	public static ProductVariant findBySku(List<ProductVariant> variants, String sku) {
		if (variants != null && sku != null) {
			for (ProductVariant variant : variants) {
				// The comparison ignores case and starts from the given SKU, so a variant with a
				// null SKU simply does not match; the first match in list order wins.
				if (sku.equalsIgnoreCase(variant.getSku())) {
					return variant;
				}
			}
		}
		return null;
	}

	public static List<ProductVariant> filterProductVariants(List<ProductVariant> variants, List<Option> selectedOptions) {
		return filterProductVariants(variants, selectedOptions, false);
	}

	/**
	 * The variants having every selected option value, in list order; with firstOnly the search
	 * stops at the first one.
	 */
	public static List<ProductVariant> filterProductVariants(List<ProductVariant> variants, List<Option> selectedOptions, boolean firstOnly) {
		List<ProductVariant> result = new ArrayList<ProductVariant>();
		// With an empty selection the inner loop never runs, so every variant matches, and with
		// firstOnly the result is just the first variant. With selection [Size 8x10] and a variant
		// carrying Size 8X10 and Color Red, the case-insensitive match keeps that variant.
		for (ProductVariant variant : variants) {
			boolean matches = true;
			for (Option selected : selectedOptions) {
				boolean found = false;
				for (Option option : variant.getOptions()) {
					if (option.matches(selected)) {
						found = true;
						break;
					}
				}
				// One selected option with no matching value in this variant rules the variant
				// out, and the remaining selections are not checked.
				if (!found) {
					matches = false;
					break;
				}
			}
			if (matches) {
				result.add(variant);
				if (firstOnly) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * True when every variant has the first one's price; an empty list counts as the same price.
	 */
	public static boolean haveSamePrice(List<ProductVariant> variants) {
		// Every variant, including the first, is compared with the price of element 0; an empty
		// list skips the loop and gives true.
		for (ProductVariant variant : variants) {
			if (variant.getPriceInfo().getPrice() != variants.get(0).getPriceInfo().getPrice()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getMaxImages() {
		return maxImages;
	}

	public List<Option> getOptions() {
		return options;
	}

	public PriceInfo getPriceInfo() {
		return priceInfo;
	}

	public String getSku() {
		return sku;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt(JSON_SKU, sku);
			// The Price key is left out when no price was parsed; options are always written, as
			// an empty array when there are none.
			if (priceInfo != null) {
				json.putOpt(JSON_PRICE, priceInfo.toJson());
			}
			json.putOpt(JSON_MAX_IMAGES, maxImages);
			JSONArray array = new JSONArray();
			for (Option option : options) {
				array.put(option.toJson());
			}
			json.putOpt(JSON_OPTIONS, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sku);
		// The price is written with flags 0, and the Parcel constructor reads it back with
		// PriceInfo's class loader.
		dest.writeParcelable(priceInfo, 0);
		dest.writeInt(maxImages);
		dest.writeTypedList(options);
	}
}
