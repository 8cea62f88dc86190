package app.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchases.
 */
public class Inventory {
    /**
     * Both maps start empty, never null; the class has no methods.
     */
    public Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    public Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();
}
