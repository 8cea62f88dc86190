/*
 * Builds a catalogue product from its JSON record, parsing the description blocks, prices, images
 * and categories into nested beans, and turns it back into JSON with the same keys. The static
 * helpers search and filter lists of products by id and by category. To cross a Parcel, the
 * product is written as the text of toJson and rebuilt by passing that text to the JSON
 * constructor.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.productvariants.PriceInfo;

/**
 * A product of the catalogue: id, name, description blocks, prices, images and categories. It
 * travels through a Parcel as its JSON text, so toJson and the JSON reader must stay in step.
 */
public class Product implements Parcelable {
	public static final String JSON_ID = "Id";
	public static final String JSON_NAME = "Name";
	public static final String JSON_INFO = "Info";
	public static final String JSON_PRICE = "Price";
	public static final String JSON_RETAIL_PRICE = "RetailPrice";
	public static final String JSON_IMAGES = "Images";
	public static final String JSON_IS_COMING_SOON = "IsComingSoon";
	public static final String JSON_CATEGORIES = "Categories";

	public int id;
	public String name;
	public List<ProductInfo> info;
	public PriceInfo priceInfo;
	public PriceInfo retailPrice;
	public List<ProductImage> productImage;
	public boolean isComingSoon;
	public List<ProductCategory> categories;

	public Product(JSONObject json) {
		id = json.optInt(JSON_ID);
		name = json.optString(JSON_NAME);
		info = new ArrayList<ProductInfo>();
		JSONArray array = json.optJSONArray(JSON_INFO);
		// Entries that are not objects are skipped, and a missing array leaves the list empty, so
		// info, productImage and categories are never null after this constructor.
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				info.add(new ProductInfo(array.optJSONObject(i)));
			}
		}
		priceInfo = PriceInfo.fromJsonObj(json.optJSONObject(JSON_PRICE));
		// Without a retail price the field stays null; the details screens test for that.
		retailPrice = PriceInfo.fromJsonObj(json.optJSONObject(JSON_RETAIL_PRICE));
		productImage = new ArrayList<ProductImage>();
		array = json.optJSONArray(JSON_IMAGES);
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				ProductImage image = new ProductImage(array.optJSONObject(i));
				// The index is the position in the JSON array, not in the list: if entry 1 is not
				// an object, the kept images get indexes 0 and 2.
				image.setIndex(i);
				productImage.add(image);
			}
		}
		isComingSoon = json.optBoolean(JSON_IS_COMING_SOON);
		categories = new ArrayList<ProductCategory>();
		array = json.optJSONArray(JSON_CATEGORIES);
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				categories.add(new ProductCategory(array.optJSONObject(i)));
			}
		}
	}

	/**
	 * Returns null for a null JSON object, so callers can skip entries that are not objects.
	 */
	public static Product fromJsonObj(JSONObject json) {
		return json != null ? new Product(json) : null;
	}

	/**
	 * Returns the first product with that id, or null when none matches or the list is null.
	 */
	public static Product findById(List<Product> products, int id) {
		if (products != null) {
			for (Product product : products) {
				if (product.getId() == id) {
					return product;
				}
			}
		}
		return null;
	}

	/**
	 * Products in the given category, in list order; a negative id (the "all" entry) gives every
	 * product.
	 */
	public static List<Product> getProductsWithCategory(List<Product> products, int categoryId) {
		if (categoryId < 0) {
			// Returns a copy, so the caller may change the result without touching the source
			// list.
			return new ArrayList<Product>(products);
		}
		List<Product> result = new ArrayList<Product>();
		for (Product product : products) {
			for (ProductCategory category : product.getCategories()) {
				if (category.getId() == categoryId) {
					result.add(product);
					// Breaking after the first matching category means a product listed under
					// category 5 twice is still added only once.
					break;
				}
			}
		}
		return result;
	}

	public List<ProductCategory> getCategories() {
		return categories;
	}

	public int getId() {
		return id;
	}

	public List<ProductInfo> getInfo() {
		return info;
	}

	public String getName() {
		return name;
	}

	public PriceInfo getPriceInfo() {
		return priceInfo;
	}

	public List<ProductImage> getProductImage() {
		return productImage;
	}

	public PriceInfo getRetailPrice() {
		return retailPrice;
	}

	public boolean isComingSoon() {
		return isComingSoon;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.putOpt(JSON_ID, id);
			json.putOpt(JSON_NAME, name);
			JSONArray array = new JSONArray();
			// These loops rely on the lists being non-null, as the JSON constructor leaves them.
			for (ProductInfo i : info) {
				array.put(i.toJson());
			}
			json.putOpt(JSON_INFO, array);
			// A null price leaves the key out, so the JSON constructor later sees the key as
			// missing.
			if (priceInfo != null) {
				json.putOpt(JSON_PRICE, priceInfo.toJson());
			}
			if (retailPrice != null) {
				json.putOpt(JSON_RETAIL_PRICE, retailPrice.toJson());
			}
			array = new JSONArray();
			for (ProductImage image : productImage) {
				array.put(image.toJson());
			}
			json.putOpt(JSON_IMAGES, array);
			json.putOpt(JSON_IS_COMING_SOON, isComingSoon);
			array = new JSONArray();
			for (ProductCategory category : categories) {
				array.put(category.toJson());
			}
			json.putOpt(JSON_CATEGORIES, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public Product(Parcel in) throws JSONException {
		// Parses the text written by writeToParcel; malformed text throws JSONException.
		this(new JSONObject(in.readString()));
	}

	public static final Creator<Product> CREATOR = new Creator<Product>() {
		@Override
		public Product createFromParcel(Parcel in) {
			try {
				return new Product(in);
			} catch (JSONException e) {
				// createFromParcel cannot throw a checked exception, so a parse failure is
				// rethrown unchecked.
				throw new RuntimeException(e);
			}
		}

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole product goes into the Parcel as one JSON string, so any field that toJson
		// leaves out is lost in the transfer.
		dest.writeString(toJson().toString());
	}
}
