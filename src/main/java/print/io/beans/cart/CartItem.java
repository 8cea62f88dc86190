/*
 * Holds one cart line and converts it between three forms: a product, its chosen variant, its
 * customization, an image string, a quantity, a unit price, a type code, an optional colour and
 * two lists of photo strings. The JSON constructor and toJson read and write org.json objects. The
 * Parcel constructor and writeToParcel pass the item between Android components. clone goes
 * through ViewUtils.copy. ShoppingCart filters parsed items by checking product, productVariant
 * and customizeProduct for null, because the JSON constructor leaves them null when parsing stops
 * early.
 */
package print.io.beans.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.JsonArrayUtils;
import print.io.ViewUtils;
import print.io.beans.CustomizeProduct;
import print.io.beans.Product;
import print.io.beans.productvariants.ProductVariant;

public class CartItem implements Parcelable {
	/**
	 * Keys shared by toJson and the JSON constructor; renaming one means carts stored under the
	 * old key no longer read that field back.
	 */
	public static final String JSON_PRODUCT = "product";
	public static final String JSON_PRODUCT_VARIANT = "productVariant";
	public static final String JSON_CUSTOMIZE_PRODUCT = "customizeProduct";
	public static final String JSON_PRODUCT_IMAGE = "productImage";
	public static final String JSON_QUANTITY = "quantity";
	public static final String JSON_PRICE = "price";
	public static final String JSON_PRODUCT_TYPE = "productType";
	public static final String JSON_SELECTED_COLOR = "selectedColor";
	public static final String JSON_SELECTED_PHOTOS_NAMES = "selectedPhotosNames";
	public static final String JSON_SELECTED_PHOTOS_JSON = "selectedPhotosJson";

	public Product product;
	public ProductVariant productVariant;
	public CustomizeProduct customizeProduct;
	public String productImage;
	/**
	 * Holds -1 when the price is unknown, which is the value isPriceValid tests for.
	 */
	public double price;
	/**
	 * Set to -1 by the JSON constructor when the productType key is absent.
	 */
	public int productType;
	public int quantity;
	/**
	 * Boxed so that null can mean no colour was chosen; both serialized forms carry that null
	 * through.
	 */
	public Integer selectedColor = null;

	public List<String> selectedPhotosNames;

	public List<String> selectedPhotosJson;

	public CartItem(Product product, ProductVariant productVariant, CustomizeProduct customizeProduct,
			String productImage, int quantity, double price, int productType) {
		super();
		this.product = product;
		this.productVariant = productVariant;
		this.customizeProduct = customizeProduct;
		this.productImage = productImage;
		this.quantity = quantity;
		this.price = price;
		this.productType = productType;
	}

	/**
	 * product, productVariant, customizeProduct, quantity and price are required, because
	 * getJSONObject, getInt and getDouble throw JSONException when the key is absent. The catch
	 * swallows it, so every field after the failing line keeps its default. For example, a missing
	 * customizeProduct leaves it, productImage and selectedColor null and quantity and price at 0,
	 * while product and productVariant stay set.
	 */
	public CartItem(JSONObject json) {
		try {
			product = Product.fromJsonObj(json.getJSONObject(JSON_PRODUCT));
			productVariant = new ProductVariant(json.getJSONObject(JSON_PRODUCT_VARIANT));
			customizeProduct = new CustomizeProduct(json.getJSONObject(JSON_CUSTOMIZE_PRODUCT));
			// The has() check is needed because optInt would turn an absent key into 0, which
			// could not be told apart from a real colour value.
			if (json.has(JSON_SELECTED_COLOR))
				selectedColor = json.optInt(JSON_SELECTED_COLOR);
			// optString yields an empty string, not null, when the key is absent.
			productImage = json.optString(JSON_PRODUCT_IMAGE);
			quantity = json.getInt(JSON_QUANTITY);
			price = json.getDouble(JSON_PRICE);
			productType = json.optInt(JSON_PRODUCT_TYPE, -1);
			// optJSONArray returns null when the key is absent or is not an array. The assignment
			// sits inside the ensureNotNull call, so the field holds exactly what toStringList
			// returned.
			ViewUtils.ensureNotNull(selectedPhotosNames = JsonArrayUtils.toStringList(json.optJSONArray(JSON_SELECTED_PHOTOS_NAMES)));
			ViewUtils.ensureNotNull(selectedPhotosJson = JsonArrayUtils.toStringList(json.optJSONArray(JSON_SELECTED_PHOTOS_JSON)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field on one
	 * side without the other shifts every later read.
	 */
	public CartItem(Parcel in) {
		productImage = in.readString();
		quantity = in.readInt();
		price = in.readDouble();
		customizeProduct = in.readParcelable(CustomizeProduct.class.getClassLoader());
		product = in.readParcelable(Product.class.getClassLoader());
		productVariant = in.readParcelable(ProductVariant.class.getClassLoader());
		selectedPhotosNames = in.createStringArrayList();
		selectedPhotosJson = in.createStringArrayList();
		productType = in.readInt();
		// readValue pairs with writeValue so that a null colour survives the round trip, which
		// readInt could not do.
		selectedColor = (Integer) in.readValue(Integer.class.getClassLoader());
	}

	/**
	 * Android finds this static field by name to rebuild CartItem instances and arrays of them
	 * from a Parcel.
	 */
	public static final Creator<CartItem> CREATOR = new Creator<CartItem>() {
		@Override public CartItem createFromParcel(Parcel in) {
			return new CartItem(in);
		}

		@Override public CartItem[] newArray(int size) {
			return new CartItem[size];
		}
	};

	public static Creator<CartItem> getCreator() {
		return CREATOR;
	}

	/**
	 * Delegates to ViewUtils.copy rather than super.clone.
	 */
	@Override public Object clone() {
		return ViewUtils.copy(this);
	}

	/**
	 * 0 declares that the parcel carries no file descriptors.
	 */
	@Override public int describeContents() {
		return 0;
	}

	public CustomizeProduct getCustomizeProduct() {
		return customizeProduct;
	}

	public double getPrice() {
		return price;
	}

	public Product getProduct() {
		return product;
	}

	/**
	 * Dereferences product, so it throws NullPointerException when product is null, as it is after
	 * a JSON parse that failed on the first key.
	 */
	public int getProductId() {
		return product.getId();
	}

	public String getProductImage() {
		return productImage;
	}

	public String getProductName() {
		return product.getName();
	}

	public int getProductType() {
		return productType;
	}

	public ProductVariant getProductVariant() {
		return productVariant;
	}

	public int getQuantity() {
		return quantity;
	}

	public Integer getSelectedColor() {
		return selectedColor;
	}

	public List<String> getSelectedPhotosJson() {
		return selectedPhotosJson;
	}

	public List<String> getSelectedPhotosNames() {
		return selectedPhotosNames;
	}

	/**
	 * Dereferences customizeProduct, so it throws NullPointerException when no customization was
	 * set or parsed.
	 */
	public String getTemplateName() {
		return customizeProduct.getTemplateName();
	}

	/**
	 * Adds one with no upper-bound check.
	 */
	public void incrementQuantity() {
		quantity++;
	}

	/**
	 * Compares exactly against the -1 sentinel, so any other value, including 0, counts as valid.
	 */
	public boolean isPriceValid() {
		return price != -1;
	}

	public void setCustomizeProduct(CustomizeProduct customizeProduct) {
		this.customizeProduct = customizeProduct;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setProductVariant(ProductVariant productVariant) {
		this.productVariant = productVariant;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setSelectedPhotosJson(List<String> selectedPhotosJson) {
		this.selectedPhotosJson = selectedPhotosJson;
	}

	public void setSelectedPhotosNames(List<String> selectedPhotosNames) {
		this.selectedPhotosNames = selectedPhotosNames;
	}

	/**
	 * selectedColor is written only when set, so a JSON round trip keeps it just as a Parcel round
	 * trip does.
	 */
	public JSONObject toJson() {
		// putOpt skips null values, so a null productImage leaves its key out. product,
		// productVariant and customizeProduct are dereferenced here, and a null one throws
		// NullPointerException before the object is returned.
		JSONObject json = new JSONObject();
		try {
			json.putOpt(JSON_PRODUCT, product.toJson());
			json.putOpt(JSON_PRODUCT_VARIANT, productVariant.toJson());
			json.putOpt(JSON_CUSTOMIZE_PRODUCT, customizeProduct.toJson());
			json.putOpt(JSON_PRODUCT_IMAGE, productImage);
			json.putOpt(JSON_QUANTITY, quantity);
			json.putOpt(JSON_PRICE, price);
			json.putOpt(JSON_PRODUCT_TYPE, productType);
			json.putOpt(JSON_SELECTED_COLOR, selectedColor);
			json.putOpt(JSON_SELECTED_PHOTOS_NAMES, JsonArrayUtils.toJsonArray(selectedPhotosNames));
			json.putOpt(JSON_SELECTED_PHOTOS_JSON, JsonArrayUtils.toJsonArray(selectedPhotosJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * flags is not used, and nested parcelables are written with flags 0. The order here is the
	 * contract the Parcel constructor reads back.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productImage);
		dest.writeInt(quantity);
		dest.writeDouble(price);
		dest.writeParcelable(customizeProduct, 0);
		dest.writeParcelable(product, 0);
		dest.writeParcelable(productVariant, 0);
		dest.writeStringList(selectedPhotosNames);
		dest.writeStringList(selectedPhotosJson);
		dest.writeInt(productType);
		dest.writeValue(selectedColor);
	}
}
