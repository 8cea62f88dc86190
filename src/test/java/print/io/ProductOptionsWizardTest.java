/*
 * Tests how AdvisorFactory picks a page provider for a product's options, and checks the string
 * distance used by the option grid. A proxy implementing OptionsProvider feeds it the options.
 * When the three options carry exactly ThreeOptionSet's ids, that advisor is chosen and its page
 * levels follow its layout. A single unrelated option falls back to the plain BasePagerAdapter
 * with one step.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import print.io.beans.productvariants.Option;
import print.io.beans.productvariants.ProductOption;
import print.io.piopublic.ProductType;

@RunWith(RobolectricTestRunner.class)
public class ProductOptionsWizardTest {

    /** A wizard that answers only getProductOptions, as AdvisorFactory needs. */
    private static OptionsProvider wizardWith(final List<ProductOption> options) {
        return (OptionsProvider) Proxy.newProxyInstance(OptionsProvider.class.getClassLoader(),
                new Class[]{OptionsProvider.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Every method other than getProductOptions returns null.
                        return "getProductOptions".equals(method.getName()) ? options : null;
                    }
                });
    }

    private static ProductOption option(String id, String value) throws Exception {
        // The Option is built from JSON holding only OptionId and Value; the ProductOption is
        // named by the value and holds that single option.
        Option o = new Option(new JSONObject().put("OptionId", id).put("Value", value));
        return new ProductOption(value, Arrays.asList(o));
    }

    @Test
    public void fixedOptionAdvisorIsUsedOnlyWhenItsIdsAreTheProductOptions() throws Exception {
        OptionsProvider matching = wizardWith(Arrays.asList(
                option(ThreeOptionSet.FIRST_OPTION_ID, "a"),
                option(ThreeOptionSet.SECOND_OPTION_ID, "b"),
                option(ThreeOptionSet.THIRD_OPTION_ID, "c")));
        PageProvider advisor = AdvisorFactory.selectAdvisor(ProductType.FRAMED_LEATHER_GALLERY_WRAPS, matching);
        assertTrue(advisor instanceof ThreeOptionSet);
        // pages 0 and 1 share a level, the picker page gets the next one
        assertEquals(0, advisor.getPageLevel(1));
        assertEquals(1, advisor.getPageLevel(2));

        OptionsProvider other = wizardWith(Arrays.asList(option("size", "8x10")));
        PageProvider generic = AdvisorFactory.selectAdvisor(ProductType.FRAMED_LEATHER_GALLERY_WRAPS, other);
        // assertSame on the class: exactly BasePagerAdapter, not a subclass.
        assertSame(BasePagerAdapter.class, generic.getClass());
        assertEquals(1, generic.getOptionStepCount());
        // With one option, page 1 sits at level 1, where ThreeOptionSet puts it at level 0.
        assertEquals(1, generic.getPageLevel(1));
    }

    @Test
    public void levenshteinDistanceCountsSingleEdits() {
        assertEquals(0, ProductOptionGridStep.levenshteinDistance("nexus", "nexus"));
        assertEquals(1, ProductOptionGridStep.levenshteinDistance("nexus", "nexus5"));
        // Two edits: "3" becomes "5", and the trailing space is inserted.
        assertEquals(2, ProductOptionGridStep.levenshteinDistance("galaxy s3", "galaxy s5 "));
        // Three deletions turn "abc" into the empty string.
        assertEquals(3, ProductOptionGridStep.levenshteinDistance("abc", ""));
    }
}
