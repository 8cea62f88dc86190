/*
 * Builds Country and ProductVariant beans from JSON and checks their lookups. Country codes match
 * regardless of case, and variant filtering keeps the variants that carry every selected option.
 */
package print.io.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductVariant;

@RunWith(RobolectricTestRunner.class)
public class BeansJsonTest {

    @Test
    public void countryCodesMatchInAnyCaseAndUnknownCodesFindNothing() throws Exception {
        Country us = new Country(new JSONObject("{\"Name\":\"United States\",\"Code\":\"US\"}"));

        assertEquals(us, Country.findByCode(Arrays.asList(us), "us"));
        assertNull(Country.findByCode(Arrays.asList(us), "DE"));
    }

    @Test
    public void selectedOptionsPickTheVariantsHavingAllOfThem() throws Exception {
        List<ProductVariant> variants = Arrays.asList(
                variant("S-RED", "size", "S", "color", "Red"),
                variant("S-BLUE", "size", "S", "color", "Blue"),
                variant("M-RED", "size", "M", "color", "Red"));
        List<Option> small = Arrays.asList(option("size", "S"));

        // Size S alone matches S-RED and S-BLUE. With the true argument the result shrinks to one
        // variant, the first of them.
        assertEquals(2, ProductVariant.filterProductVariants(variants, small).size());
        assertEquals("S-RED", ProductVariant.filterProductVariants(variants, small, true).get(0).getSku());
        assertEquals(1, ProductVariant.filterProductVariants(variants, small, true).size());
        // Lowercase red still matches Red, and the selected options need not follow the variants'
        // option order.
        assertEquals("M-RED", ProductVariant.filterProductVariants(variants,
                Arrays.asList(option("color", "red"), option("size", "M"))).get(0).getSku());
    }

    private static Option option(String id, String value) throws Exception {
        return new Option(new JSONObject().put("OptionId", id).put("Value", value));
    }

    private static ProductVariant variant(String sku, String id1, String value1, String id2, String value2) throws Exception {
        // The SKU goes into the JSON text unescaped, so it must contain no quotes. The option
        // entries come from Option.toJson.
        return new ProductVariant(new JSONObject("{\"Sku\":\"" + sku + "\",\"Options\":["
                + option(id1, value1).toJson() + "," + option(id2, value2).toJson() + "]}"));
    }
}
