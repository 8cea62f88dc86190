package print.io.beans.productvariants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs one SKU with a quantity, for the items of a shipping prices request.
 */
public class SkuQuantityPair {
	public String sku;
	public int quantity;

	public SkuQuantityPair(String sku, int quantity)
	{
		super();
		this.sku = sku;
		this.quantity = quantity;
	}

	/**
	 * @return the quantity
	 */
	public int getQuantity()
	{
		return quantity;
	}

	/**
	 * @return the sku
	 */
	public String getSKU()
	{
		return sku;
	}

	/**
	 * @param quantity the quantity to set
	 */
	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}

	/**
	 * @param sku the sku to set
	 */
	public void setSKU(String sku)
	{
		this.sku = sku;
	}

	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			// A null sku leaves the "SKU" key out, since put with null removes the key.
			jsonObject.put("SKU", sku);
			jsonObject.put("Quantity", quantity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
