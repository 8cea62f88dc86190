package print.io.analytics;

/**
 * An item hit of a transaction: one ordered product.
 */
public class ItemEvent extends BaseEvent {

	public String transactionId;
	public String itemName;
	public double itemPrice;
	public int itemQuantity;
	public String itemSKU;
	public String itemVariation;
	public String currencyCode;

	public ItemEvent() {
		super();
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	/**
	 * Plain getters and setters over public fields. A fresh event holds null strings, a price of
	 * 0.0 and a quantity of 0 until set.
	 */
	public double getItemPrice() {
		return itemPrice;
	}

	public void setItemPrice(double itemPrice) {
		this.itemPrice = itemPrice;
	}

	public int getItemQuantity() {
		return itemQuantity;
	}

	public void setItemQuantity(int itemQuantity) {
		this.itemQuantity = itemQuantity;
	}

	public String getItemSKU() {
		return itemSKU;
	}

	public void setItemSKU(String itemSKU) {
		this.itemSKU = itemSKU;
	}

	public String getItemVariation() {
		return itemVariation;
	}

	public void setItemVariation(String itemVariation) {
		this.itemVariation = itemVariation;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
}
