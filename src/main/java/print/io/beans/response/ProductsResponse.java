/*
 * Reads a products reply into a list of Product objects from its "Products" array. Unlike the
 * sibling responses, it also accepts a null JSON object.
 */
package print.io.beans.response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import print.io.beans.Product;

public class ProductsResponse {
    public static final String JSON_PRODUCTS = "Products";
    
    public List<Product> products;

    public ProductsResponse(JSONObject jsonObject) {

        // A null input skips parsing, and the fallback below then supplies an empty list.
        if (jsonObject != null){
            JSONArray productsJson = jsonObject.optJSONArray(JSON_PRODUCTS);
            if (productsJson != null){
                final int productsSize = productsJson.length();
                products = new ArrayList<Product>(productsSize);
                for (int i = 0; i < productsSize; i++) {
                    final JSONObject productJson = productsJson.optJSONObject(i);
                    // Non-object entries reach fromJsonObj as null. Any null result from it is
                    // left out of the list.
                    final Product product = Product.fromJsonObj(productJson);
                    if (product != null) {
                        products.add(product);
                    }
                }
            }
        }

        // This single check covers a null input, a missing "Products" key and a non-array value.
        if (products == null){
            products = new ArrayList<Product>(0);
        }
    }

    public List<Product> getProducts() {
        return products;
    }
}
