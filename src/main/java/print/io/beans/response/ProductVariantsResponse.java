/*
 * Parses the product-variants JSON into two lists: the orderable variants, each built through
 * ProductVariant's JSON constructor, and the product's option definitions, each built through
 * ProductOption. Callers read both through the getters, typically filtering the variants by option
 * values chosen from the option list.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.productvariants.ProductOption;
import print.io.beans.productvariants.ProductVariant;

public class ProductVariantsResponse {
    public static final String JSON_PRODUCT_VARIANTS = "ProductVariants";
    public static final String JSON_PRODUCT_OPTIONS = "ProductOptions";

    public List<ProductVariant> productVariants;
    public List<ProductOption> productOptions;

    public ProductVariantsResponse(JSONObject json) {
        // Both lists are non-null after construction; non-object entries are dropped.
        productVariants = new ArrayList<ProductVariant>();
        // A missing or non-array key leaves its list empty rather than failing, since the loop
        // only runs while array is non-null.
        JSONArray array = json.optJSONArray(JSON_PRODUCT_VARIANTS);
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                productVariants.add(new ProductVariant(array.optJSONObject(i)));
            }
        }
        productOptions = new ArrayList<ProductOption>();
        array = json.optJSONArray(JSON_PRODUCT_OPTIONS);
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                productOptions.add(new ProductOption(array.optJSONObject(i)));
            }
        }
    }

    public List<ProductOption> getProductOptions() {
        return productOptions;
    }

    public List<ProductVariant> getProductVariants() {
        return productVariants;
    }
}
